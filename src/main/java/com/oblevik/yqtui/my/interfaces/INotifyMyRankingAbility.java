/*
 * Callback delivering a result code, a message and a MyRankingAbilityShanghuList object.
 */
package com.oblevik.yqtui.my.interfaces;

import com.oblevik.yqtui.my.bean.MyRankingAbilityShanghuList;

/**
 * 获取实力高手接口
 */
public interface INotifyMyRankingAbility {
	public void notifyChange(int retcode, String retMsg, MyRankingAbilityShanghuList teamList);
}
