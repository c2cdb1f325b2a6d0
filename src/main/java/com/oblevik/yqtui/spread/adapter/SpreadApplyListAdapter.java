/*
 * List adapter for merchant application rows. Each row shows an avatar, a company name, a nickname
 * and two labelled text fields. Rows are recycled through a ViewHolder kept in the view's tag. The
 * avatar is loaded by the application's shared imageLoader with its general options.
 */
package com.oblevik.yqtui.spread.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.spread.bean.SpreadApplyItemDataStruct;
import com.oblevik.yqtui.yqtuiApplication;

import java.util.List;

/**
 * 申请推广的商户列表：头像、公司名、昵称、擅长领域、推广地点
 */
public class SpreadApplyListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<SpreadApplyItemDataStruct> lData;

	public SpreadApplyListAdapter(Context context, List<SpreadApplyItemDataStruct> datas) {
		this.mInflater = LayoutInflater.from(context);
		this.lData = datas;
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
		if (convertView == null) {
			// Inflated without a parent, so the item root's own layout parameters are not applied
			// until the list adds the row.
			convertView = mInflater.inflate(R.layout.spread_apply_shanghu_list_item, null);
			holder = new ViewHolder();
			holder.imgHead = (ImageView) convertView.findViewById(R.id.img_header);
			holder.tvCoName = (TextView) convertView.findViewById(R.id.tv_co_name);
			holder.tvNickName = (TextView) convertView.findViewById(R.id.tv_nickname);
			holder.tvSpreadField = (TextView) convertView.findViewById(R.id.tv_spread_field);
			holder.tvSpreadPlace = (TextView) convertView.findViewById(R.id.tv_spread_place);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SpreadApplyItemDataStruct item = lData.get(position);

		// Uses options rather than headOptions, unlike the sub-account avatars.
		yqtuiApplication.imageLoader.displayImage(item.getHeadIcon(), holder.imgHead, yqtuiApplication.options);
		holder.tvCoName.setText(item.getCoName());
		holder.tvNickName.setText(item.getNickName());
		// String concatenation turns a null field into the text null, so a missing value shows as
		// the label followed by null.
		holder.tvSpreadField.setText("擅长领域: " + item.getGoodField());
		holder.tvSpreadPlace.setText("推广地点: " + item.getSpreadPlace());

		return convertView;
	}

	class ViewHolder {
		ImageView imgHead;
		TextView tvCoName;
		TextView tvNickName;
		TextView tvSpreadField;
		TextView tvSpreadPlace;
	}
}
