/*
 * List adapter for income and expense rows, each with a title, a date and an amount. Each row's
 * text views are cached in a ViewHolder kept as the view's tag. The sign of the amount picks both
 * the colour and the prefix.
 */
package com.oblevik.yqtui.my.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.my.bean.MyIncomeItem;

import java.util.List;

/**
 * 我的收益列表（全部/收入/提现），每行标题、时间、金额。
 * 金额为负（提现、手续费）红色显示，否则蓝色并加"+"
 */
public class MyIncomeAdapter extends BaseAdapter {
	private Context mContext;
	private List<MyIncomeItem> lData;
	private LayoutInflater mInflater;

	public MyIncomeAdapter(Context context, List<MyIncomeItem> lData) {
		this.mContext = context;
		this.lData = lData;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return lData.size();
	}

	@Override
	public Object getItem(int position) {
		return lData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row builds and tags its holder once. Recycled rows read the holder back from the
		// tag instead of searching the view tree.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.my_income_list_item, null);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.my_income_list_item_title);
			holder.tvDate = (TextView) convertView.findViewById(R.id.my_income_list_item_date);
			holder.tvMoney = (TextView) convertView.findViewById(R.id.my_income_list_item_money);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MyIncomeItem item = lData.get(position);
		holder.tvTitle.setText(item.getStrTitle());
		holder.tvDate.setText(item.getStrDate());
		// Zero is not negative, so an amount of 0.0 takes the second branch and shows as +0.0.
		if (item.getdMoney() < 0) {
			holder.tvMoney.setTextColor(mContext.getResources().getColor(R.color.color_ff2020));
			// Concatenating a double prints Java's default form, such as -12.5 or -3.0, with no
			// rounding or fixed number of decimals.
			holder.tvMoney.setText("" + item.getdMoney());
		} else {
			holder.tvMoney.setTextColor(mContext.getResources().getColor(R.color.app_color_blue));
			holder.tvMoney.setText("+" + item.getdMoney());
		}

		return convertView;
	}

	private class ViewHolder {
		// 标题
		TextView tvTitle;
		// 时间
		TextView tvDate;
		// 金额
		TextView tvMoney;
	}
}
