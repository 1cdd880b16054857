/*
 * Checks by package name whether an app is present; isWeChatAppInstalled applies this check to the
 * WeChat package.
 */
package com.norbeza.pickup.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class InstalledUtils {

    public static boolean isWeChatAppInstalled(Context context) {
        return isAppInstalled(context, "com.tencent.mm");
    }

    /**
     * 该包名的应用是否已安装
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for an absent package, so reaching the
            // return means the package was found.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
