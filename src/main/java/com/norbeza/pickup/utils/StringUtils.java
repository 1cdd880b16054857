/*
 * Null-tolerant string checks: isKong treats "  " as empty while isEmpty does not, and isEquals
 * counts two nulls as equal.
 */
package com.norbeza.pickup.utils;

public class StringUtils {

    /**
     * True for null, empty or blank text.
     */
    public static boolean isKong(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isEquals(String str1, String str2) {
        return str1 == null ? str2 == null : str1.equals(str2);
    }
}
