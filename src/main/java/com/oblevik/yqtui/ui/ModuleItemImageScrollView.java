/*
 * Builds an auto-scrolling image banner inside a list row. Each entry of moduleItem.lModuleList
 * becomes an ImageView showing its booth logo, a row of dots in image_dots marks the current
 * image, and tapping an image opens that entry through StartActivityUtils. The constructor only
 * looks up the pager and the dot container. initView must run next, because notifyDataSetChange
 * reuses the list and adapter it creates. Pager indexes can exceed the entry count, so every
 * lookup into entries or dots reduces the index with % size.
 */
package com.oblevik.yqtui.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.global.adapter.ModuleBannerViewAdapter;
import com.oblevik.yqtui.global.bean.GlobalListModuleDataStruct;
import com.oblevik.yqtui.global.bean.GlobalListModuleItemDataStruct;
import com.oblevik.yqtui.utils.StartActivityUtils;
import com.oblevik.yqtui.yqtuiApplication;

import java.util.ArrayList;
import java.util.List;

public class ModuleItemImageScrollView {
	private Context mContext;
	private View convertView;
	private AutoScrollViewPager viewPager;
	private LinearLayout vDotsContent;
	private List<View> lDots;
	/**
	 * Last selected pager index, not an entry index, so it is reduced with % size before indexing
	 * lDots. Its start value of 0 matches dot 0 being focused by initView.
	 */
	private int oldPosition = 0;
	private List<ImageView> imageViewsList;
	private ModuleBannerViewAdapter bannerAdapter;
	private GlobalListModuleDataStruct moduleItem;
	public ModuleItemImageScrollView(Context cContext, View convertView, GlobalListModuleDataStruct moduleItem) {
		this.mContext = cContext;
		this.convertView = convertView;
		this.moduleItem = moduleItem;
		lDots = new ArrayList<>();
		vDotsContent = (LinearLayout) convertView.findViewById(R.id.image_dots);
		viewPager = (AutoScrollViewPager) this.convertView.findViewById(R.id.image_view_pager);
	}
	public void initView(){
        vDotsContent.removeAllViews();
		imageViewsList = new ArrayList<>();
		// The multiply runs before the divide, so integer division loses less: a 1080-pixel screen
		// gives 1080*5/12 = 450.
		int iHeight = yqtuiApplication.SCREEN_WIDTH * 5/12;
		for (int i = 0; i < this.moduleItem.lModuleList.size(); i++) {
			GlobalListModuleItemDataStruct mItem = this.moduleItem.lModuleList.get(i%this.moduleItem.lModuleList.size());
			String strUrl = mItem.strBoothLogo;
			ImageView imageView = new ImageView(mContext);
			imageView.setBackgroundColor(mContext.getResources().getColor(R.color.color_red));   //设置ImageView背景颜色
			imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, iHeight));
			imageView.setAdjustViewBounds(true);
			yqtuiApplication.imageLoader.displayImage(strUrl, imageView, yqtuiApplication.options);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setTag(i);
            imageView.setOnClickListener(onClickImageView);
			imageViewsList.add(imageView);
		}
		// One dot per entry, and only the first starts focused, matching the start page chosen
		// below.
		for (int i = 0; i < this.moduleItem.lModuleList.size() ; i++) {
			addNewDot(i == 0);
		}
		// The row takes the same height, using AbsListView.LayoutParams, the type that list rows
		// take.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, iHeight);
		convertView.setLayoutParams(lp);
		bannerAdapter = new ModuleBannerViewAdapter(this.imageViewsList);
		viewPager.setAdapter(bannerAdapter);
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
		viewPager.setInterval(3000L);
		viewPager.startAutoScroll();
		if(this.moduleItem.lModuleList.size() == 1) {
			viewPager.setCycle(false);
		}
        // Starts near the middle of the int range at a multiple of the image count, so position %
        // size is 0 and dot 0 is right. With 3 images 1073741823 is already a multiple; with 2
        // images it becomes 1073741822. An empty list makes this % throw ArithmeticException.
        viewPager.setCurrentItem((Integer.MAX_VALUE/2) - (Integer.MAX_VALUE/2)%imageViewsList.size());
	}
	/**
	 * Rebuilds the images and dots after lModuleList changes, reusing imageViewsList and
	 * bannerAdapter from initView.
	 */
	public void notifyDataSetChange(){
        imageViewsList.clear();
		int iHeight = yqtuiApplication.SCREEN_WIDTH * 5/12;
		// Builds five copies of every item. Tags run from 0 to 5n-1, and the click handler maps
		// them back with % size. The dot row is rebuilt with one dot per item.
		for (int i = 0; i < this.moduleItem.lModuleList.size()*5 ; i++) {
            GlobalListModuleItemDataStruct mItem = this.moduleItem.lModuleList.get(i%this.moduleItem.lModuleList.size());
            String strUrl = mItem.strBoothLogo;
            ImageView imageView = new ImageView(mContext);
            imageView.setBackgroundColor(mContext.getResources().getColor(R.color.color_red));   //设置ImageView背景颜色
            imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, iHeight));
            imageView.setAdjustViewBounds(true);
            yqtuiApplication.imageLoader.displayImage(strUrl, imageView, yqtuiApplication.options);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setTag(i);
            imageView.setOnClickListener(onClickImageView);
            imageViewsList.add(imageView);
		}
        vDotsContent.removeAllViews();
        lDots.clear();
        for (int i = 0; i < this.moduleItem.lModuleList.size(); i++) {
            // The focused dot follows the last selected page, so the indicator keeps its place
            // across a refresh.
            addNewDot(i == oldPosition % this.moduleItem.lModuleList.size());
        }
        bannerAdapter.notifyDataSetChanged();
	}
    private View.OnClickListener onClickImageView = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int iIndex = (Integer) v.getTag();
            // Tag % size maps any copy back to its entry: with 2 entries, tag 7 opens entry 1.
            GlobalListModuleItemDataStruct mItem = moduleItem.lModuleList.get(iIndex%moduleItem.lModuleList.size());
            StartActivityUtils.startSubActivity(mContext, mItem);
        }
    };
    private void addNewDot(Boolean bFocus){
        View dotView = new View(mContext);
        setDotStyle(dotView,bFocus);
        this.vDotsContent.addView(dotView);
        lDots.add(dotView);
    }
	/**
	 * Dots are 6dp squares with 2dp side margins, and the focus flag only picks the background.
	 */
	private void setDotStyle(View view,boolean bFocus){
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(yqtuiApplication.dip2px(6),yqtuiApplication.dip2px(6));
		params.setMargins(yqtuiApplication.dip2px(2),0,yqtuiApplication.dip2px(2),0);
		view.setLayoutParams(params);
		if(!bFocus){
			view.setBackgroundResource(R.mipmap.main_app_image_cursor_normal);
		} else {
			view.setBackgroundResource(R.mipmap.main_app_image_cursor_focus);
		}
    }
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Clears the old dot, then lights the new one, with both indexes reduced by % size; with 3
		 * entries, page 1073741824 lights dot 1. oldPosition is updated only afterwards, because
		 * the clearing step needs the old value.
		 */
		@Override
		public void onPageSelected(int position) {
			lDots.get(oldPosition % moduleItem.lModuleList.size()).setBackgroundResource(R.mipmap.main_app_image_cursor_normal);
			lDots.get(position % moduleItem.lModuleList.size()).setBackgroundResource(R.mipmap.main_app_image_cursor_focus);
			oldPosition = position;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
	}
}
