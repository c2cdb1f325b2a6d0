/*
 * Shows a paged task list in an XListView, loading the first page when the view is created and
 * later pages on pull-up, and keeps each item's reward status in step with a broadcast. Each load
 * runs a LoadTaskListAsyncTask whose result comes back to one of two listeners: loadTaskListener
 * replaces the contents of the shared taskListData, and loadMoreListener appends to it. The
 * adapter is built once around taskListData, so later loads change that same object and then call
 * notifyDataSetChanged. bLoading is set when a load starts and cleared when its listener runs, and
 * the pull gestures start no new load while it is true.
 */
package com.oblevik.yqtui.task.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.global.fragment.TemplateFragment;
import com.oblevik.yqtui.task.adapter.MainTaskListAdapter;
import com.oblevik.yqtui.task.bean.TaskListDataStruct;
import com.oblevik.yqtui.task.bean.TaskListTaskItemDataStruct;
import com.oblevik.yqtui.task.interfaces.INotifyTaskList;
import com.oblevik.yqtui.task.task.LoadTaskListAsyncTask;
import com.oblevik.yqtui.ui.ProgressView;
import com.oblevik.yqtui.ui.XListView;

public class TaskMainFragment extends TemplateFragment{
	
	private Context mContext;
	private View rootView;
	private XListView listContent;
	private ProgressView pgLoading;
	/**
	 * Null until the first successful non-empty load; from then on, the same object the adapter
	 * was built with.
	 */
	private TaskListDataStruct taskListData;
	private MainTaskListAdapter taskAdapter;
	/**
	 * True from the start of a load until its listener runs; the XListView refresh and load-more
	 * callbacks check it.
	 */
	private Boolean bLoading = false;
	private RelativeLayout relContainer;
	private LinearLayout linearOffline;
	private ReceiveBroadCast receiveBroadCast;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.main_task_fragment, null);
		mContext = getActivity();
		initView();
		// Registered on the Activity context and unregistered in onDestroy; views are bound first
		// because the receiver updates the adapter.
		initReceiver();
		loadTaskData();
		return rootView;
	}
	
	@Override
	public void initFragment() {}
	
	private void initReceiver(){
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter itFilter = new IntentFilter();
		// Must match the action checked in ReceiveBroadCast.onReceive.
		itFilter.addAction("com.dstore.task.state.update");
		mContext.registerReceiver(receiveBroadCast, itFilter);
	}
	
	private void initView() {
		listContent = (XListView)rootView.findViewById(R.id.main_task_fragment_list_content);
		pgLoading = (ProgressView)rootView.findViewById(R.id.main_task_fragment_list_loading);
		pgLoading.setOnLoadProgressListener(new ProgressView.OnLoadProgressListener() {
			@Override
			public void onRetry() {
				// A retry always reloads from the first page.
				loadTaskData();
			}
		});
		relContainer = (RelativeLayout)rootView.findViewById(R.id.main_task_fragment_list_content_container);
		linearOffline = (LinearLayout)rootView.findViewById(R.id.app_offline_view_content);
		linearOffline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the offline bar reloads from the first page rather than continuing
				// paging.
				loadTaskData();
			}
		});
	}

	private INotifyTaskList loadTaskListener = new INotifyTaskList() {
		@Override
		public void notifyChange(int resultCode, String strErrMsg, TaskListDataStruct taskList) {
			bLoading = false;
			if(resultCode == 1) {
				if(taskList.isNull()) {
					pgLoading.setNoData();
				} else {
					pgLoading.loadSuccess();
					listContent.setVisibility(View.VISIBLE);
					relContainer.setVisibility(View.VISIBLE);
					// On a refresh, the new rows are copied into the object the adapter already
					// holds; assigning taskList to the field instead would leave the adapter
					// showing the old list.
					if(taskListData != null) {
						taskListData.clear();
						taskListData.setData(taskList);
						initListView(taskListData,true);
					} else {
						initListView(taskList,true);
					}
				}
				hideOfflineView();
				resetXList(listContent,true);
			} else if(resultCode == 99) {
				// With rows already on screen, a network failure keeps them visible under the
				// offline bar; with none, the progress view shows the no-network state.
				if(taskListData != null && taskListData.getSize() != 0) {
					relContainer.setVisibility(View.VISIBLE);
					showOfflineView();
				} else {
					pgLoading.setNoNetwork();
				}
				resetXList(listContent,false);
			} else {
				hideOfflineView();
				pgLoading.loadError();
				resetXList(listContent,false);
			}
		}
	};
	
	private INotifyTaskList loadMoreListener = new INotifyTaskList() {
		@Override
		public void notifyChange(int resultCode, String strErrMsg,
				TaskListDataStruct taskList) {
			bLoading = false;
			if(resultCode == 1) {
				// An empty page changes nothing except resetting the list's indicators below.
				if(!taskList.isNull()) {
					if(taskListData != null) {
						// Appends to the list the adapter shows, so the new rows appear after
						// notifyDataSetChanged.
						taskListData.addData(taskList);
					}
					// The adapter already exists here, so this only notifies it, but the page-size
					// check uses the new page alone: a page of 7 rows turns pull-load off.
					initListView(taskList,false);
				} 
			} else if(resultCode == 99) {
				if(taskListData != null && taskListData.getSize() != 0) {
					// Showing the offline bar also turns pull-load off, so paging stops until a
					// reload succeeds.
					showOfflineView();
				} else {
					pgLoading.setNoNetwork();
				}
			}
			resetXList(listContent,false);
		}
	};
	
	private void showOfflineView() {
		linearOffline.setVisibility(View.VISIBLE);
		if(listContent != null) {
			listContent.setPullLoadEnable(false);
		}
	}
	
	private void hideOfflineView() {
		linearOffline.setVisibility(View.GONE);
	}
	
	private void loadTaskData() {
		// Type 1 with sort 0 asks the server for the first page.
		LoadTaskListAsyncTask loadTask = new LoadTaskListAsyncTask(loadTaskListener,1, 0);
		loadTask.execute();
		bLoading = true;
	}
	
	private void loadMoreData() {
		// Type 2 asks for the next page, using the sort value from the loaded data as the paging
		// cursor.
		LoadTaskListAsyncTask loadTask = new LoadTaskListAsyncTask(loadMoreListener,2,taskListData.getTaskSort());
		loadTask.execute();
		bLoading = true;
	}
	
	private void initListView(TaskListDataStruct taskList,Boolean bFirst) {
		// First call only: stores the list, builds the adapter and attaches the pull listeners;
		// later calls just refresh the adapter.
		if(taskAdapter == null) {
			taskListData =  taskList ;
			taskAdapter = new MainTaskListAdapter(mContext, taskListData);
			listContent.setAdapter(taskAdapter);
			listContent.setPullRefreshEnable(true);
			listContent.setXListViewListener(new XListView.IXListViewListener() {
				@Override
				public void onRefresh() {
					if(!bLoading) {
						loadTaskData();
					}
				}
				
				@Override
				public void onLoadMore() {
					if(!bLoading) {
						loadMoreData();
					}
				}
			});
		} else {
			taskAdapter.notifyDataSetChanged();
		}
		// Pages are requested with length 10, so fewer than 10 rows means the last page;
		// setNoMoreData gets bFirst, true for a first-page load and false for a later page.
		if(taskList.getSize() < 10){
			listContent.setPullLoadEnable(false);
			listContent.setNoMoreData(bFirst);
		} else {
			listContent.setPullLoadEnable(true);
		}
	}
	
	/**
	 * stop refresh and load
	 */
	private void resetXList(XListView mListView,Boolean bUpdateTime) {
		// Both indicators are stopped whatever kind of load finished, so a refresh or load-more
		// gesture never stays spinning.
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}
	
	private void updateTaskStatus(Intent intent){
		// Missing extras give -1, which makes the method return without changing anything.
		int iTaskId = intent.getIntExtra("task_id", -1);
		int iStatus = intent.getIntExtra("status", -1);
		if(iTaskId == -1 || iStatus == -1 || taskListData == null){return;}
		// Linear search for the first item with the matching id; only that item's reward status
		// changes.
		for(int i=0;i<taskListData.lTaskItems.size();i++){
			TaskListTaskItemDataStruct taskItem = taskListData.lTaskItems.get(i);
			if(taskItem.iTaskId == iTaskId){
				taskItem.iRewardStatus = iStatus;
				taskListData.lTaskItems.set(i, taskItem);
				break;
			}
		}
		// taskAdapter is not null here, because initListView sets taskListData and creates the
		// adapter in the same step.
		taskAdapter.notifyDataSetChanged();
	}
	
	public class ReceiveBroadCast extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.dstore.task.state.update")){
				updateTaskStatus(intent);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(receiveBroadCast != null) {
			// Pairs with the registration in initReceiver; receiveBroadCast is only null if
			// onCreateView never ran.
			mContext.unregisterReceiver(receiveBroadCast);
		}
	}
	
}
