/*
 * Shows the tasks of one topic in a paged pull-to-refresh list. The topic id is parsed from the
 * "topic" extra, and if that fails a toast is shown and no views are set up. loadData fetches the
 * first page and its listener replaces lTaskData. loadMore fetches after the last item's sort
 * index and its listener appends. bLoading keeps the list's refresh and load-more callbacks from
 * overlapping. Without network and with items already listed, an offline footer appears, and
 * tapping it loads more.
 */
package com.oblevik.yqtui.task.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.base.BaseActivity;
import com.oblevik.yqtui.global.bean.GlobalListModuleItemDataStruct;
import com.oblevik.yqtui.task.adapter.TaskTopicListAdapter;
import com.oblevik.yqtui.task.bean.TaskListTaskItemDataStruct;
import com.oblevik.yqtui.task.bean.TaskTopicDetailDataStruct;
import com.oblevik.yqtui.task.interfaces.INotifyTaskTopicList;
import com.oblevik.yqtui.task.task.LoadTaskTopicDetailAsyncTask;
import com.oblevik.yqtui.ui.ProgressView;
import com.oblevik.yqtui.ui.XListView;

import java.util.ArrayList;
import java.util.List;

public class TaskListActivity extends BaseActivity {
	private Context mContext;

	private TaskTopicListAdapter topicAdapter;

	private GlobalListModuleItemDataStruct topicData;
	private int iTopicId;
	/**
	 * Shared with the adapter, so it is mutated in place and followed by notifyDataSetChanged.
	 */
	private List<TaskListTaskItemDataStruct> lTaskData;

	private XListView lTaskList;
	private ProgressView pgLoading;
	private RelativeLayout relContainer;

	// 底部模块
	private LinearLayout linearOffline;

	/**
	 * Set by the list callbacks before a request and cleared by both listeners on any result.
	 */
	private Boolean bLoading = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_list_activity);
		mContext = this;

		topicData = (GlobalListModuleItemDataStruct) getIntent()
				.getSerializableExtra("topic");

		try {
			// A null topic or a non-numeric strBoothDetail lands in the catch, so neither views
			// nor data are set up.
			iTopicId = Integer.parseInt(topicData.strBoothDetail);
			lTaskData = new ArrayList<TaskListTaskItemDataStruct>();
			initView();
			// 加载数据
			loadData();
		} catch (Exception e) {
			// 数据有误
			Toast.makeText(mContext, "类型有误", Toast.LENGTH_SHORT).show();
		}
	}

	private void initView() {
		initTitle();
		initContent();
	}

	private void initTitle() {
		this.setTitle(topicData.strBoothName);
	}

	private void initContent() {
		lTaskList = (XListView) findViewById(R.id.app_list_content);
		pgLoading = (ProgressView) findViewById(R.id.app_list_progress);
		pgLoading.setOnLoadProgressListener(new ProgressView.OnLoadProgressListener() {

			@Override
			public void onRetry() {
				loadData();
			}
		});
		relContainer = (RelativeLayout) findViewById(R.id.app_list_content_container);
		linearOffline = (LinearLayout) findViewById(R.id.app_offline_view_content);
		linearOffline.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				loadMore();
			}
		});
	}

	private void showOfflineView() {
		linearOffline.setVisibility(View.VISIBLE);
		if (lTaskList != null) {
			// Pull-load is disabled while offline, leaving the footer as the way to load more.
			lTaskList.setPullLoadEnable(false);
		}
	}

	private void hideOfflineView() {
		linearOffline.setVisibility(View.GONE);
	}

	// 请求数据
	private void loadData() {
		LoadTaskTopicDetailAsyncTask appList = new LoadTaskTopicDetailAsyncTask(
				loadListener, iTopicId, 0, 1);
		appList.execute();
	}

	private INotifyTaskTopicList loadListener = new INotifyTaskTopicList() {

		@Override
		public void notifyChange(int resultCode, String strErrMsg,
				TaskTopicDetailDataStruct topicData) {
			bLoading = false;
			if (resultCode == 1) {
				pgLoading.loadSuccess();
				resetXList(lTaskList, true);
				renderListView(topicData);
				hideOfflineView();
			} else if (resultCode == 99) {
				// With nothing listed yet the full-screen no-network state is shown; with items
				// already listed only the footer appears.
				if (lTaskData == null || lTaskData.size() == 0) {
					pgLoading.setNoNetwork();
				} else {
					// 显示offline模块
					showOfflineView();
				}
				resetXList(lTaskList, false);
			} else {
				pgLoading.loadError();
				// 隐藏offline模块
				hideOfflineView();
				resetXList(lTaskList, false);
			}
		}
	};

	// 加载更多数据
	private void loadMore() {
		int iMaxSort = 0;
		if (lTaskData != null && lTaskData.size() > 0) {
			// The next page starts from the last item's sort index, e.g. 120 if the last loaded
			// task has iSortIndex 120.
			iMaxSort = lTaskData.get(lTaskData.size() - 1).iSortIndex;
		}
		LoadTaskTopicDetailAsyncTask appList = new LoadTaskTopicDetailAsyncTask(
				loadMoreListener, iTopicId, iMaxSort, 2);
		appList.execute();
	}

	private INotifyTaskTopicList loadMoreListener = new INotifyTaskTopicList() {

		@Override
		public void notifyChange(int resultCode, String strErrMsg,
				TaskTopicDetailDataStruct topicList) {
			bLoading = false;
			// The loading indicators stop on every result; errors other than 99 change nothing
			// else.
			resetXList(lTaskList, false);
			if (resultCode == 1) {
				loadMoreList(topicList);
			} else if (resultCode == 99) {
				showOfflineView();
			}
		}
	};

	private void renderListView(TaskTopicDetailDataStruct topicData) {
		// The first success creates the adapter and installs the refresh/load-more listener; later
		// refreshes replace the list contents in place.
		if (topicAdapter == null) {
			lTaskData.addAll(topicData.taskList);
			topicAdapter = new TaskTopicListAdapter(mContext, lTaskData, 1,
					topicData.strTopicThumb, topicData.strTopicDesc, true);
			lTaskList.setAdapter(topicAdapter);

			pgLoading.setVisibility(View.GONE);
			relContainer.setVisibility(View.VISIBLE);
			lTaskList.setVisibility(View.VISIBLE);
			lTaskList.setPullRefreshEnable(true);
			lTaskList.setXListViewListener(new XListView.IXListViewListener() {

				@Override
				public void onRefresh() {
					if (!bLoading) {
						bLoading = true;
						loadData();
					}
				}

				@Override
				public void onLoadMore() {
					if (!bLoading) {
						bLoading = true;
						loadMore();
					}
				}
			});
		} else {
			lTaskData.clear();
			lTaskData.addAll(topicData.taskList);
			topicAdapter.notifyDataSetChanged();
		}

		// A page of fewer than 10 tasks counts as the last one, e.g. 7 tasks disables pull-load
		// and marks no more data.
		if (topicData.taskList.size() < 10) {
			lTaskList.setPullLoadEnable(false);
			lTaskList.setNoMoreData(true);
		} else {
			lTaskList.setPullLoadEnable(true);
		}
	}

	// load more数据回来更新界面
	private void loadMoreList(TaskTopicDetailDataStruct topicData) {
		lTaskData.addAll(topicData.taskList);
		topicAdapter.notifyDataSetChanged();

		if (topicData.taskList.size() < 10) {
			lTaskList.setPullLoadEnable(false);
			// A short appended page likewise disables further pull-loading.
			lTaskList.setNoMoreData(false);
		} else {
			lTaskList.setPullLoadEnable(true);
		}
	}

	/**
	 * Ends both the refresh and load-more indicators.
	 */
	private void resetXList(XListView mListView, Boolean bUpdateTime) {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}
}
