/*
 * Stand-in for the Weex SDK's WXModule (not served by any registry): base of a native module; one
 * object is made per page instance, which is set in mWXSDKInstance.
 */
package com.taobao.weex.common;

import android.content.Intent;

import com.taobao.weex.WXSDKInstance;

public class WXModule {
    public WXSDKInstance mWXSDKInstance;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onActivityDestroy() {
    }
}
