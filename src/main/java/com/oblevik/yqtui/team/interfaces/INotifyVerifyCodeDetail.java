/*
 * Callback receiving a result code, a message and the detail of one application on one day.
 */
package com.oblevik.yqtui.team.interfaces;

import com.oblevik.yqtui.team.bean.VerifyListDateDetailItem;

/**
 * 审核列表某一天中某一个申请具体的详情获取回调接口
 *
 */
public interface INotifyVerifyCodeDetail {
    void notifyChange(int iRetCode, String strErrMsg, VerifyListDateDetailItem data);
}
