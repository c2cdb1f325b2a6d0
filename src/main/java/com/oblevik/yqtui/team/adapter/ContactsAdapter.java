/*
 * List adapter that binds each ContactsDataStruct to a row's name and phone text views. The list
 * is held by reference, so callers that change it must notify the adapter before the list redraws.
 */
package com.oblevik.yqtui.team.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.global.bean.ContactsDataStruct;

import java.util.List;

/**
 * 通讯录联系人列表，每行一个姓名和号码
 */
public class ContactsAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<ContactsDataStruct> lContacts;

	public ContactsAdapter(Context context, List<ContactsDataStruct> lData) {
		mInflater = LayoutInflater.from(context);
		this.lContacts = lData;
	}

	@Override
	public int getCount() {
		return lContacts.size();
	}

	@Override
	public Object getItem(int position) {
		return lContacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The first build of a row finds its two text views and caches them in a tagged holder.
		// Recycled rows read them back instead of searching again.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.contacts_list_item, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.contacts_list_item_name);
			holder.tvPhone = (TextView) convertView.findViewById(R.id.contacts_list_item_phone);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ContactsDataStruct item = lContacts.get(position);
		// Both fields are set on every bind, so a recycled row never shows the previous contact's
		// data.
		holder.tvName.setText(item.getUserName());
		holder.tvPhone.setText(item.getUserMobile());

		return convertView;
	}

	private class ViewHolder {
		TextView tvName;
		TextView tvPhone;
	}
}
