/*
 * Builds new file paths under the app's cache, preferring external cache and falling back to
 * internal when that is unavailable; each name is the current time in milliseconds plus a suffix,
 * e.g. record/<millis>.aac.
 */
package com.norbeza.pickup.chatkit.utils;

import android.content.Context;

import java.io.File;

/**
 * Files the chat writes: camera pictures and voice recordings, in the app's cache.
 */
public class PathUtils {

    private static String newFile(Context context, String dir, String suffix) {
        File folder = new File(context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir(), dir);
        folder.mkdirs();
        return new File(folder, System.currentTimeMillis() + suffix).getAbsolutePath();
    }

    public static String getPicturePathByCurrentTime(Context context) {
        return newFile(context, "picture", ".jpg");
    }

    public static String getRecordPathByCurrentTime(Context context) {
        return newFile(context, "record", ".aac");
    }
}
