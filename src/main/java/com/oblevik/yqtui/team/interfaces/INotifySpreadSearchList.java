/*
 * Callback receiving a result code, a message and the local search results for team spreads.
 */
package com.oblevik.yqtui.team.interfaces;

import com.oblevik.yqtui.team.bean.VerifySpreadSearchDataStruct;

import java.util.List;

/**
 * 团队推广列表本地搜索结果的获取请求回调
 *
 */
public interface INotifySpreadSearchList {
    void notifyChange(int iRetCode, String strErrMsg, List<VerifySpreadSearchDataStruct> data);
}
