package com.norbeza.pickup.album;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date-string helpers for the photo picker.
 */
public class TimeUtils {

    /**
     * 格式化时间
     *
     * @param timeMillis 要格式化的时间
     * @param pattern    格式化方式
     * @return 格式化好的时间值
     */
    public static String timeFormat(long timeMillis, String pattern) {
        // A new formatter is built per call, so concurrent calls never share a SimpleDateFormat
        // instance.
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.CHINA);
        return dateFormat.format(new Date(timeMillis));
    }

    /**
     * 格式化照片选择时的时间显示
     *
     * @param timeMillis 时间戳
     * @return 格式化结果
     */
    public static String formatPhotoDate(long timeMillis) {
        // Formats in the device's default time zone, e.g. 0 ms can show as 1970-01-01 or
        // 1969-12-31 depending on the zone.
        return timeFormat(timeMillis, "yyyy-MM-dd");
    }

    /**
     * 根据路径获取格式化时间
     *
     * @param path 文件路径
     */
    public static String formatPhotoDate(String path) {
        File file = new File(path);
        // A missing file falls back to a fixed epoch date rather than failing.
        if (file.exists()) {
            return formatPhotoDate(file.lastModified());
        }
        // This literal does not depend on the time zone, unlike formatPhotoDate(0).
        return "1970-01-01";
    }
}
