/* Stand-in for Umeng's SHARE_MEDIA (share SDK, not served by any registry): the platforms shared to. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE
}
