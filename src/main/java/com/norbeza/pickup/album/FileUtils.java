/*
 * Builds a path for a new JPEG image file, in the shared Pictures directory when external storage
 * is mounted and in the app cache directory otherwise.
 */
package com.norbeza.pickup.album;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtils {

    /**
     * Create a File for saving an image
     */
    public static File createTmpFile(Context context) {
        // Only the exact mounted state counts; read-only or absent storage takes the cache branch.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File mediaStorageDir = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            // Names have one-second resolution, so two calls within one second return the same
            // path.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
            String fileName = "multi_image_" + timeStamp;
            // Only a path is built; no file is created on disk.
            return new File(mediaStorageDir, fileName + ".jpg");
        } else {
            // no external storage: fall back to the app cache directory
            File cacheDir = context.getCacheDir();
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
            String fileName = "multi_image_" + timeStamp;
            return new File(cacheDir, fileName + ".jpg");
        }
    }
}
