/*
 * Callback receiving a result code, a message and the managed team's data.
 */
package com.oblevik.yqtui.team.interfaces;

import com.oblevik.yqtui.team.bean.VerifyGroupDataDataStruct;

/**
 * 管理团队数据的获取请求回调接口
 *
 */
public interface INotifyGroupDataList {
    void notifyChange(int iRetCode, String strErrMsg, VerifyGroupDataDataStruct data);
}
