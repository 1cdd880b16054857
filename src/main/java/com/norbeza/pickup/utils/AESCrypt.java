/*
 * Builds the signed client header. getHeadString makes query-style text with the current time in
 * seconds and the app version, and encrypt turns any text into AES ciphertext under the fixed key,
 * Base64-encoded.
 */
package com.norbeza.pickup.utils;

import android.content.Context;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求签名：客户端头信息经AES加密后Base64编码
 */
public class AESCrypt {
    // 16字节签名密钥，替换为服务端分配的值
    private static final String KEY = "YOUR_AES_KEY_128";

    public String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"));
        // NO_WRAP keeps the Base64 output on one line with no newline characters, as a header
        // value needs.
        return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    /**
     * 客户端头信息：应用id、时间戳、设备、版本
     */
    public static String getHeadString(Context context) {
        return "appid=42&timestamp=" + System.currentTimeMillis() / 1000
                + "&device=android&version=" + DeviceUtil.getAppVersionName(context);
    }
}
