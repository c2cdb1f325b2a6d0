/*
 * Shows apps that are currently downloading, reusing the download list's item layout but swapping
 * its info block for a progress view. Each bind fills the name, version, size and thumbnail and
 * styles the state label red with fixed downloading text. It then passes the item's size, speed,
 * downloaded amount and progress to the progress view through setProgressInfo. Rows are recycled
 * with a holder kept in the view tag.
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
import com.oblevik.yqtui.global.bean.AppDownloadingDataStruct;
import com.oblevik.yqtui.ui.DownloadProgressView;
import com.oblevik.yqtui.yqtuiApplication;

import java.util.List;

public class MyDownloadingAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private Context mContext;
	private List<AppDownloadingDataStruct> lData;
	
	public MyDownloadingAdapter(Context context, List<AppDownloadingDataStruct> lData){
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.lData = lData;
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
	
	public View getView(int position, View convertView, ViewGroup viewGroup){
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
		
		AppDownloadingDataStruct appItem = lData.get(position);
		
		holder.tvTitle.setText(appItem.getAppName());
		holder.tvVersion.setText(appItem.getAppVersion());
		holder.tvSize.setText(appItem.getAppSize());
		yqtuiApplication.imageLoader.displayImage(appItem.getAppThumb(), holder.imgThumb, yqtuiApplication.options);
		// Every row here gets the same red style and text, so a recycled row can never show
		// another state's label.
		holder.tvState.setBackgroundResource(R.drawable.main_list_state_set2);
		holder.tvState.setTextColor(mContext.getResources().getColor(R.color.color_red));
		
		//下载状态显示进度条
		holder.tvState.setText("下载中");
		// Showing progress and hiding the info block is the reverse of the completed-download
		// list, which shares this layout.
		holder.pgLoading.setVisibility(View.VISIBLE);
		holder.linearAppInfo.setVisibility(View.GONE);
		
		// The progress view receives the item's values only at bind time, so new download figures
		// reach the screen only when this row is bound again.
		setProgressInfo(holder.pgLoading, appItem);
		
		return convertView;
	}
	
	/**
	 * Sets the total size first, then hands speed, downloaded size and progress to
	 * updateProgressStatus in that argument order.
	 */
	private void setProgressInfo(DownloadProgressView pgLoading, AppDownloadingDataStruct appInfo){
		pgLoading.setFileSize(appInfo.getAppSize());
		pgLoading.updateProgressStatus(appInfo.getSpeed(), appInfo.getDownSize(), appInfo.getProgress());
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
