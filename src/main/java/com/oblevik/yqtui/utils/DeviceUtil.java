/*
 * Converts dp to pixels using the application context's display density.
 */
package com.oblevik.yqtui.utils;

import com.oblevik.yqtui.yqtuiApplication;

/**
 * 设备相关
 */
public class DeviceUtil {

    /**
     * dp 转 px，四舍五入
     */
    public static int dip2px(float dpValue) {
        // Needs yqtuiApplication.mContext to be set before the first call.
        final float scale = yqtuiApplication.mContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive results: 3 dp at density 1.5 gives 4.5 +
        // 0.5 = 5.0, so 5 px.
        return (int) (dpValue * scale + 0.5f);
    }
}
