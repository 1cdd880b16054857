/*
 * Implements Weex's IActivityNavBarSetter by refusing every navigator and nav-bar request. Each
 * method ignores its params and returns false, so this adapter handles nothing itself.
 */
package com.norbeza.pickup.weexbase;

import com.taobao.weex.appfram.navigator.IActivityNavBarSetter;

public class NavigatorAdapter implements IActivityNavBarSetter {

  /**
   * Intent category string shared as a constant.
   */
  public static final String WEEX = "com.yxhjandroid.android.intent.category.weex";

  @Override
  public boolean push(String params) {
    return false;
  }

  @Override
  public boolean pop(String params) {
    return false;
  }

  @Override
  public boolean setNavBarLeftItem(String params) {
    return false;
  }

  @Override
  public boolean clearNavBarLeftItem(String params) {
    return false;
  }

  @Override
  public boolean setNavBarRightItem(String params) {
    return false;
  }

  @Override
  public boolean clearNavBarRightItem(String params) {
    return false;
  }

  @Override
  public boolean setNavBarMoreItem(String params) {
    return false;
  }

  @Override
  public boolean clearNavBarMoreItem(String params) {
    return false;
  }

  @Override
  public boolean setNavBarTitle(String params) {
    return false;
  }
}
