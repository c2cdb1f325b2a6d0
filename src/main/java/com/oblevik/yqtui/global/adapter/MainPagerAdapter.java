/*
 * Position i returns the i-th fragment of the list given to the constructor, and the page count is
 * that list's size. The list order is therefore the tab order.
 */
package com.oblevik.yqtui.global.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.oblevik.yqtui.global.fragment.TemplateFragment;

import java.util.ArrayList;

/**
 * 主界面ViewPager的数据适配器：团队、推广、我的三个页签碎片
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<TemplateFragment> lFragment;

	public MainPagerAdapter(FragmentManager fm, ArrayList<TemplateFragment> lFragment) {
		super(fm);
		this.lFragment = lFragment;
	}

	@Override
	public int getCount() {
		return lFragment.size();
	}

	@Override
	public Fragment getItem(int position) {
		return lFragment.get(position);
	}
}
