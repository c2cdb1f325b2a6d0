/*
 * Callback carrying a result code, error message and event type.
 */
package com.oblevik.yqtui.task.interfaces;

public interface INotifyTaskEvent {	
	public void notifyChange(int iRetCode,String strErrMsg,int iEventType);
}
