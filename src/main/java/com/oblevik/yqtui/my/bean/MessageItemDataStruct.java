/*
 * Immutable holder for one system message: the constructor takes an id, content, type and a time
 * in seconds. It turns the time into a date string once, so the getters return fixed values.
 */
package com.oblevik.yqtui.my.bean;

import java.text.SimpleDateFormat;

/**
 * 系统消息类
 */
public class MessageItemDataStruct {
    // message_id 消息id
    private int iMessageId;
    // message_content 消息内容
    private String strMessageContent;
    // message_type 消息类型
    private String strMessageType;
    // create_time 时间
    private String strMessageTime;

    public MessageItemDataStruct(int id, String strContent, String strType, long lTime) {
        iMessageId = id;
        strMessageContent = strContent;
        strMessageType = strType;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // lTime is in seconds and is multiplied by 1000 to give milliseconds, e.g. 5 becomes 5000;
        // the date is formatted in the default time zone.
        strMessageTime = sdf.format(lTime * 1000);
    }

    public int getMessageId() {
        return iMessageId;
    }

    public String getMessageContent() {
        return strMessageContent;
    }

    public String getMessageType() {
        return strMessageType;
    }

    public String getMessageTime() {
        return strMessageTime;
    }
}
