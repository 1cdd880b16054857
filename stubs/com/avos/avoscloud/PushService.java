package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for LeanCloud's PushService (not served by any registry): records the activity a push
 * opens, per channel and by default, and subscribes the current installation to channels.
 */
public class PushService {
    static final Map<String, Class<? extends Activity>> CHANNEL_CALLBACKS = new HashMap<>();
    static Class<? extends Activity> defaultCallback;
    static String defaultChannelId;
    static boolean autoWakeUp;

    public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
        defaultCallback = cls;
    }

    public static void subscribe(Context context, String channel, Class<? extends Activity> cls) {
        CHANNEL_CALLBACKS.put(channel, cls);
        AVInstallation.getCurrentInstallation().addChannel(channel);
    }

    public static void setAutoWakeUp(boolean enabled) {
        autoWakeUp = enabled;
    }

    /** The Android notification channel pushes are shown in. */
    public static void setDefaultChannelId(Context context, String channelId) {
        defaultChannelId = channelId;
    }
}
