/*
 * Callback delivering a result code, a message and a single MyKidAccountDetail object.
 */
package com.oblevik.yqtui.my.interfaces;

import com.oblevik.yqtui.my.bean.MyKidAccountDetail;

/**
 * 获取子账号详情接口
 */
public interface INotifyMyKidAccountDetail {
	public void notifyChange(int retcode, String retMsg, MyKidAccountDetail list);
}
