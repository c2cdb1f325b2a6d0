package com.oblevik.yqtui.global.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.yqtuiApplication;

import java.util.List;

/**
 * 上传图片试图类
 */
public class UploadFileViewAdapter extends BaseAdapter
{
	private Context mContext;
	private LayoutInflater mInflater;
	private List<String> lFilePath;
	private int iWidth = 0;
	
	private int MAX_SIZE = 3;
	
	private class ViewHolder
	{
		private ImageView imgContent;
		private ImageView imgClose;
	}
	
	public UploadFileViewAdapter(Context context, List<String> lFilePath, int iWidth, int iMaxSize)
	{
		this.lFilePath = lFilePath;
		this.mContext = context;
		// Thumbnail side is the given width, less three 10 dp gaps, split in three, less 10 dp on
		// each side. For example, with a width of 1080 and dip2px(10) giving 30, (1080 - 90) / 3 -
		// 60 = 270.
		this.iWidth = (iWidth - yqtuiApplication.dip2px(10) * 3) / 3 - yqtuiApplication.dip2px(10) * 2; 
		mInflater = LayoutInflater.from(mContext);
		this.MAX_SIZE = iMaxSize;
	}
	
	@Override
	public int getCount()
	{
		if(lFilePath == null)
		{
			return 1;
		}
		else 
		{
			// With MAX_SIZE 3, two files give 3 cells including the add cell, and three files give
			// 3 cells without it. A null list shows only the add cell.
			return lFilePath.size() < MAX_SIZE ? lFilePath.size() + 1 : lFilePath.size();
		}
	}

	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View view = mInflater.inflate(R.layout.upload_file_view_item, null);
		ViewHolder vHolder = new ViewHolder();
		vHolder.imgContent = (ImageView)view.findViewById(R.id.upload_file_view_item_content);
		vHolder.imgClose = (ImageView)view.findViewById(R.id.upload_file_view_item_close);
		view.setTag(vHolder);
		
		// The outer cell is the thumbnail plus 10 dp on each side, matching the margins set below.
		AbsListView.LayoutParams lp0 = new AbsListView.LayoutParams(iWidth + yqtuiApplication.dip2px(10) * 2, iWidth + yqtuiApplication.dip2px(10) * 2);
		view.setLayoutParams(lp0);
		
		android.widget.RelativeLayout.LayoutParams lp = new android.widget.RelativeLayout.LayoutParams(iWidth, iWidth);
		lp.rightMargin = yqtuiApplication.dip2px(10);
		lp.bottomMargin = yqtuiApplication.dip2px(10);
		lp.topMargin = yqtuiApplication.dip2px(10);
		vHolder.imgContent.setLayoutParams(lp);
		
		if(lFilePath != null && position < lFilePath.size())
		{
			String strFile = lFilePath.get(position);
			yqtuiApplication.imageLoader.displayImage("file://" + strFile, vHolder.imgContent, yqtuiApplication.options);
			vHolder.imgClose.setVisibility(View.VISIBLE);
		}
		else
		{
			vHolder.imgContent.setImageResource(R.mipmap.task_details_button_upload_screenshots);
			vHolder.imgClose.setVisibility(View.GONE);
		}
		
		// The position tag tells the listener which path this cell's close button removes.
		vHolder.imgClose.setTag(position);
		vHolder.imgClose.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int iPos = (Integer)v.getTag();
				// iPos is a primitive int, so this removes by index, not by value.
				lFilePath.remove(iPos);
				notifyDataSetChanged();
			}
		});
		
		return view;
	}

}
