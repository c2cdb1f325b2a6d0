/*
 * Callback with a result code and a message, the same shape as INotifyCommon.
 */
package com.oblevik.yqtui.global.interfaces;

/***
 * 获取APP设置参数回调接口
 *
 */
public interface INotifySetting {
    public void notifyChange(int iResultCode,String strMessage);
}
