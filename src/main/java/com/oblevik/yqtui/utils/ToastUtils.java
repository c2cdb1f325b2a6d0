/*
 * Shows toasts whose text comes from string resources looked up by name, optionally filling #d#
 * placeholders, or directly from a server reply object.
 */
package com.oblevik.yqtui.utils;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

import java.util.regex.Matcher;

public class ToastUtils {

    /**
     * A方法 :根据接口返回字符串匹配资源中的字符串，再默认Toast
     * @param strSourceString
     * 接口中返回的字符串
     * @param iDuration
     * Toast的长短
     */
    public static void showToast(Context context , String strSourceString,  int iDuration) {
        Resources res = context.getResources();
        // A name with no matching string resource yields id 0, and getString then throws
        // Resources.NotFoundException.
        int iStringId = res.getIdentifier(strSourceString, "string", context.getPackageName());
        String strString = res.getString(iStringId);

        Toast.makeText(context, strString,iDuration).show();
    }

    /**
     * B方法 : 将资源中strSourceString字符串中的占位符 #d# 依次用数组中的字段替换
     * @param strSourceString
     * @param iDuration
     * @param strArgs
     */
    public static void showToast(Context context,String strSourceString,  int iDuration, String... strArgs) {
        if (context != null) {
            Resources res = context.getResources();
            int iStringId = res.getIdentifier(strSourceString, "string", context.getPackageName());
            String strString = res.getString(iStringId);

            // 通过 #d# 填充字符串
            for (int i = 0; i < strArgs.length; i++) {
                // Each argument fills the next #d# in turn: "#d# of #d#" with "3","5" gives "3 of
                // 5"; quoteReplacement keeps $ or \ in an argument literal, and surplus
                // placeholders stay visible.
                strString = strString.replaceFirst("#d#", Matcher.quoteReplacement(strArgs[i]));
            }
            Toast.makeText(context, strString, iDuration).show();
        }
    }

    /**
     * 显示返回成功或失败原因
     * @param context
     * @param obj
     */
    public static void showRetInfo(Context context,Object obj) {
        // A non-String obj throws ClassCastException here; the toast appears only when
        // MathUtils.isStringLegal accepts the text.
        String strInfo = (String) obj;
        if (MathUtils.isStringLegal(strInfo))
            Toast.makeText(context, strInfo, Toast.LENGTH_SHORT).show();
    }
}
