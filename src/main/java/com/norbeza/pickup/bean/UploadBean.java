/*
 * Bundles an upload's path and type with its activity, JS callback and push flag, false by
 * default.
 */
package com.norbeza.pickup.bean;

import com.taobao.weex.bridge.SimpleJSCallback;
import com.norbeza.pickup.activity.BaseActivity;

public class UploadBean {
    public BaseActivity activity;
    public String path;
    public SimpleJSCallback jsCallback;

    public String type;
    public boolean isPush = false;
}
