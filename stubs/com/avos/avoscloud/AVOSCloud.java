package com.avos.avoscloud;

import android.content.Context;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for LeanCloud's AVOSCloud (not served by any registry): keeps the app keys, server
 * addresses and log settings. The chat and push service here runs in process (ChatServer), so the
 * addresses are kept but never dialled.
 */
public class AVOSCloud {
    public enum SERVER_TYPE { API, ENGINE, PUSH, RTM }

    static final Map<SERVER_TYPE, String> SERVERS = new EnumMap<>(SERVER_TYPE.class);
    static Context applicationContext;
    static String applicationId;
    static String clientKey;
    static int logLevel;
    static boolean debugLogEnabled;

    public static void setServer(SERVER_TYPE type, String url) {
        SERVERS.put(type, url);
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void setDebugLogEnabled(boolean enabled) {
        debugLogEnabled = enabled;
    }

    public static void initialize(Context context, String appId, String appKey) {
        applicationContext = context.getApplicationContext();
        applicationId = appId;
        clientKey = appKey;
    }
}
