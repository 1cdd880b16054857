/*
 * Two shared option sets for universal-image-loader. Both cache in memory and on disk and decode
 * as RGB_565, which uses two bytes per pixel and has no alpha channel.
 */
package com.norbeza.pickup.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Display options of universal-image-loader: avatars and chat pictures.
 */
public class ImageloaderUtil {
    /**
     * Avatars show a gray placeholder while loading, for an empty URI and on failure.
     */
    public static final DisplayImageOptions options_head = new DisplayImageOptions.Builder()
            .showImageOnLoading(android.R.color.darker_gray)
            .showImageForEmptyUri(android.R.color.darker_gray)
            .showImageOnFail(android.R.color.darker_gray)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /**
     * Chat pictures show gray only on failure and are turned upright by their EXIF orientation.
     */
    public static final DisplayImageOptions options_normal = new DisplayImageOptions.Builder()
            .showImageOnFail(android.R.color.darker_gray)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
}
