/*
 * Binds a ModuleTopicGridViewAdapter for one module's data to a given GridView and fixes the
 * view's height. initView has to run before notifyDataSetChanged, because adapter is only created
 * in initView.
 */
package com.oblevik.yqtui.ui;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.GridView;

import com.oblevik.yqtui.global.adapter.ModuleTopicGridViewAdapter;
import com.oblevik.yqtui.global.bean.GlobalListModuleDataStruct;
import com.oblevik.yqtui.yqtuiApplication;

public class ModuleItemGridView {

	private ModuleTopicGridViewAdapter adapter;
	private Context mContext = null;
	private GlobalListModuleDataStruct moduleItem = null;
	private GridView gdView;
	
	public ModuleItemGridView(Context context, GridView gdView, GlobalListModuleDataStruct moduleItem) {
		mContext = context;
		this.moduleItem = moduleItem;
		this.gdView = gdView;
	}
	
	public void initView() {
		adapter = new ModuleTopicGridViewAdapter(mContext, moduleItem);
		gdView.setAdapter(adapter);
		// The grid is full width and DeviceUtil-independent yqtuiApplication.dip2px(60) tall,
		// whatever the item count.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, yqtuiApplication.dip2px(60));
		gdView.setLayoutParams(lp);
	}
	
	public void notifyDataSetChanged() {
		// Throws a NullPointerException if initView has not yet created the adapter.
		adapter.notifyDataSetChanged();
	}
	
	
}
