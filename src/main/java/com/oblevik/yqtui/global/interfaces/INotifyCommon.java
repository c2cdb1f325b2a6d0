/*
 * Callback taking a result code and a message; LoadSettingTask uses it to report its outcome.
 */
package com.oblevik.yqtui.global.interfaces;

/***
 * 通用参数回调接口
 *
 */
public interface INotifyCommon {
    public void notifyChange(int iResultCode, String strMessage);
}
