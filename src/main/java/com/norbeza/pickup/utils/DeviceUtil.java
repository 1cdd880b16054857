/*
 * Stateless static helpers; each call reads its value anew, so nothing is cached. getDeviceUuid
 * derives a repeatable id from ANDROID_ID, while getRandomUUID gives a new one on every call.
 */
package com.norbeza.pickup.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.UUID;

/**
 * Facts about the device and the app, read from Android's own APIs; each text is "" when unknown.
 */
public class DeviceUtil {

    public static String getRandomUUID() {
        return UUID.randomUUID().toString();
    }

    public static String getPhoneBrand() {
        return Build.BRAND == null ? "" : Build.BRAND;
    }

    public static String getPhoneModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    public static String getAppVersionName(Context context) {
        try {
            // Flags 0 asks for basic package info only. The lookup of the app's own package throws
            // NameNotFoundException only if that package is absent, and the catch maps that case
            // to "".
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // Joins the language and country codes, e.g. "zh" and "CN" give "zh-CN". With no country
        // the result ends in a dash, e.g. "en-".
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    public static String getOsVersion(Context context) {
        // The context argument is unused; the value comes from the build constants alone.
        return Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
    }

    /**
     * The name of the SIM's carrier.
     */
    public static String getProvidersName(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A device without a telephony service gives a null manager, and that case also ends as
        // "".
        String name = manager == null ? null : manager.getSimOperatorName();
        return name == null ? "" : name;
    }

    /**
     * "wifi", "mobile" or "" when offline.
     */
    public static String getCurrentNetType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    public static int[] getScreensize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Index 0 is the width and index 1 the height, in pixels from the resources' current
        // display metrics.
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static String getDeviceUuid(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (StringUtils.isKong(androidId)) {
            return "";
        }
        // nameUUIDFromBytes makes a name-based (MD5, version 3) UUID, so the same ANDROID_ID
        // always gives the same id. getBytes uses the platform's default charset.
        return UUID.nameUUIDFromBytes(androidId.getBytes()).toString();
    }
}
