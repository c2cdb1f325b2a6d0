/*
 * Shows the user's tasks in a pull-to-refresh list. The first page comes from an async task, and
 * later pages are keyed by the last item's sort index. One listener handles first-page results and
 * replaces the contents of the shared lAllTask; the other handles load-more results and appends to
 * it. Both stop the list's indicators. Result code 1 means success and 99 selects the offline or
 * no-network views. A broadcast receiver, registered in onCreate and unregistered in onDestroy,
 * patches one item's reward status by task id and refreshes the adapter.
 */
package com.oblevik.yqtui.my.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.base.BaseActivity;
import com.oblevik.yqtui.my.interfaces.INotifyMyTask;
import com.oblevik.yqtui.my.task.LoadMyTaskListAsyncTask;
import com.oblevik.yqtui.task.adapter.TaskTopicListAdapter;
import com.oblevik.yqtui.task.bean.TaskListTaskItemDataStruct;
import com.oblevik.yqtui.ui.ProgressView;
import com.oblevik.yqtui.ui.XListView;

import java.util.List;

/**
 * 我的任务
 */
public class MyTaskActivity extends BaseActivity {
	private Context mContext;

	/** 加载异常view */
	private ProgressView pgLoading;
	private RelativeLayout relContainer;
	private LinearLayout linearOffline;
	private XListView lvContent;
	/**
	 * Stops list gestures from starting overlapping requests. It is set when a request starts and
	 * cleared by either listener.
	 */
	private Boolean bLoading = false;
	private TaskTopicListAdapter taskAdapter;
	
	@Override
	public void onCreate(Bundle savedInstancedState) {
		super.onCreate(savedInstancedState);
		setContentView(R.layout.my_task_activity);
		mContext = this;
		// Views must be bound before loadData, because the result listeners write to pgLoading and
		// lvContent.
		initView();
		initReceiver();
		loadData();
	}

	private void initView() {
		initTitle();
		initContent();
	}

	private void initTitle() {
		setTitle(getString(R.string.my_task_title));
	}

	private void initContent() {
		pgLoading = (ProgressView)findViewById(R.id.my_task_activity_progress);
		pgLoading.setOnLoadProgressListener(new ProgressView.OnLoadProgressListener() {

			@Override
			public void onRetry() {
				loadData();
			}

		});

		lvContent = (XListView)findViewById(R.id.my_task_activity_content);
		relContainer = (RelativeLayout)findViewById(R.id.my_task_activity_content_container);
		
		linearOffline = (LinearLayout)findViewById(R.id.app_offline_view_content);
		linearOffline.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				loadData();
			}});
	}
	
	
	private void showOfflineView() {
		linearOffline.setVisibility(View.VISIBLE);
		lvContent.setPullLoadEnable(false);
	}
	
	private void hideOfflineView() {
		linearOffline.setVisibility(View.GONE);
	}


	private void loadData() {
		// A first-page request passes 1 with sort index 0, while loadMoreData passes 2 with the
		// last item's sort index.
		LoadMyTaskListAsyncTask loadTask = new LoadMyTaskListAsyncTask(loadListener,1,0);
		loadTask.execute();
		bLoading = true;
	}
	
	private void loadMoreData() {
		int iSort = 0;
		
		// The continuation key is the last loaded item's sort index. For example, if the last item
		// has iSortIndex 37, the request is (2, 37).
		if (lAllTask!=null) {
			iSort = lAllTask.get(lAllTask.size() - 1).iSortIndex;
		}
		
		LoadMyTaskListAsyncTask loadTask = new LoadMyTaskListAsyncTask(loadMoreListener,2,iSort);
		loadTask.execute();
	}
	
	/** 列表加载监听 */
	private INotifyMyTask loadListener = new INotifyMyTask() {

		@Override
		public void notifyChange(int resultCode, String strErrMsg,
				List<TaskListTaskItemDataStruct> lTask) {
			bLoading = false;
			// On code 99 with nothing loaded, the full no-network state is shown. With data
			// already loaded, the list stays and the offline bar appears. Any other failure code
			// shows the load error.
			if (resultCode == 1) {
				initTaskList(lTask);
				resetXList(lvContent, true);
				
				hideOfflineView();
			} else if(resultCode == 99){
				if (lAllTask == null ||
						lAllTask.size() == 0) {
					pgLoading.setNoNetwork();
				}else {
					showOfflineView();
				}

				resetXList(lvContent, false);
			} else {
				pgLoading.loadError();
				resetXList(lvContent, false);
			}
		}

	};
	
	/** 更多加载监听 */
	private INotifyMyTask loadMoreListener = new INotifyMyTask(){

		@Override
		public void notifyChange(int resultCode, String strErrMsg,
				List<TaskListTaskItemDataStruct> lTask) {
			bLoading = false;
			if (resultCode == 1) {
				updateListView(lTask);	
				
			} else if(resultCode == 99){
				// Failures other than 99 leave the list as it is; only the footer indicator is
				// stopped below.
				showOfflineView();
			} 

			resetXList(lvContent, false);
		} 
		
	};
	
	/**
	 * This is the same list instance the adapter holds. It must be changed in place, not
	 * reassigned, for notifyDataSetChanged to show the changes.
	 */
	private List<TaskListTaskItemDataStruct> lAllTask;
	private void initTaskList(List<TaskListTaskItemDataStruct> lTask){		
		// An empty or null first page shows the no-data state and leaves any already loaded items
		// untouched.
		if (lTask == null || lTask.size() == 0) {
			pgLoading.setNoData();
			return ;
		}
		
		pgLoading.loadSuccess();
		pgLoading.setVisibility(View.GONE);

 		// The adapter and the refresh/load-more listener are created once, on the first successful
 		// load. Later refreshes reuse them.
 		if(lAllTask == null){
			lAllTask = lTask;
			taskAdapter = new TaskTopicListAdapter(mContext, lAllTask, 2, "" ,"" ,false);
			lvContent.setAdapter(taskAdapter);	
			lvContent.setVisibility(View.VISIBLE);
			relContainer.setVisibility(View.VISIBLE);
			lvContent.setPullRefreshEnable(true);
			lvContent.setXListViewListener(new XListView.IXListViewListener() {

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
						loadMoreData();
					}
				}

			});
			
			// A page of fewer than 10 items is taken as the last one. For example, 7 items turns
			// off pull-to-load.
			if (lAllTask.size() < 10) {
				lvContent.setPullLoadEnable(false);
				lvContent.setNoMoreData(true);
			} else {
				lvContent.setPullLoadEnable(true);
			}
			
		} else{
			if (lTask.size() < 10) {
				lvContent.setPullLoadEnable(false);
				lvContent.setNoMoreData(true);
			} else {
				lvContent.setPullLoadEnable(true);
			}
			// Cleared and refilled in place so the adapter keeps seeing the same list object.
			lAllTask.clear();
			lAllTask.addAll(lTask);	
			
			taskAdapter.notifyDataSetChanged();
		}
	}

	private void updateListView(
			List<TaskListTaskItemDataStruct> lTask) {
		// Appends a further page; the same 10-item threshold decides whether more pages may be
		// requested.
		lAllTask.addAll(lTask);
		
	    if (lTask.size() < 10) {
	    	lvContent.setPullLoadEnable(false);
	    	lvContent.setNoMoreData(false);
	    } else {
	    	lvContent.setPullLoadEnable(true);
	    }
	    
		taskAdapter.notifyDataSetChanged();
	}

	/**
	 * Stops both indicators, whichever one was running.
	 */
	private void resetXList(XListView mListView, Boolean bUpdateTime) {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}
	

	private ReceiveBroadCast receiveBroadCast;
	
	private void initReceiver() {
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dstore.task.state.update");
		registerReceiver(receiveBroadCast, filter);
	}

	/** 广播接收 */
	public class ReceiveBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.dstore.task.state.update")) {
				updateTaskState(intent);
			}
		}		
	}
	
	private void updateTaskState(Intent intent){
		// Missing extras default to -1. Only the first item with a matching id is updated, and the
		// adapter is refreshed only when a match was found.
		int iTaskId = intent.getIntExtra("task_id", -1);
		int iStatus = intent.getIntExtra("status", -1);
		Boolean bUpdate = false;
		
		if (lAllTask != null) {
			for (int i = 0; i < lAllTask.size(); i++) {
				TaskListTaskItemDataStruct taskItem = lAllTask.get(i);
				
				if (taskItem.iTaskId == iTaskId) {
					taskItem.iRewardStatus = iStatus;
					bUpdate = true;
					break;
				}
			}
			
			if (bUpdate) {
				taskAdapter.notifyDataSetChanged();
			}
		}
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters only if initReceiver ran and created the receiver.
		if (receiveBroadCast != null) {
			unregisterReceiver(receiveBroadCast);
		}
	}
	
}
