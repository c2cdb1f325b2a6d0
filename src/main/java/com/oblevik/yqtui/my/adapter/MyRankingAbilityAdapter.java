/*
 * Adds no behaviour of its own: rows come from MyRankingDataAdapter, so any change to the rows
 * belongs there.
 */
package com.oblevik.yqtui.my.adapter;

import android.content.Context;

import com.oblevik.yqtui.my.bean.MyRankingShanghuItem;

import java.util.List;

/**
 * 实力榜列表adapter，与排名列表的行一样，第一行为自己的排名
 */
public class MyRankingAbilityAdapter extends MyRankingDataAdapter {

    public MyRankingAbilityAdapter(Context context, List<MyRankingShanghuItem> data) {
        super(context, data);
    }
}
