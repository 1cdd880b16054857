package com.norbeza.pickup.share;

import com.umeng.socialize.media.UMImage;

/**
 * One share: type 1 WeChat, 2 WeChat moments, 3 QQ, 4 Qzone; isApplets makes it a WeChat
 * mini-program card.
 */
public class ShareItem {
    public String content;
    public String title;
    public String targetUrl;
    public UMImage umImage;
    public boolean isApplets;
    public String mimiPath;
    public UMImage miniUmimage;
    public int type;
}
