/*
 * Adapter for the main spread list, which puts module rows ahead of spread rows. Positions below
 * lModules.size() take their row type from the module's iItemType. Positions from there up to
 * spreadData.getSize() are type 4 spread rows. getView inflates a layout for the type when no row
 * is recycled, then binds it. The banner and topic helpers are cached in fields until
 * notifyDataSetChanged clears them, so each is built once per data change.
 */
package com.oblevik.yqtui.spread.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.global.bean.GlobalListModuleDataStruct;
import com.oblevik.yqtui.spread.bean.SpreadListDataStruct;
import com.oblevik.yqtui.spread.bean.SpreadListItemDataStruct;
import com.oblevik.yqtui.ui.ModuleItemGridView;
import com.oblevik.yqtui.ui.ModuleItemImageScrollView;
import com.oblevik.yqtui.utils.IntentOpre;
import com.oblevik.yqtui.utils.StartActivityUtils;
import com.oblevik.yqtui.yqtuiApplication;

public class MainSpreadListAdapter extends BaseAdapter
{
	private SpreadListDataStruct spreadData;
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Screen width, cached at construction and used to size the single-image row.
	 */
	private int iWidth;
	private ModuleItemImageScrollView imageScroll;
	private ModuleItemGridView topicView;
	public MainSpreadListAdapter(Context context,SpreadListDataStruct spreadData)
	{
		this.spreadData = spreadData;
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		iWidth = yqtuiApplication.SCREEN_WIDTH;
	}
	
	
	
	@Override
	public int getCount()
	{
		// getItemViewType assumes this count covers every module position as well as the spread
		// rows.
		return this.spreadData.getSize();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public int getItemViewType(int position)
	{
		int iType;
		// With 3 modules and getSize() of 8, positions 0 to 2 use their module's type and
		// positions 3 to 7 are type 4.
		if(position >= spreadData.lModules.size() && position < spreadData.getSize())
			iType = 4;
		else
		{
			GlobalListModuleDataStruct module = spreadData.lModules.get(position);
			iType = module.iItemType;
		}
		
		return iType;
	}
	
	@Override
	public int getViewTypeCount()
	{
		return 6;
	}	
	
	@Override
	public void notifyDataSetChanged() {
		// Dropping the cached helpers lets the next getView build them again from the new module
		// data.
		imageScroll = null;
		topicView = null;
		super.notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		int iType = getItemViewType(position);
		if(convertView == null)
		{
			switch (iType)
			{
				// Types 0 and 1 share the same banner layout and binding.
				case 0:
				case 1:
					convertView = initBannerView();
					break;
				case 2:
					convertView = initTopicView();
					break;
				case 3:
					convertView = initOneImageView();
					break;
				case 4:
					convertView = initSpreadView(convertView);
					break;
			}
		}
		switch (iType)
		{
			case 0:
			case 1:
				setBannerViewData(convertView,position);
				break;
			case 2:
				setTopicViewData(convertView, position);
				break;
			case 3:
				setOneImageViewData(convertView, position);
				break;
			case 4:
				setSpreadViewData(convertView, position);
				break;
		}
		return convertView;
	}
	
	
	private View initBannerView()
	{
		return mInflater.inflate(R.layout.app_list_item_module1, null);
	}
	
	private void setBannerViewData(View convertView, int position)
	{	
		// While a helper is cached, later binds do nothing, so a recycled banner row keeps what
		// the first build set up.
		if(imageScroll == null){
			imageScroll = new ModuleItemImageScrollView(mContext, convertView, this.spreadData.lModules.get(position));
			imageScroll.initView();
		}
	}
	
	
	private View initTopicView()
	{
		return mInflater.inflate(R.layout.app_list_item_module2, null);
	}
	
	private void setTopicViewData(View convertView, int position)
	{
		// Like the banner, the grid helper is built once and left as is until the data set
		// changes.
		if(topicView == null){
			topicView = new ModuleItemGridView(mContext, (GridView)convertView,spreadData.lModules.get(position));
			topicView.initView();
		}
	}
	
	private View initOneImageView()
	{
		return mInflater.inflate(R.layout.app_list_item_module3, null);
	}
	
	private void setOneImageViewData(View convertView, int iPosition)
	{
		ImageView imgThumb = (ImageView)convertView.findViewById(R.id.app_list_item_module3_item_image);
		GlobalListModuleDataStruct item = spreadData.lModules.get(iPosition);
		// A missing or empty module leaves the row without an image or a click handler.
		if(item == null || item.getSize() == 0)
			return;
		yqtuiApplication.imageLoader.displayImage(item.getModuleItem(0).strBoothLogo, imgThumb,yqtuiApplication.options);
		// The height keeps a 360:63 ratio to the screen width, so a 1080 px screen gives
		// 1080*63/360 = 189 px.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1,iWidth*63/360);
		lp.bottomMargin = yqtuiApplication.dip2px(8);
		lp.topMargin = yqtuiApplication.dip2px(8);
		imgThumb.setLayoutParams(lp);
		imgThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// The listener reads the position from the tag, not from a captured variable, so it stays
		// right after the row is rebound.
		convertView.setTag(iPosition);
		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int iIndex = (Integer)v.getTag();
				GlobalListModuleDataStruct item = spreadData.lModules.get(iIndex);
				StartActivityUtils.startSubActivity(mContext, item.getModuleItem(0));
			}
		});
	}
	
	private View initSpreadView(View convertView)
	{
		// getView calls this only when it has no recycled view, so the inflate branch always runs
		// from there.
		if(convertView == null)
		{
			convertView = mInflater.inflate(R.layout.spread_list_item_spread, null);
			SpreadHolder holder = new SpreadHolder();
			holder.bgLine = convertView.findViewById(R.id.bg_line);
			holder.imgThumb = (ImageView)convertView.findViewById(R.id.spread_list_item_spread_thumb);
			holder.tvTitle = (TextView)convertView.findViewById(R.id.spread_list_item_spread_title);
			holder.tvTime = (TextView)convertView.findViewById(R.id.spread_list_item_spread_time_value);
			holder.tvAddress = (TextView)convertView.findViewById(R.id.spread_list_item_spread_address_value);
			convertView.setTag(holder);
		}
		return convertView;
	}
	
	private void setSpreadViewData(View convertView, int iPosition)
	{
		SpreadHolder holder = (SpreadHolder)convertView.getTag();
		
		// The adapter position itself is passed to getAppItem.
		SpreadListItemDataStruct spreadItem = spreadData.getAppItem(iPosition);
		
		yqtuiApplication.imageLoader.displayImage(spreadItem.strSpreadIcon, holder.imgThumb, yqtuiApplication.options);
		holder.tvTitle.setText(spreadItem.strSpreadName);
		holder.tvTime.setText(spreadItem.getDate());
		holder.tvAddress.setText(spreadItem.strSpreadAddress);
		
		// When the award is zero or less, negotiable pricing is shown in its place.
		if (spreadItem.iAwardGold<=0) {
			holder.tvTime.setText("面议"+" | ");
		}else {
			holder.tvTime.setText(String.valueOf(spreadItem.iAwardGold)+"元/单 | ");
		}
		// Appends the end time to the price prefix, replacing the date set above: an award of 50
		// reads "50元/单 | " plus the end time and "截至".
		holder.tvTime.setText(holder.tvTime.getText().toString()+spreadItem.strSpreadEndTime + "截至");
		// Stored under a key because the plain tag already holds the SpreadHolder.
		convertView.setTag(R.id.tag_first, iPosition);
		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int iPosition = (Integer)(v.getTag(R.id.tag_first));
				SpreadListItemDataStruct spreadItem = spreadData.getAppItem(iPosition);
				IntentOpre.startSpreadDetail(mContext, spreadItem.iSpreadId);
			}
		});

		// The divider shows only on the row at position 0, which is a spread row only when there
		// are no modules.
		if(iPosition == 0)
		{
			holder.bgLine.setVisibility(View.VISIBLE);
		}
		else
			holder.bgLine.setVisibility(View.GONE);
	}
	
	
	/**
	 * Caches a spread row's child views so that rebinding skips findViewById.
	 */
	private class SpreadHolder
	{
		View bgLine;
		ImageView imgThumb;
		TextView tvTitle;
		TextView tvTime;
		TextView tvAddress;
		
	}
}
