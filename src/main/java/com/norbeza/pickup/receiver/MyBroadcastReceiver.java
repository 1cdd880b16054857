/*
 * Broadcast receiver bound to one Weex instance; it forwards the intent's "code" extra to the page
 * as the global event oauthLoginNotice.
 */
package com.norbeza.pickup.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taobao.weex.WXSDKInstance;

import java.util.HashMap;
import java.util.Map;

public class MyBroadcastReceiver extends BroadcastReceiver {

    //weex实例
    public WXSDKInstance mWXSDKInstance;

    public MyBroadcastReceiver(WXSDKInstance mWXSDKInstance) {
        this.mWXSDKInstance = mWXSDKInstance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra gives null, which is still put into the map and sent.
        String code = intent.getStringExtra("code");
        Map<String, Object> params = new HashMap<>();
        params.put("code", code);

        //通知weex层
        mWXSDKInstance.fireGlobalEventCallback("oauthLoginNotice", params);
    }
}
