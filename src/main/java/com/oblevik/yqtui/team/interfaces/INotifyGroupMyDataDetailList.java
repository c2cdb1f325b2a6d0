/*
 * Callback receiving a result code, a message and the detail items for one day's verifications.
 */
package com.oblevik.yqtui.team.interfaces;

import com.oblevik.yqtui.team.bean.VerifyListDateDetailItem;

import java.util.List;

/**
 * 管理团队数据的获取请求回调接口
 *
 */
public interface INotifyGroupMyDataDetailList{
    void notifyChange(int iRetCode, String strErrMsg, List<VerifyListDateDetailItem> data);
}
