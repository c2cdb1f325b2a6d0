/*
 * Adds nothing to MyIncomeAdapter, so rows bind, colour and sign their amounts exactly as they do
 * there.
 */
package com.oblevik.yqtui.my.adapter;

import android.content.Context;

import com.oblevik.yqtui.my.bean.MyIncomeItem;

import java.util.List;

/**
 * 单个推广的收入明细列表，每行标题、时间、金额，与收支明细的行一样。
 */
public class MyIncomeListAdapter extends MyIncomeAdapter {

	public MyIncomeListAdapter(Context context, List<MyIncomeItem> lData) {
		super(context, lData);
	}
}
