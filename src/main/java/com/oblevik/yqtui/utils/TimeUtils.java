/*
 * Formats times given as seconds since the epoch, or as a Calendar, into short display strings in
 * the device's default time zone, padding hours and minutes to two digits.
 */
package com.oblevik.yqtui.utils;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

    private static final String TAG = "TimeUtils";

    /** 时间从秒数转换为 月日 H:M
     * @param time
     * @return String
     */
    public static String convertTimeToString(long time) {
        Calendar cal = Calendar.getInstance();
        // Input is in seconds, so it is scaled to milliseconds; the month from Calendar starts at
        // 0, hence the +1 below.
        cal.setTimeInMillis(time * 1000);
        String strTime = "";
        strTime = (cal.get(Calendar.MONTH)+1) + "月";
        // Day text is followed by three spaces before the clock, e.g. 3月5日   09:07.
        strTime += cal.get(Calendar.DAY_OF_MONTH) + "日   ";
        strTime += to2Digits(cal.get(Calendar.HOUR_OF_DAY)) + ":";
        strTime += to2Digits(cal.get(Calendar.MINUTE));

        return strTime;
    }

    /** 时间（时分）从秒数转换为H:M
     * @param time
     * @return String
     */
    public static String convertTimeToHour(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time * 1000);
        String strTime = "";
        // Same zero padding as to2Digits, written inline.
        strTime += String.format("%02d",(cal.get(Calendar.HOUR_OF_DAY))) + ":";
        strTime += String.format("%02d", cal.get(Calendar.MINUTE));

        return strTime;
    }

    /**
     * 将日历转换为 月日 H:M 的字符串
     * @param calendar
     * @return
     */
    public static String convertCalendarToString(Calendar calendar) {
        String strTime = "";
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        strTime = month + "月";
        strTime += day + "日   ";
        strTime += to2Digits(hour) + ":";
        strTime += to2Digits(minute);
        Log.i(TAG, "时间字符串: " + strTime);
        return strTime;
    }

    /** 时间从秒数按给定格式转换为日期字符串，为0时返回空串
     * @param time
     * @return String
     */
    public static String convertDateToString(long time,String strTime) {

        String strDate = "";
        // Zero means no time and yields an empty string rather than the 1970 epoch date.
        if (time != 0) {
            Date date = new Date(time*1000);
            // strTime is the SimpleDateFormat pattern, for example "yyyy-MM-dd"; a malformed
            // pattern throws IllegalArgumentException.
            SimpleDateFormat sdf = new SimpleDateFormat(strTime);
            strDate = sdf.format(date);
        }
        return strDate;
    }

    /** 两位数显示，不足在前补0
     * @param data
     * @return String
     */
    private static String to2Digits(int data)
    {
        // 7 becomes "07", 12 stays "12"; values of 100 or more keep all their digits.
        return String.format("%02d", data);
    }



}
