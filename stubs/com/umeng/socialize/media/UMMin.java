/*
 * Stand-in for Umeng's UMMin (share SDK, not served by any registry): a WeChat mini-program card;
 * its url is the page shown where the mini-program cannot open.
 */
package com.umeng.socialize.media;

public class UMMin extends UMWeb {
    public String path;
    public String userName;

    public UMMin(String url) {
        super(url);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String toString() {
        return super.toString() + " path=" + path + " mini=" + userName;
    }
}
