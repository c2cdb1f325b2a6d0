/*
 * Callback receiving a result code, a message, the spread list, the default spread data and a
 * threshold passed as a string.
 */
package com.oblevik.yqtui.team.interfaces;

import com.oblevik.yqtui.team.bean.VerifyDefaultSpreadDataStruct;
import com.oblevik.yqtui.team.bean.VerifySpreadDataStruct;

import java.util.List;

/**
 * 推广列表的获取请求回调接口
 *
 */
public interface INotifySpreadList {
    void notifyChange(int iRetCode, String strErrMsg, List<VerifySpreadDataStruct> data, VerifyDefaultSpreadDataStruct defaultData, String strthreshold);
}
