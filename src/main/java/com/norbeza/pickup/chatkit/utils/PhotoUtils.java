package com.norbeza.pickup.chatkit.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norbeza.pickup.utils.ImageloaderUtil;

import java.io.File;

public class PhotoUtils {


    /**
     * 先检查本地有无缓存，有则使用缓存中图片，否则加载网络图片
     */
    public static void displayImageCacheElseNetwork(ImageView imageView, String path, String url) {
        ImageLoader loader = ImageLoader.getInstance();
        // A null path or a file missing at call time picks the network url. Both branches use the
        // same display options.
        if (path == null || !new File(path).exists()) {
            loader.displayImage(url, imageView, ImageloaderUtil.options_normal);
        } else {
            loader.displayImage("file://" + path, imageView,
                    ImageloaderUtil.options_normal);
        }
    }


}
