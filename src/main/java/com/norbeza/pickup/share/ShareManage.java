/*
 * Builds share media from a ShareItem and starts the share inside the constructor, so creating the
 * object performs the whole share. The numeric type picks the platform, and an unknown type only
 * logs. Mini-program items become a UMMin card and other items a web link; both get the same title
 * and description. One listener turns the SDK's results into toasts, and onDestroy releases the
 * SDK's per-activity state.
 */
package com.norbeza.pickup.share;

import android.app.Activity;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.norbeza.pickup.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;

/**
 * Shares a ShareItem on its platform through the share SDK as soon as it is made.
 */
public class ShareManage {
    /** 小程序原始id */
    private static final String MINI_PROGRAM_ID = "YOUR_MINI_PROGRAM_ID";
    private Activity mActivity;

    public ShareManage(Activity activity, ShareItem item) {
        mActivity = activity;
        // getPlatform returns null for any type outside 1 to 4, e.g. 5, and the constructor then
        // returns before any media is built.
        SHARE_MEDIA platform = getPlatform(item.type);
        if (platform == null) {
            LogUtils.v("未知分享类型：" + item.type);
            return;
        }
        UMWeb web;
        if (item.isApplets) {
            UMMin min = new UMMin(item.targetUrl);
            min.setThumb(item.miniUmimage);
            min.setPath(item.mimiPath);
            min.setUserName(MINI_PROGRAM_ID);
            // The UMMin is held in a UMWeb variable, so the title and description set below apply
            // to both kinds of media.
            web = min;
        } else {
            web = new UMWeb(item.targetUrl);
            web.setThumb(item.umImage);
        }
        web.setTitle(item.title);
        web.setDescription(item.content);
        // shareListener is a field initializer, and field initializers run before the constructor
        // body, so it is already set here although it is declared further down.
        new ShareAction(activity).setPlatform(platform).withMedia(web).setCallback(shareListener).share();
    }

    public static SHARE_MEDIA getPlatform(int type) {
        switch (type) {
            case 1:
                return SHARE_MEDIA.WEIXIN;
            case 2:
                return SHARE_MEDIA.WEIXIN_CIRCLE;
            case 3:
                return SHARE_MEDIA.QQ;
            case 4:
                return SHARE_MEDIA.QZONE;
            default:
                return null;
        }
    }

    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            LogUtils.v("开始分享：" + platform);
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            ToastUtils.showShort(R.string.share_success);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            LogUtils.v("分享失败：" + t.getMessage());
            ToastUtils.showShort(R.string.share_fail);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtils.showShort(R.string.share_cancel);
        }
    };

    public void onDestroy() {
        UMShareAPI.get(mActivity).release();
    }
}
