/*
 * Multi-select list adapter whose rows are maps. The caller owns the maps, so toggling a row means
 * changing its select entry and then asking the adapter to redraw. Rows reuse a layout that has a
 * title and a choose icon.
 */
package com.oblevik.yqtui.my.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblevik.yqtui.R;

import java.util.List;
import java.util.Map;

/**
 * 市场区域/市场类型多选列表。每个Map含"title"（显示的名称）和Boolean "select"（是否选中）
 */
public class MyDetailInfoMarketAdapter extends BaseAdapter {
	private List<Map<String, Object>> lData;
	private LayoutInflater mInflater;

	public MyDetailInfoMarketAdapter(Context context, List<Map<String, Object>> lData) {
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
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.my_detail_info_sex_item, null);
		}
		TextView tvTitle = (TextView) convertView.findViewById(R.id.my_detail_info_sex_item_title);
		ImageView imgChoose = (ImageView) convertView.findViewById(R.id.my_detail_info_sex_item_choose);

		Map<String, Object> mItem = lData.get(position);
		// Every map must hold a title and a select entry, because both are read on each bind. The
		// title may be any object, since its toString text is what is shown.
		String strTitle = mItem.get("title").toString();
		Boolean bSelect = (Boolean) mItem.get("select");

		tvTitle.setText(strTitle);
		// Set on both branches, so a recycled row drops a check mark shown for an earlier item.
		imgChoose.setVisibility(bSelect ? View.VISIBLE : View.GONE);

		return convertView;
	}
}
