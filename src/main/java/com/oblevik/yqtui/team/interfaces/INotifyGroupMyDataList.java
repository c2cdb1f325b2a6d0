/*
 * Callback receiving a result code, a message and the team summary with its per-day list.
 */
package com.oblevik.yqtui.team.interfaces;

import com.oblevik.yqtui.team.bean.VerifyGroupMyDataDataStruct;

/**
 * 管理团队数据的获取请求回调接口
 *
 */
public interface INotifyGroupMyDataList{
    void notifyChange(int iRetCode, String strErrMsg, VerifyGroupMyDataDataStruct data);
}
