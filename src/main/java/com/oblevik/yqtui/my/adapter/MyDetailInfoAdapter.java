/*
 * Builds a profile detail list from maps. Each row shows a name and either a text detail or a head
 * image, with an optional top margin and right arrow. getView picks a row builder by view type.
 * Every position reports type 0, so each row goes through setItemView, which caches a holder in
 * the row's tag and rebinds every field from the map.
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
import com.oblevik.yqtui.yqtuiApplication;

import java.util.List;
import java.util.Map;

public class MyDetailInfoAdapter extends BaseAdapter{
	private List<Map<String,Object>> lDetailData;
	private LayoutInflater mInflater;
	private Context mContext;
	
	public MyDetailInfoAdapter(Context context, List<Map<String,Object>> lData){
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		lDetailData = lData;
	}
	
	public int getCount(){
		return lDetailData.size();
	}
	
	public Object getItem(int position){
		return lDetailData.get(position);
	}
	
	public long getItemId(int position){
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	/**
	 * Declaring two types makes the ListView keep separate recycle pools, so a view inflated for
	 * one layout is never handed back to build the other.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	public View getView(int position, View convertView, ViewGroup parent){
		int iType = getItemViewType(position);
		
		switch(iType){
		case 0:
			convertView = setItemView(convertView, position);
			break;
		case 1:
			convertView = setQuitView(convertView);
			break;
		}
		
		return convertView;
	}
	
	private View setItemView(View convertView, int position){
		ViewHolder holder;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.my_detail_info_list_item, null);
			
			holder = new ViewHolder();
			holder.view = (View)convertView.findViewById(R.id.view);
			holder.divider = (View)convertView.findViewById(R.id.my_detail_info_list_item_margin);
			holder.tvName = (TextView)convertView.findViewById(R.id.my_detail_info_list_item_name);
			holder.ciDetail = (ImageView)convertView.findViewById(R.id.my_detail_info_list_item_user_head);
			holder.tvDetail = (TextView)convertView.findViewById(R.id.my_detail_info_list_item_detail);
			holder.imgRight = (ImageView)convertView.findViewById(R.id.my_detail_info_list_item_arrow);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}

		Map<String, Object> mItem = lDetailData.get(position);
		Boolean bMargin = (Boolean)mItem.get("margin");
		Boolean bRight = (Boolean)mItem.get("right");
		// Keys read for every row are "margin", "right", "type" (Integer), "name" and
		// "title_color". A missing flag or colour fails on unboxing.
		int iType = (Integer)mItem.get("type");
		
		holder.divider.setVisibility(bMargin? View.VISIBLE : View.GONE);
		
		holder.tvName.setText(mItem.get("name").toString());
		holder.tvName.setTextColor((Integer)mItem.get("title_color"));
		
		// Type 0 needs "detail" text and an Integer "color". Type 1 treats "detail" as an image
		// URI, passes it to the shared image loader with the head options, and hides the text
		// view.
		switch(iType){
		case 0://默认视图
			holder.tvDetail.setVisibility(View.VISIBLE);
			holder.ciDetail.setVisibility(View.GONE);
			holder.tvDetail.setText(mItem.get("detail").toString());
			holder.tvDetail.setTextColor((Integer)mItem.get("color"));
			break;
		case 1://显示用户头像
			holder.tvDetail.setVisibility(View.GONE);
			holder.ciDetail.setVisibility(View.VISIBLE);
			yqtuiApplication.imageLoader.displayImage(mItem.get("detail").toString(), holder.ciDetail, yqtuiApplication.headOptions);
			break;
		}
		
		holder.imgRight.setVisibility(bRight?View.VISIBLE:View.GONE);
		
		return convertView;
	}
	
	/**
	 * Only inflates the layout. The row binds no data, so a recycled view is returned as it is.
	 */
	private View setQuitView(View convertView){
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.my_detail_info_list_item_quit, null);
		}

		return convertView;
	}
	
	private class ViewHolder{
		View view;
		View divider;
		TextView tvName;
		ImageView ciDetail;
		TextView tvDetail;
		ImageView imgRight;
	}
}
