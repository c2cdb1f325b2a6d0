/*
 * Serializable record of one incoming friend request, with public fields copied from the
 * constructor in argument order.
 */
package com.oblevik.yqtui.my.bean;

import java.io.Serializable;

/**
 * 好友请求列表类
 */
public class MyFriendRequestDataStruct implements Serializable {
    // user_id userid
    public int iUserId;
    // nick_name 好友名称
    public String strUserNick;
    // head_address 头像
    public String strUserHead;
    // remark remark（非必须）
    public String strRemark;
    /**
     * The status value is stored as given, and no range is checked here.
     */
    public int iStatus;

    public MyFriendRequestDataStruct(int iId, String strNick, String strHead, String strMark, int iStatus) {
        iUserId = iId;
        strUserNick = strNick;
        strUserHead = strHead;
        strRemark = strMark;
        this.iStatus = iStatus;
    }
}
