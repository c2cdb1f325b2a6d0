/*
 * List adapter for picking one name from a list of strings. The row whose text equals the name
 * given at construction shows the choose icon. The selection is fixed for the adapter's lifetime,
 * so showing a new choice means building a new adapter.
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

/**
 * 擅长领域选择列表，与当前所选名称相同的一行打勾
 */
public class MyAuthSelectSkillZoneAdapter extends BaseAdapter {
	private List<String> lData;
	private String strSelect;
	private LayoutInflater mInflater;

	public MyAuthSelectSkillZoneAdapter(Context context, List<String> lData, String strSelect) {
		this.lData = lData;
		this.strSelect = strSelect;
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
		// Recycled rows are reused, but the title and icon views are still looked up on every call
		// because no holder is kept.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.my_auth_fragment_user_type_list_item, null);
		}
		TextView tvTitle = (TextView) convertView.findViewById(R.id.my_auth_fragment_user_type_list_item_title);
		ImageView imgChoose = (ImageView) convertView.findViewById(R.id.my_auth_fragment_user_type_list_item_choose);

		String strTitle = lData.get(position);
		tvTitle.setText(strTitle);
		// Visibility is set on both branches, so a recycled row never keeps a check mark from an
		// earlier row. The comparison is an exact String match.
		imgChoose.setVisibility(strTitle.equals(strSelect) ? View.VISIBLE : View.GONE);

		return convertView;
	}
}
