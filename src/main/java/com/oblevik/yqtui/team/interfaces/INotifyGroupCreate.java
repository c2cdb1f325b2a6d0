/*
 * Callback receiving a result code, a message and the team management data.
 */
package com.oblevik.yqtui.team.interfaces;

import com.oblevik.yqtui.team.bean.VerifyGroupCreateDataStruct;

/**
 * 管理团队页
 *
 */
public interface INotifyGroupCreate {
    void notifyChange(int iRetCode, String strErrMsg, VerifyGroupCreateDataStruct data);
}
