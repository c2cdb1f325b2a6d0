/*
 * Adapts a fixed String array to WheelViewAdapter. getItem styles each row through getEmptyItem
 * and only then sets its text, so real rows and blank padding rows share one look and one height.
 * WheelView depends on that, because it takes every row's height from its first child.
 */
package com.oblevik.yqtui.ui.cityselector.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 文字数组轮子适配器：每一项是一行居中的文字
 */
public class ArrayWheelAdapter implements WheelViewAdapter {

    private Context mContext;
    private String[] arrItems;

    public ArrayWheelAdapter(Context context, String[] items) {
        mContext = context;
        arrItems = items;
    }

    @Override
    public int getItemsCount() {
        return arrItems.length;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        TextView tvItem = (TextView) getEmptyItem(convertView, parent);
        tvItem.setText(arrItems[index]);
        return tvItem;
    }

    // 空项与普通项同高，轮子首尾留白
    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        // A convertView is reused only when it is already a TextView; WheelView always passes
        // null, so a new view is made every time.
        TextView tvItem = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        // 10dp of vertical padding converted to pixels, for example 20px at display density 2.0.
        int iPadding = (int) (10 * mContext.getResources().getDisplayMetrics().density);
        tvItem.setPadding(0, iPadding, 0, iPadding);
        tvItem.setGravity(Gravity.CENTER);
        tvItem.setTextSize(17);
        tvItem.setTextColor(0xff333333);
        tvItem.setSingleLine(true);
        tvItem.setText("");
        return tvItem;
    }

    // 数组内容不变，没有需要通知的变化
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }
}
