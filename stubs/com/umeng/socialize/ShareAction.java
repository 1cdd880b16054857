/*
 * Stand-in for Umeng's ShareAction (share SDK, not served by any registry): one share request,
 * its platform, content and listener, handed to UMShareAPI.
 */
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    final Activity activity;
    public SHARE_MEDIA platform;
    public UMWeb media;
    UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb media) {
        this.media = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        UMShareAPI.get(activity).doShare(this);
    }

    @Override
    public String toString() {
        return platform + " " + media;
    }
}
