/*
 * Banner pager adapter over a list of ImageViews that loops when there is more than one image.
 * Each page picks its image by position modulo the list size, so one view serves many pages. Views
 * are moved between parents and never removed in destroyItem.
 */
package com.oblevik.yqtui.global.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import java.util.List;

/**
 * 模块展位图片的轮播适配器：多于一张时页数无限，第position页显示第position%size张
 */
public class ModuleBannerViewAdapter extends PagerAdapter {

	private List<ImageView> lImageViews;

	public ModuleBannerViewAdapter(List<ImageView> lImageViews) {
		this.lImageViews = lImageViews;
	}

	@Override
	public int getCount() {
		// With two or more images the count is Integer.MAX_VALUE to give endless paging. With one
		// or zero images, the count is the real size.
		return lImageViews.size() > 1 ? Integer.MAX_VALUE : lImageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Example: with three images, position 7 gives 7 % 3 = 1, the second image. An empty list
		// gives a count of 0, so no page is built.
		ImageView imageView = lImageViews.get(position % lImageViews.size());
		// 图片少时同一张图会轮到相邻页，先从原来的位置拿下来
		ViewParent parent = imageView.getParent();
		if (parent != null) {
			((ViewGroup) parent).removeView(imageView);
		}
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// 图片会被别的页复用，这里不移除
	}
}
