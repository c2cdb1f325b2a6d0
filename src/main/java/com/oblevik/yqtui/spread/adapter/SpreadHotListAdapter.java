/*
 * Adapter that lists applicants by head icon, nickname and apply time, one row per element of the
 * given list. It uses the holder pattern: a new row is inflated and its child views are stored in
 * the tag, while a recycled row reuses the stored holder. Each getView call rebinds all three
 * fields from the element at that position.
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

public class SpreadHotListAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	private Context mContext = null;
	private List<SpreadApplyItemDataStruct> lData;
	
	public SpreadHotListAdapter(Context context,List<SpreadApplyItemDataStruct>datas){
		this.mInflater = LayoutInflater.from(context);
		// The list is kept by reference, so later changes to it show after notifyDataSetChanged.
		this.lData = datas;
		this.mContext = context;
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
		ViewHolder holder = null;
		if(convertView==null){
			convertView = mInflater.inflate(R.layout.spread_detail_hotlist_item, null);
			holder = new ViewHolder();
			holder.imgHead = (ImageView) convertView.findViewById(R.id.img_header);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_coname);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		SpreadApplyItemDataStruct item = lData.get(position);
		
		yqtuiApplication.imageLoader.displayImage(item.getHeadIcon(), holder.imgHead, yqtuiApplication.options);
		holder.tvName.setText(item.getNickName());
		holder.tvTime.setText(item.getStrApplyTime());
		
		return convertView;
	}
	
	/**
	 * Holds a row's child views so that a recycled row is rebound without repeated lookups.
	 */
	class ViewHolder{
		ImageView imgHead;
		TextView tvName;
		TextView tvTime;
		
	}
	
}
