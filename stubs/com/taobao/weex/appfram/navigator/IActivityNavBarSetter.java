/*
 * Stand-in for the Weex SDK's IActivityNavBarSetter (not served by any registry): the app's answer
 * to a page's navigator and nav-bar requests; false leaves a request unhandled.
 */
package com.taobao.weex.appfram.navigator;

public interface IActivityNavBarSetter {
    boolean push(String params);

    boolean pop(String params);

    boolean setNavBarLeftItem(String params);

    boolean clearNavBarLeftItem(String params);

    boolean setNavBarRightItem(String params);

    boolean clearNavBarRightItem(String params);

    boolean setNavBarMoreItem(String params);

    boolean clearNavBarMoreItem(String params);

    boolean setNavBarTitle(String params);
}
