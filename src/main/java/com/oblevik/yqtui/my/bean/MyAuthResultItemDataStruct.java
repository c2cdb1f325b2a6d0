/*
 * Holds one authentication result with its content, its title and a timestamp that the constructor
 * turns into text through TimeUtils.
 */
package com.oblevik.yqtui.my.bean;

import com.oblevik.yqtui.utils.TimeUtils;

/**
 * 认证结果单项
 */
public class MyAuthResultItemDataStruct {
    // uauthlog_content 认证内容
    public String strContent;
    // create_time 创建时间
    public String strTimestamp;
    // remark 备注（非必须）
    public String strTitle;

    public MyAuthResultItemDataStruct(long lTimestamp, String strContent, String strTitle) {
        // The raw long is not kept; only the formatted string is stored.
        this.strTimestamp = TimeUtils.convertDateToString(lTimestamp, "yyyy-MM-dd HH:mm:ss");
        this.strTitle = strTitle;
        this.strContent = strContent;
    }
}
