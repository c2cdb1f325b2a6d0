/*
 * Callback receiving a result code, a message and the loaded application detail.
 */
package com.oblevik.yqtui.team.interfaces;

import com.oblevik.yqtui.spread.bean.SpreadApplyItemDataStruct;

/**
 * 申请详情的获取请求回调接口
 *
 */
public interface INotifyApplyDetail {
    void notifyChange(int iRetCode, String strErrMsg, SpreadApplyItemDataStruct data);
}
