/*
 * Callback receiving a result code, a message and the default-spread switch list;
 * LoadDefaultSpreadSwitchAsyncTask may pass null.
 */
package com.oblevik.yqtui.team.interfaces;

import com.oblevik.yqtui.team.bean.VerifyDefaultSpreadSwitchStruct;

import java.util.List;

/**
 * 默认推广列表切换的获取回调接口
 *
 */
public interface INotifyDefaultSpreadSwitchList {
    void notifyChange(int iRetCode, String strErrMsg, List<VerifyDefaultSpreadSwitchStruct> data);
}
