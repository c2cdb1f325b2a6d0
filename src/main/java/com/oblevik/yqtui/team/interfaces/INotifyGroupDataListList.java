/*
 * Callback receiving a result code, a message and the team's subordinate list data.
 */
package com.oblevik.yqtui.team.interfaces;

import com.oblevik.yqtui.team.bean.VerifyGroupDataListDataStruct;

/**
 * 管理团队下级列表的获取请求回调接口
 *
 */
public interface INotifyGroupDataListList {
    void notifyChange(int iRetCode, String strErrMsg, VerifyGroupDataListDataStruct data);
}
