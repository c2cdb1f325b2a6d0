/*
 * Callback receiving a result code, a message and the loaded friend-circle detail.
 */
package com.oblevik.yqtui.team.interfaces;

import com.oblevik.yqtui.team.bean.VerifyFriendDetailDataStruct;

/**
 * 当前朋友圈详情的获取请求回调接口
 *
 */
public interface INotifyFriendDetail {
    void notifyChange(int iRetCode, String strErrMsg, VerifyFriendDetailDataStruct data);
}
