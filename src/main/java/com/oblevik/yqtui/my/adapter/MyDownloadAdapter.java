/*
 * Shows downloadable apps with a thumbnail, name, version and size, plus a blue state label whose
 * text depends on what is on the device. The same item layout also holds a progress view, which
 * this adapter always hides while showing the info block. Rows are recycled through a holder
 * stored in the view tag, so every field, including the label style, is set on each bind.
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
import com.oblevik.yqtui.global.bean.AppDownloadDataStruct;
import com.oblevik.yqtui.ui.DownloadProgressView;
import com.oblevik.yqtui.utils.FileUtils;
import com.oblevik.yqtui.yqtuiApplication;

import java.util.List;

public class MyDownloadAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private Context mContext;
	private List<AppDownloadDataStruct> lData;
	
	public MyDownloadAdapter(Context context, List<AppDownloadDataStruct> lData){
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.lData = lData;
	}

	public int getCount() {
		return lData.size();
	}

	public Object getItem(int position) {
		return lData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.my_download_activity_list_item, null);
			
			holder = new ViewHolder();
			holder.imgThumb = (ImageView)convertView.findViewById(R.id.my_download_activity_list_item_thumb);
			holder.tvTitle = (TextView)convertView.findViewById(R.id.my_download_activity_list_item_title);
			holder.tvVersion = (TextView)convertView.findViewById(R.id.my_download_activity_list_item_version);
			holder.tvSize = (TextView)convertView.findViewById(R.id.my_download_activity_list_item_size);
			holder.tvState = (TextView)convertView.findViewById(R.id.my_download_activity_list_item_state);
			holder.linearAppInfo = (LinearLayout)convertView.findViewById(R.id.my_download_activity_list_item_info);
			holder.pgLoading = (DownloadProgressView)convertView.findViewById(R.id.my_download_activity_list_item_progress);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}

		AppDownloadDataStruct appItem = lData.get(position);
		
		holder.tvTitle.setText(appItem.getAppName());
		holder.tvVersion.setText(appItem.getAppVersion());
		holder.tvSize.setText(appItem.getAppSize());
		// The thumbnail goes through the shared image loader with the general options, not the
		// head options used in the profile list.
		yqtuiApplication.imageLoader.displayImage(appItem.getAppThumb(), holder.imgThumb, yqtuiApplication.options);
		holder.tvState.setBackgroundResource(R.drawable.rectangle_blue_boder);
		holder.tvState.setTextColor(mContext.getResources().getColor(R.color.app_color_blue));
		
		// The checks run in order and stop at the first hit. An installed package shows 打开 (open);
		// otherwise a file found by the same package string shows 安装 (install); otherwise the
		// label shows 下载 (download). An app that is both installed and downloaded therefore shows
		// open.
		if(FileUtils.checkAppExist(mContext, appItem.getAppPackage()))
			holder.tvState.setText("打开");
		else if(FileUtils.checkFileExist(appItem.getAppPackage()))
			holder.tvState.setText("安装");
		else
			holder.tvState.setText("下载");
		
		// Both visibilities are reset on every bind because the layout is shared with the
		// in-progress list, where the opposite pair is shown.
		holder.pgLoading.setVisibility(View.GONE);
		holder.linearAppInfo.setVisibility(View.VISIBLE);
		
		return convertView;
	}
	
	private class ViewHolder{
		ImageView imgThumb;
		TextView tvTitle;
		TextView tvVersion;
		TextView tvSize;
		TextView tvState;
		LinearLayout linearAppInfo;
		DownloadProgressView pgLoading;
	}
}
