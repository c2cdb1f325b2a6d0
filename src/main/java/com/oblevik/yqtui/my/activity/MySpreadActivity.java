/*
 * Shows the user's promotion list in an XListView with pull-to-refresh and paged load-more, and
 * opens a detail screen for the tapped item. loadData requests the first page with arguments 1 and
 * 0. loadMoreData requests the next page with 2 and the last item's sort index. Refresh and
 * load-more are skipped while bLoading is set, and each listener clears it when its task reports
 * back. Result code 1 means success and 99 means no network. The first page fills the list through
 * initListView, later pages append through updateListView, and a page of fewer than 10 items turns
 * load-more off.
 */
package com.oblevik.yqtui.my.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.base.BaseActivity;
import com.oblevik.yqtui.my.adapter.MySpreadListAdapter;
import com.oblevik.yqtui.my.interfaces.INotifyMySpread;
import com.oblevik.yqtui.my.task.LoadMySpreadListAsyncTask;
import com.oblevik.yqtui.spread.activity.SpreadAuthLogActivity;
import com.oblevik.yqtui.spread.bean.SpreadListItemDataStruct;
import com.oblevik.yqtui.ui.ProgressView;
import com.oblevik.yqtui.ui.XListView;

import java.util.List;

/*
 * 我的推广
 */
public class MySpreadActivity extends BaseActivity {
	private Context mContext;
	private XListView lvContent;
	/**
	 * Set when a task starts and cleared in both result listeners; the pull gestures check it, but
	 * the retry and offline-tap paths do not.
	 */
	private Boolean bLoading = false;
	private RelativeLayout relContainer;
	private MySpreadListAdapter spreadAdapter;
	private List<SpreadListItemDataStruct> lSpreadData;
	
	private ProgressView pgLoading;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.my_spread_activity);
		mContext = this;
		
		this.initView();
		this.loadData();
	}
	
	//初始化視圖
	private void initView() {
		this.setTitle("我的推广");
		lvContent = (XListView)this.findViewById(R.id.my_spread_activity_content);
		
		pgLoading = (ProgressView)findViewById(R.id.my_spread_activity_progress);
		// Retrying from the full-screen progress view always reloads the first page.
		pgLoading.setOnLoadProgressListener(new ProgressView.OnLoadProgressListener(){
			@Override
			public void onRetry() {
				loadData();
			}
		});
		
		relContainer = (RelativeLayout)findViewById(R.id.my_spread_activity_content_container);
		
		linearOffline = (LinearLayout)findViewById(R.id.app_offline_view_content);
		linearOffline.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				loadData();
			}
		});
	}
	
	private LinearLayout linearOffline;
	// 显示离线视图
	private void showOfflineView() {
		linearOffline.setVisibility(View.VISIBLE);
		// Load-more is turned off while offline so the list cannot page until a reload succeeds.
		if (lvContent != null)
			lvContent.setPullLoadEnable(false);
	}

	// 隐藏离线视图
	private void hideOfflineView() {
		linearOffline.setVisibility(View.GONE);
	}
	
	// 加载数据
	private void loadData() {
		LoadMySpreadListAsyncTask loadSpread = new LoadMySpreadListAsyncTask(loadListener, 1, 0);
		loadSpread.execute();
		bLoading = true;
	}
	
	// 加载更多数据
	private void loadMoreData() {
		// With no items yet, 0 is sent as the paging cursor.
		int iMaxId = 0;

		if (lSpreadData != null && lSpreadData.size() != 0) {
			SpreadListItemDataStruct mData = lSpreadData.get(lSpreadData.size() - 1);
			// The last item's iSortIndex marks where the next page should start.
			iMaxId = mData.iSortIndex;
		}
		LoadMySpreadListAsyncTask loadTask = new LoadMySpreadListAsyncTask(
				loadMoreListener, 2, iMaxId);
		loadTask.execute();
		bLoading = true;
	}
	
	// 初始化列表
	private void initListView(List<SpreadListItemDataStruct> lData) {
		// The first successful load builds the adapter and attaches the listeners, which happens
		// only once. If that first result is empty, the no-data state is shown and the method
		// returns before the paging check, leaving lSpreadData null. Later refreshes reuse the
		// adapter and replace its contents in place.
		if (spreadAdapter == null) {
			if (lData == null || lData.size() == 0) {
				pgLoading.setNoData(); // 无数据
				return;
			}
			// lSpreadData refers to the list the task returned; the adapter shares it, so the
			// later clear/addAll calls are visible after notifyDataSetChanged.
			lSpreadData = lData;
			spreadAdapter = new MySpreadListAdapter(mContext, lSpreadData);
			lvContent.setAdapter(spreadAdapter);
			lvContent.setVisibility(View.VISIBLE);
			relContainer.setVisibility(View.VISIBLE);
			
			lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// 列表头占一行，位置减一
					SpreadListItemDataStruct mItem = lSpreadData.get(position - 1);
					startSpreadDetailActivity(mItem.iSpreadId);
				}
			});
			
			lvContent.setXListViewListener(new XListView.IXListViewListener() {
				@Override
				public void onRefresh() {
					if (!bLoading)
						loadData();
				}

				@Override
				public void onLoadMore() {
					if (!bLoading)
						loadMoreData();
				}
			});
		} else {
			lSpreadData.clear();
			lSpreadData.addAll(lData);
			spreadAdapter.notifyDataSetChanged();
		}
        // The page size is taken as 10: a page of 9 items ends paging, while a page of 10 allows
        // another load-more.
        if (lData.size() < 10) {
            lvContent.setPullLoadEnable(false);
            lvContent.setNoMoreData(true);
        } else {
            lvContent.setPullLoadEnable(true);
        }
	}
	
	// 更新列表
	private void updateListView(List<SpreadListItemDataStruct> lData) {

		// Appends only after the first load has created the shared list.
		if (lSpreadData != null) {
			lSpreadData.addAll(lData);
			spreadAdapter.notifyDataSetChanged();
		}

			// Same 10-item threshold as initListView, applied to the appended page.
			if (lData != null && lData.size() >= 10) {
				lvContent.setPullLoadEnable(true);
			} else {
				lvContent.setPullLoadEnable(false);
				lvContent.setNoMoreData(false);
			}
	}
	
	//重置XList
	private void resetXList(XListView mListView, Boolean bUpdateTime) {
		// Stops both the refresh and the load-more indicators, since the caller does not track
		// which of them was active.
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}
	
	//加载完成数据
	private INotifyMySpread loadListener = new INotifyMySpread(){
		@Override
		public void notifyChange(int resultCode, String strErrMsg,
				List<SpreadListItemDataStruct> lTaskList) {
			bLoading = false;
			if (resultCode == 1) {
				pgLoading.loadSuccess();
				initListView(lTaskList);
				resetXList(lvContent, true);
				hideOfflineView();
			} else if (resultCode == 99) {
				if (lSpreadData == null || lSpreadData.size() == 0)
					pgLoading.setNoNetwork();
				else
					showOfflineView();

				resetXList(lvContent, false);
			} else {
				pgLoading.loadError();
				resetXList(lvContent, false);
				hideOfflineView();
			}
		}
	};
	
	//加载更多数据结果
	private INotifyMySpread loadMoreListener = new INotifyMySpread(){
		@Override
		public void notifyChange(int resultCode, String strErrMsg,
				List<SpreadListItemDataStruct> lData) {
			bLoading = false;
			// Success appends the page and 99 shows the offline banner; other codes only stop the
			// indicators, leaving the list unchanged.
			if (resultCode == 1) {
                if (lData != null) {
                    updateListView(lData);
                }
			} else if (resultCode == 99) {
				showOfflineView();
			}
			resetXList(lvContent, false);
		}
	};
	
	//开启查看推广界面
	private void startSpreadDetailActivity(int iSpreadId) {
		Intent intent = new Intent();
		intent.setClass(mContext, SpreadAuthLogActivity.class);
		// The detail screen receives the item's id under the "spread_id" extra.
		intent.putExtra("spread_id", iSpreadId);
		startActivity(intent);
	}
}
