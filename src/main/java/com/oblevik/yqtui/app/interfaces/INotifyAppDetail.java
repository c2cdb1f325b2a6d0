/*
 * Callback through which an app detail load reports code, message and result.
 */
package com.oblevik.yqtui.app.interfaces;

import com.oblevik.yqtui.app.bean.AppDetailDataStruct;

public interface INotifyAppDetail {
	public void notifyChange(int resultCode, String strErrMsg, AppDetailDataStruct appDetail);
}
