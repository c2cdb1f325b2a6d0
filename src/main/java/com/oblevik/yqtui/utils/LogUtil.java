/*
 * Writes info-level log lines, under the fixed tag "yqtui" or a tag the caller gives.
 */
package com.oblevik.yqtui.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class LogUtil {

    private static final String TAG = "yqtui";

    public static void i(String strMsg) {
        // Concatenating with "" turns a null message into "null" instead of passing null to Log.i.
        Log.i(TAG, "" + strMsg);
    }

    public static void i(String strTag, String strMsg) {
        Log.i(strTag, "" + strMsg);
    }
}
