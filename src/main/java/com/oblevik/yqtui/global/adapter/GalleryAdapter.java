/*
 * Pager adapter that shows one ready-made ImageView per page, taken directly from the list it was
 * given. Each page object is the view itself. That is why isViewFromObject compares by identity
 * and destroyItem only detaches that view from the pager.
 */
package com.oblevik.yqtui.global.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 查看大图的ViewPager数据适配器，每页一张已加载的图片
 */
public class GalleryAdapter extends PagerAdapter {

	private List<ImageView> lImageList;

	public GalleryAdapter(List<ImageView> lImageList) {
		this.lImageList = lImageList;
	}

	@Override
	public int getCount() {
		return lImageList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Adds the list's own view rather than a copy. destroyItem detaches it before the same
		// page can be built again.
		ImageView imgView = lImageList.get(position);
		container.addView(imgView);
		return imgView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
