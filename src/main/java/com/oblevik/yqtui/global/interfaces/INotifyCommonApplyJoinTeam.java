/*
 * Callback like INotifyCommon, with an extra integer id alongside the result code and message.
 */
package com.oblevik.yqtui.global.interfaces;

/***
 * 申请入团通用参数回调接口
 *
 */
public interface INotifyCommonApplyJoinTeam {
    public void notifyChange(int iResultCode, String strMessage, int iId);
}
