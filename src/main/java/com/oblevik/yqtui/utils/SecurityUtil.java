/*
 * Converts bytes to a single-line Base64 string and back, using NO_WRAP both ways. The test host
 * stores the cached log-in password through encrypt.
 */
package com.oblevik.yqtui.utils;

import android.util.Base64;

/**
 * 本地缓存密码的编码与还原
 */
public class SecurityUtil {

    public static String encrypt(byte[] bData) {
        return Base64.encodeToString(bData, Base64.NO_WRAP);
    }

    /**
     * 空输入得到空数组
     */
    public static byte[] decrypt(byte[] bData) {
        return Base64.decode(bData, Base64.NO_WRAP);
    }
}
