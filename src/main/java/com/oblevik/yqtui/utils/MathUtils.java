/*
 * String checks and money formatting helpers for display.
 */
package com.oblevik.yqtui.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

import java.text.DecimalFormat;

/**
 * 数字与字符串处理
 */
public class MathUtils {

    /**
     * 非 null 且去掉空白后不为空
     */
    public static boolean isStringLegal(String str) {
        // Whitespace-only input counts as empty: "  " gives false.
        return str != null && str.trim().length() > 0;
    }

    /**
     * 保留两位小数，如 3 → "3.00"
     */
    public static String formatDouble2(double d) {
        // The pattern always gives two decimals and at least one integer digit: 0.5 becomes
        // "0.50". The separator follows the default locale.
        return new DecimalFormat("0.00").format(d);
    }

    /**
     * 金额显示为 "¥整数.两位小数"，三段分别使用 iSymbolSize、iIntegerSize、iDecimalSize（px）
     */
    public static SpannableString formatIntegerToString(double dMoney, int iSymbolSize, int iIntegerSize, int iDecimalSize) {
        String strMoney = formatDouble2(dMoney);
        // iPoint is the index of the decimal point in strMoney. For 12.5 the text is "12.50", so
        // iPoint is 2; in "¥12.50" the spans are 0..1 for "¥", 1..3 for "12" and 3..6 for ".50",
        // so the point takes the decimal size.
        int iPoint = strMoney.length() - 3;
        SpannableString ss = new SpannableString("¥" + strMoney);
        ss.setSpan(new AbsoluteSizeSpan(iSymbolSize), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(iIntegerSize), 1, iPoint + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(iDecimalSize), iPoint + 1, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }
}
