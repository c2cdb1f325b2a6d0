/*
 * Shows the ranking layout only. onCreateView inflates it, but initView and loadData have empty
 * bodies, so no list is filled and nothing is requested.
 */
package com.oblevik.yqtui.my.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.global.fragment.TemplateFragment;
import com.oblevik.yqtui.ui.ProgressView;
import com.oblevik.yqtui.ui.WrapContentListView;

/**
 * 我的-我的排名
 */

public class MyRankingFragment extends TemplateFragment {

	private final int ITEM_HEIGHT = 100;
	private WrapContentListView lvContent;
	private ProgressView pgLoading;

	private Context mContext;
	private View rootView;

	public MyRankingFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflated without a parent, so no layout parameters from a container are applied to the
		// root view.
		rootView = inflater.inflate(R.layout.my_ranking_fragment, null);
		mContext = getActivity();
		initView();
		loadData();
		return rootView;
	}

	@Override
	public void initFragment() {

	}

	private void initView() {

	}

	private void loadData() {

	}

}
