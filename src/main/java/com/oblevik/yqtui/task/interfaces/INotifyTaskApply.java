/*
 * Callback carrying a result code, error message and integer value.
 */
package com.oblevik.yqtui.task.interfaces;

public interface INotifyTaskApply {	
	public void notifyChange(int iRetCode,String strErrMsg,int iData);
}
