/*
 * Callback receiving a result code, a message and the team creation detail.
 */
package com.oblevik.yqtui.team.interfaces;

import com.oblevik.yqtui.team.bean.VerifyGroupDetailDataStruct;

/**
 * 团队创建核实页
 *
 */
public interface INotifyGroupDetail {
    void notifyChange(int iRetCode, String strErrMsg, VerifyGroupDetailDataStruct data);
}
