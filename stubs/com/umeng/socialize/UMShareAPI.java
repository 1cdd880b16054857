/*
 * Stand-in for Umeng's share SDK entry UMShareAPI (not served by any registry): keeps and logs each
 * share it is asked for; no platform app can be reached here, so each share is answered, a moment
 * later, as on a device without that platform's app.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

public class UMShareAPI {
    private static UMShareAPI instance;
    public final List<ShareAction> shares = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    void doShare(final ShareAction action) {
        shares.add(action);
        Log.i("UMShareAPI", "share " + action);
        final UMShareListener listener = action.listener;
        if (listener == null) {
            return;
        }
        final SHARE_MEDIA platform = action.platform;
        listener.onStart(platform);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(platform, new Throwable("没有安装应用: " + platform));
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("UMShareAPI", "onActivityResult " + requestCode + " " + resultCode);
    }

    /** Drops the answers still pending, so no listener hears back after its screen is gone. */
    public void release() {
        handler.removeCallbacksAndMessages(null);
    }
}
