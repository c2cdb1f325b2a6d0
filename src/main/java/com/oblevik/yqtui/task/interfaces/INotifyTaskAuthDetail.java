/*
 * Callback carrying a result code, error message and auth data.
 */
package com.oblevik.yqtui.task.interfaces;

import com.oblevik.yqtui.task.bean.TaskAuthDataStruct;

public interface INotifyTaskAuthDetail {	
	public void notifyChange(int iRetCode,String strErrMsg,TaskAuthDataStruct authData);
}
