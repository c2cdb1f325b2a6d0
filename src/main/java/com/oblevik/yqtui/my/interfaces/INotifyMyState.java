/*
 * Callback for a result code, a message and a string-keyed map, which ApplyMyStateAsyncTask fills
 * or passes as null.
 */
package com.oblevik.yqtui.my.interfaces;

import java.util.Map;

public interface INotifyMyState {
	public void notifyChange(int retcode, String retMsg, Map<String, Object> mResult);
}
