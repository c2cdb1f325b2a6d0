/*
 * Callback receiving a result code, a message and the verification detail data.
 */
package com.oblevik.yqtui.team.interfaces;

import com.oblevik.yqtui.team.bean.VerifyDetailDataStruct;

/**
 * 验证详情的获取回调接口
 *
 */
public interface INotifyVerifyDetailList {
    void notifyChange(int iRetCode, String strErrMsg, VerifyDetailDataStruct data);
}
