/*
 * Feeds a grid with at most the first three entries of a module. Each cell shows the entry's name
 * and logo, loaded through the application's shared image loader, and a tap opens the screen for
 * that entry via StartActivityUtils. Cell views are recycled, with a holder stored as each view's
 * plain tag.
 */
package com.oblevik.yqtui.global.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.global.bean.GlobalListModuleDataStruct;
import com.oblevik.yqtui.global.bean.GlobalListModuleItemDataStruct;
import com.oblevik.yqtui.utils.StartActivityUtils;
import com.oblevik.yqtui.yqtuiApplication;

/**
 * App模块三个item的GridView适配器
 */
public class ModuleTopicGridViewAdapter extends BaseAdapter
{
	private Context mContext;
	private LayoutInflater mInflater;
	private GlobalListModuleDataStruct moduleItem;
	
	public ModuleTopicGridViewAdapter(Context context, GlobalListModuleDataStruct moduleItem)
	{
		this.mContext = context;
		this.moduleItem = moduleItem;
		mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount()
	{
		// Caps the count at three, so a module with five entries shows only positions 0 to 2.
		return moduleItem.getSize() <= 3 ? moduleItem.getSize() : 3;
	}

	@Override
	public Object getItem(int position)
	{
		return moduleItem.getModuleItem(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		GridViewHolder holder;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.app_list_item_module2_item, null);
			holder = new GridViewHolder();
			holder.imgThumb = (ImageView)convertView.findViewById(R.id.app_list_item_module2_item_thumb);
			holder.tvTitle = (TextView)convertView.findViewById(R.id.app_list_item_module2_item_title);
			convertView.setTag(holder);
		}
		else
		{
			holder = (GridViewHolder)convertView.getTag();
		}
		
		GlobalListModuleItemDataStruct item = moduleItem.getModuleItem(position);
		
		holder.tvTitle.setText(item.strBoothName);
		yqtuiApplication.imageLoader.displayImage(item.strBoothLogo, holder.imgThumb, yqtuiApplication.options);
		
		// Position is stored under a separate key so it does not overwrite the holder tag. The
		// click handler reads it back so that a recycled view opens its current entry.
		convertView.setTag(R.id.tag_first, position);
		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int iPosition = (Integer)v.getTag(R.id.tag_first);
				GlobalListModuleItemDataStruct item = moduleItem.getModuleItem(iPosition);
				StartActivityUtils.startSubActivity(mContext, item);
			}
		});
		
		return convertView;
	}
	
	private class GridViewHolder 
	{
		public ImageView imgThumb;
		public TextView tvTitle;
	}
}
