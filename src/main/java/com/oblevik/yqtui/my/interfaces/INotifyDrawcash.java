/*
 * Callback for a draw-cash request, reporting only a result code and a message.
 */
package com.oblevik.yqtui.my.interfaces;

/**
 * 提现接口
 */
public interface INotifyDrawcash {
	public void notifyChange(int retcode, String retMsg);
}
