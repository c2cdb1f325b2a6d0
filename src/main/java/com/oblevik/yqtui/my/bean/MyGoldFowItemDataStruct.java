/*
 * Holds one flow entry with its content, a change amount kept as text and a time in seconds; the
 * time is formatted only when it is asked for.
 */
package com.oblevik.yqtui.my.bean;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

/**
 * 萝卜流水数据类
 */
public class MyGoldFowItemDataStruct {
    private String strContent; // 内容
    private String strChangeCount; // 变动值
    private long lTimestamp; // 时间戳

    public MyGoldFowItemDataStruct(String strContent, String strChangeCount, long lTime) {
        this.strContent = strContent;
        this.strChangeCount = strChangeCount;
        lTimestamp = lTime;
    }

    public String getContent() {
        return strContent;
    }

    public String getChange() {
        return strChangeCount;
    }

    public long getCreateTime() {
        return lTimestamp;
    }

    public String getTimestamp() {
        // Seconds times 1000 gives milliseconds, e.g. 60 becomes 60000; a new formatter is built
        // on each call and uses the default time zone.
        Timestamp ts = new Timestamp(lTimestamp * 1000);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(ts);
    }
}
