/*
 * Renders a list of auth result entries as rows with a title, an optional content line and an
 * optional time line. A row holder is cached in each view's tag so recycled rows skip the view
 * lookups. Every bind resets visibility, because a recycled row may have shown or hidden lines for
 * another entry.
 */
package com.oblevik.yqtui.my.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.my.bean.MyAuthResultItemDataStruct;
import com.oblevik.yqtui.yqtuiApplication;

import java.util.List;

public class MyAuthInfoAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private List<MyAuthResultItemDataStruct> lData;
	private int blueColor,blackColor,grayColor;
	
	public MyAuthInfoAdapter(Context context, List<MyAuthResultItemDataStruct> lData){
		mInflater = LayoutInflater.from(context);
		this.lData = lData;
		blueColor = context.getResources().getColor(R.color.app_color_blue);
		blackColor = context.getResources().getColor(R.color.auth_title_notice);
		grayColor = context.getResources().getColor(R.color.auth_title_hint);
	}
	
	public int getCount(){
		return lData.size();
	}
	
	public Object getItem(int position){
		return lData.get(position);
	}
	
	public long getItemId(int position){
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent){
		ViewHolder holder;
		if(convertView == null){
			// The row is inflated with no parent, so the root's XML layout params are not applied
			// and the ListView supplies its own.
			convertView = mInflater.inflate(R.layout.my_auth_fragment3_auth_info_list_item, null);
			holder = new ViewHolder();
			holder.dividerAbove = (View)convertView.findViewById(R.id.my_auth_fragment3_auth_info_list_item_line_above);
			holder.divider = (View)convertView.findViewById(R.id.my_auth_fragment3_auth_info_list_item_line);
			holder.tvTitle = (TextView)convertView.findViewById(R.id.my_auth_fragment3_auth_info_list_item_title);
			holder.tvContent = (TextView)convertView.findViewById(R.id.my_auth_fragment3_auth_info_list_item_content);
			holder.tvTime = (TextView)convertView.findViewById(R.id.my_auth_fragment3_auth_info_list_item_time);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}

		// The title, content and timestamp are read straight from the item's fields. A position
		// beyond the current list size makes get throw IndexOutOfBoundsException.
		MyAuthResultItemDataStruct item = lData.get(position);
		
		if(position == lData.size()-1){
			holder.divider.setVisibility(View.VISIBLE);
		}else{
			holder.divider.setVisibility(View.VISIBLE);
		}
		
		holder.tvTitle.setText(item.strTitle);
		
		// Null and empty content are treated alike. The line is set to GONE, so it takes no space
		// and the row shrinks instead of leaving a blank gap.
		if(item.strContent!=null && item.strContent.length()!=0){
			holder.tvContent.setVisibility(View.VISIBLE);
			holder.tvContent.setText(item.strContent);
		}else{
			holder.tvContent.setVisibility(View.GONE);
		}
		
		// The time line follows the same rule, so an entry with only a title renders as a
		// single-line row.
		if(item.strTimestamp!=null && item.strTimestamp.length()!=0){
			holder.tvTime.setVisibility(View.VISIBLE);
			holder.tvTime.setText(item.strTimestamp);
		}else{
			holder.tvTime.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	private void setAboveLineParam(View view, ImageView imgView, int iType){
		if(iType == 0){
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(yqtuiApplication.dip2px(1), yqtuiApplication.dip2px(10));
			view.setLayoutParams(lp);

			lp = new LinearLayout.LayoutParams(yqtuiApplication.dip2px(20), yqtuiApplication.dip2px(20));
			imgView.setLayoutParams(lp);
		}else{
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(yqtuiApplication.dip2px(1), yqtuiApplication.dip2px(15));
			view.setLayoutParams(lp);
			
			lp = new LinearLayout.LayoutParams(yqtuiApplication.dip2px(10), yqtuiApplication.dip2px(10));
			imgView.setLayoutParams(lp);
		}
	}
	
	private class ViewHolder{
		View dividerAbove;
		View divider;
		TextView tvTitle;
		TextView tvContent;
		TextView tvTime;
	}
}
