/*
 * Feeds a list whose first rows are module blocks (banner scrolls, topic grids and single images)
 * and whose remaining rows are app entries, all read from one AppListDataStruct. getView asks
 * getItemViewType for the row's type, inflates that type's layout when no recycled view is given,
 * then fills the row through the matching set*Data method. Banner and topic rows are handed to
 * ModuleItemImageScrollView and ModuleItemGridView helpers, which are built once and reset by
 * notifyDataSetChanged. App rows keep their child views in an AppHolder tag and open
 * AppDetailActivity on click, while single-image rows open their target through
 * StartActivityUtils.
 */
package com.oblevik.yqtui.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.app.activity.AppDetailActivity;
import com.oblevik.yqtui.app.bean.AppListAppItemDataStruct;
import com.oblevik.yqtui.app.bean.AppListDataStruct;
import com.oblevik.yqtui.global.bean.GlobalListModuleDataStruct;
import com.oblevik.yqtui.ui.ModuleItemGridView;
import com.oblevik.yqtui.ui.ModuleItemImageScrollView;
import com.oblevik.yqtui.utils.StartActivityUtils;
import com.oblevik.yqtui.yqtuiApplication;

public class MainAppListAdapter extends BaseAdapter {

	private AppListDataStruct appData;
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Screen width taken once at construction, used as pixels for the single-image row height.
	 */
	private int iWidth;

	/**
	 * Built on the first banner bind and kept until notifyDataSetChanged, so later binds of a
	 * recycled banner row change nothing.
	 */
	private ModuleItemImageScrollView imageScroll;
	private ModuleItemGridView topicView;

	public MainAppListAdapter(Context context, AppListDataStruct data) {
		this.appData = data;
		this.mContext = context;
		mInflater = LayoutInflater.from(context);

		iWidth = yqtuiApplication.SCREEN_WIDTH;
	}

	@Override
	public int getCount() {
		// Counts modules plus apps, because both share one position range with modules first.
		return appData.getSize();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// positions after the modules are app items (type 4)
		int iType = 4;

		// Positions below the module count take the module's own iItemType; Android requires every
		// returned type to be below getViewTypeCount, so module types must stay within 0 to 5.
		if (position < appData.lAppModules.size()
				|| position >= appData.getSize()) {
			final GlobalListModuleDataStruct moduleItem = appData.lAppModules
					.get(position);
			iType = moduleItem.iItemType;
		}
		return iType;
	}

	@Override
	public int getViewTypeCount() {
		// 6个module
		return 6;
	}

	@Override
	public void notifyDataSetChanged() {
		this.imageScroll = null;
		this.topicView = null;

		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		int iType = getItemViewType(position);

		// Android only passes back a recycled view of the same view type, so a non-null
		// convertView already has the layout the binding switch expects.
		if (convertView == null) {
			switch (iType) {
			case 0:
			case 1:
				view = initBannerView();
				break;
			case 2:
				view = initTopicView();
				break;
			case 3:
				view = initOneImageView();
				break;
			case 4:
				// convertView is null on this branch, so initAppView always inflates a fresh app
				// row.
				view = initAppView(convertView);
				break;
			default:
				break;
			}
		} else {
			view = convertView;
		}

		// Binding runs for new and recycled views alike, so a reused row shows the current
		// position's data.
		switch (iType) {
		case 0:
		case 1:
			setBannerViewData(view, position);
			break;
		case 2:
			setTopicViewData(view, position);
			break;
		case 3:
			setOneImageViewData(view, position);
			break;
		case 4:
			setAppViewData(view, position);
			break;
		default:
			break;
		}

		return view;
	}

	private View initBannerView() {
		View view = mInflater.inflate(R.layout.app_list_item_module1, null);
		return view;
	}

	private void setBannerViewData(View convertView, int position) {
		if (imageScroll == null) {
			imageScroll = new ModuleItemImageScrollView(mContext, convertView,
					appData.lAppModules.get(position));
			imageScroll.initView();
		}
	}

	private View initTopicView() {
		View view = mInflater.inflate(R.layout.app_list_item_module2, null);
		return view;
	}

	private void setTopicViewData(View convertView, int position) {
		// Same build-once rule as the banner: the grid is filled only on its first bind after each
		// notifyDataSetChanged.
		if (topicView == null) {
			topicView = new ModuleItemGridView(mContext,
					(GridView) convertView, appData.lAppModules.get(position));
			topicView.initView();
		}
	}

	private View initOneImageView() {
		View view = mInflater.inflate(R.layout.app_list_item_module3, null);
		return view;
	}

	private void setOneImageViewData(View convertView, int iPosition) {
		final ImageView imgThumb = (ImageView) convertView
				.findViewById(R.id.app_list_item_module3_item_image);

		final GlobalListModuleDataStruct item = appData.lAppModules
				.get(iPosition);

		// A module with no items leaves the image row unbound and without a click listener.
		if (item != null && item.getSize() == 0) {
			return;
		}

		// Only the module's first item is shown and opened.
		yqtuiApplication.imageLoader.displayImage(
				item.getModuleItem(0).strBoothLogo, imgThumb,
				yqtuiApplication.options);

		// Height is 63/360 of the screen width in integer math, e.g. 1080 wide gives 1080*63/360 =
		// 189 px, with 8 dp margins above and below.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, iWidth * 63 / 360);
		lp.bottomMargin = yqtuiApplication.dip2px(8);
		lp.topMargin = yqtuiApplication.dip2px(8);
		imgThumb.setLayoutParams(lp);
		imgThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// The position is read back from the tag at click time, so the listener opens whatever
		// module the view last displayed.
		convertView.setTag(iPosition);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int iIndex = (Integer) v.getTag();
				final GlobalListModuleDataStruct item = appData.lAppModules
						.get(iIndex);
				StartActivityUtils.startSubActivity(mContext,
						item.getModuleItem(0));
			}
		});
	}

	private View initAppView(View convertView) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.app_list_item_app, null);

			// The holder caches the child lookups, so rebinding a recycled row skips findViewById.
			final AppHolder holder = new AppHolder();
			holder.imgThumb = (ImageView) convertView
					.findViewById(R.id.app_list_item_app_thumb);
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.app_list_item_app_title);
			holder.tvDownloadTime = (TextView) convertView
					.findViewById(R.id.app_list_item_app_download);
			holder.tvAppSize = (TextView) convertView
					.findViewById(R.id.app_list_item_app_size);
			holder.tvBrief = (TextView) convertView
					.findViewById(R.id.app_list_item_app_desc);
			holder.tvGoldInfo = (TextView) convertView
					.findViewById(R.id.app_list_item_app_award);
			holder.tvState = (TextView) convertView
					.findViewById(R.id.app_list_item_app_state);

			// The plain tag holds the holder; setAppViewData stores the position under
			// R.id.tag_first so this tag is not overwritten.
			convertView.setTag(holder);
		}

		return convertView;
	}

	private void setAppViewData(View convertView, int iPosition) {
		final AppHolder holder = (AppHolder) convertView.getTag();

		// getAppItem subtracts the module count, e.g. with 2 modules position 5 maps to lAppItems
		// index 3.
		final AppListAppItemDataStruct appItem = appData
				.getAppItem(iPosition);

		yqtuiApplication.imageLoader.displayImage(appItem.strAppIcon,
				holder.imgThumb, yqtuiApplication.options);
		holder.tvTitle.setText(appItem.strAppName);
		holder.tvDownloadTime.setText(appItem.iDownloadTimes
				+ "次下载");
		holder.tvAppSize.setText(appItem.strAppSize);
		holder.tvBrief.setText(appItem.strAppBrief);
		// A zero award hides the gold label; any other value shows it as "+N" followed by the gold
		// suffix.
		if (appItem.iAwardGold == 0) {
			holder.tvGoldInfo.setVisibility(View.GONE);
		} else {
			holder.tvGoldInfo.setVisibility(View.VISIBLE);
			holder.tvGoldInfo.setText("+" + appItem.iAwardGold
					+ "金币");
		}

		// Installed is checked before downloaded, so an app with both flags shows the open state.
		if (appItem.bInstalled) {
			holder.tvState.setText("打开");
			holder.tvState.setTextColor(mContext.getResources().getColor(
					R.color.app_title_download));
			holder.tvState.setBackgroundResource(R.drawable.app_state_open);
		} else if (appItem.bDownloaded) {
			holder.tvState.setText("安装");
			holder.tvState.setTextColor(mContext.getResources().getColor(
					R.color.spread_btn_default_bg));
			holder.tvState.setBackgroundResource(R.drawable.app_state_install);
		} else {
			holder.tvState.setText("下载");
			holder.tvState.setTextColor(mContext.getResources().getColor(
					R.color.white));
			holder.tvState.setBackgroundResource(R.drawable.spread_state_on);
		}

		convertView.setTag(R.id.tag_first, iPosition);
		// The click reads the position from the keyed tag and passes that app's iAppId as the
		// app_id extra.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int iPosition = (Integer) v.getTag(R.id.tag_first);
				final AppListAppItemDataStruct appItem = appData
						.getAppItem(iPosition);

				Intent intent = new Intent();
				intent.setClass(mContext, AppDetailActivity.class);
				intent.putExtra("app_id", appItem.iAppId);
				mContext.startActivity(intent);
			}
		});
	}

	private class AppHolder {
		ImageView imgThumb;
		TextView tvTitle;
		TextView tvDownloadTime;
		TextView tvAppSize;
		TextView tvBrief;
		TextView tvGoldInfo;
		TextView tvState;
	}
}
