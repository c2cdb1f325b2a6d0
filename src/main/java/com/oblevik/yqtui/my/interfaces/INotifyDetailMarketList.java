/*
 * Callback delivering a result code, a message and a list of detail market strings.
 */
package com.oblevik.yqtui.my.interfaces;

import java.util.ArrayList;

public interface INotifyDetailMarketList {
	public void notifyChange(int retcode, String retMsg, ArrayList<String> detailMarkets);
}
