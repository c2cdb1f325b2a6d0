/*
 * Callback receiving a result code, a message and the list of team join applications.
 */
package com.oblevik.yqtui.team.interfaces;

import com.oblevik.yqtui.team.bean.VerifySpreadApplyDataStruct;

import java.util.List;

/**
 *审核团队的加入的获取请求回调接口
 *
 */
public interface INotifyGroupApplyList {
    void notifyChange(int iRetCode, String strErrMsg, List<VerifySpreadApplyDataStruct> data);
}
