/*
 * List adapter for sub-account rows showing an avatar, a nickname and a phone number. Rows are
 * recycled through a ViewHolder kept in the view's tag. The avatar goes through the application's
 * shared imageLoader with headOptions.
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
import com.oblevik.yqtui.my.bean.MyKidAccountItem;
import com.oblevik.yqtui.yqtuiApplication;

import java.util.List;

/**
 * 子帐号列表，每行头像、昵称、手机号
 */
public class MyKidAccountAdapter extends BaseAdapter {
	private List<MyKidAccountItem> lData;
	private LayoutInflater mInflater;

	public MyKidAccountAdapter(Context context, List<MyKidAccountItem> lData) {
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
		// The first build of a row finds its three views and tags the holder. Later calls read the
		// holder back from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.my_kid_account_list_item, null);
			holder = new ViewHolder();
			holder.imgHeader = (ImageView) convertView.findViewById(R.id.my_kid_account_list_item_head);
			holder.tvName = (TextView) convertView.findViewById(R.id.my_kid_account_list_item_name);
			holder.tvPhone = (TextView) convertView.findViewById(R.id.my_kid_account_list_item_phone);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MyKidAccountItem item = lData.get(position);
		// The image is bound on every call, recycled rows included, so each row's avatar follows
		// the item currently shown in it.
		yqtuiApplication.imageLoader.displayImage(item.getStrHeadAddress(), holder.imgHeader, yqtuiApplication.headOptions);
		holder.tvName.setText(item.getStrNickName());
		holder.tvPhone.setText(item.getStrPhoneNumber());

		return convertView;
	}

	private class ViewHolder {
		ImageView imgHeader;
		TextView tvName;
		TextView tvPhone;
	}
}
