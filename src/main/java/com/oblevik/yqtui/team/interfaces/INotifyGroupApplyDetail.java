/*
 * Callback receiving a result code, a message and the team creation application detail.
 */
package com.oblevik.yqtui.team.interfaces;

import com.oblevik.yqtui.team.bean.VerifyGroupApplyDetailDataStruct;

/**
 * 团队创建申请核实页
 *
 */
public interface INotifyGroupApplyDetail {
    void notifyChange(int iRetCode, String strErrMsg, VerifyGroupApplyDetailDataStruct data);
}
