/*
 * Callback delivering a result code, a message and a MyRankingDataShanghuList object.
 */
package com.oblevik.yqtui.my.interfaces;

import com.oblevik.yqtui.my.bean.MyRankingDataShanghuList;

/**
 * 获取上户领队接口
 */
public interface INotifyMyRankingData {
	public void notifyChange(int retcode, String retMsg, MyRankingDataShanghuList teamList);
}
