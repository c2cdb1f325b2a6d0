/*
 * Shows one task's audit log. The screen reads task_id from the intent, loads the task through
 * TaskAuthLogAsyncTask and renders its title, type, expiry time and message list. It then shows a
 * single action button whose label and click action depend on the task status and the reClick
 * flag. The button can open TaskDetailActivity, reopen the task, or claim gold. Claiming gold
 * broadcasts a status-update action that this activity also listens for, so the screen updates
 * through its own receiver and then reloads. taskData is set only by a successful load, and both
 * the click handler and updateStatus read it.
 */
package com.oblevik.yqtui.task.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.base.BaseActivity;
import com.oblevik.yqtui.my.adapter.MyAuthInfoAdapter;
import com.oblevik.yqtui.task.bean.TaskAuthDataStruct;
import com.oblevik.yqtui.task.interfaces.INotifyTaskApply;
import com.oblevik.yqtui.task.interfaces.INotifyTaskAuthDetail;
import com.oblevik.yqtui.task.interfaces.INotifyTaskEvent;
import com.oblevik.yqtui.task.task.ReopenTaskAsyncTask;
import com.oblevik.yqtui.task.task.TaskAuthLogAsyncTask;
import com.oblevik.yqtui.task.task.TaskGetGoldAsyncTask;
import com.oblevik.yqtui.ui.CustomProgressDialog;
import com.oblevik.yqtui.ui.ProgressView;
import com.oblevik.yqtui.ui.WrapContentListView;

public class TaskAuthLogActivity extends BaseActivity{
	
	private Context mContext;
	private TaskAuthDataStruct taskData;
	private LinearLayout linearContent;
	private LinearLayout linearTitleContent;
	private TextView tvTitle;
	private TextView tvSubTitle;
	private TextView tvType;
	private TextView tvExpressTime;
	private WrapContentListView lvContent;
	private LinearLayout linearStateContent;
	private TextView tvState;
	
	private int iTaskId;
	private ProgressView pgLoading;
	private ReceiveBroadCast receiveBroadCast;
	private CustomProgressDialog pgDialog;
	
	/**
	 * Blocks a second gold request while one is in flight; goldListener clears it on any result.
	 */
	private Boolean bAwardStatus = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_auth_log_activity);
		mContext = this;
		
		// Defaults to 0 when the intent carries no task_id.
		iTaskId = getIntent().getIntExtra("task_id", 0);
		
		initView();
		loadData();
		// The receiver registered here is unregistered in onDestroy.
		initReceiver();
	}
	
	/**
	 * 初始化界面
	 */
	private void initView(){
		setTitle("任务详情");
		
		linearContent = (LinearLayout) findViewById(R.id.task_auth_log_activity_detail_content);
	    
		linearTitleContent = (LinearLayout) findViewById(R.id.task_auth_log_activity_title_content);
		tvTitle = (TextView) findViewById(R.id.task_auth_log_activity_title_content_title);
		linearTitleContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startTaskDetailActivity();
			}
		});
		tvSubTitle = (TextView) findViewById(R.id.task_auth_log_activity_detail_subtitle);
		tvType = (TextView) findViewById(R.id.task_auth_log_activity_detail_type);
		tvExpressTime = (TextView) findViewById(R.id.task_auth_log_activity_detail_express_time);
		lvContent = (WrapContentListView) findViewById(R.id.task_auth_log_activity_log_content);
		
		linearStateContent = (LinearLayout) findViewById(R.id.task_auth_log_activity_log_state_content);
		tvState = (TextView) findViewById(R.id.task_auth_log_activity_log_state);
		tvState.setOnClickListener(onClickStatus);
		
		pgLoading = (ProgressView) findViewById(R.id.task_auth_log_activity_progress);
	}
	
	private void loadData(){
		TaskAuthLogAsyncTask loadTask = new TaskAuthLogAsyncTask(loadListener, iTaskId);
		loadTask.execute();
	}
	
	private INotifyTaskAuthDetail loadListener = new INotifyTaskAuthDetail() {
		@Override
		public void notifyChange(int resultCode, String strErrMsg,TaskAuthDataStruct taskData) {
			// Code 1 renders the task, 99 shows the no-network state, and any other code shows a
			// load error. taskData is left unchanged on failure.
			if (resultCode == 1){
			    renderTaskDetail(taskData);
			}
			else{
				if (resultCode == 99){
					pgLoading.setNoNetwork();
				}
				else{
					pgLoading.loadError();
				}
			}
		}
	};
	
	/**
	 * 渲染任务数据
	 */
	private void renderTaskDetail(TaskAuthDataStruct taskData){
		this.taskData = taskData;
		
		pgLoading.loadSuccess();
		pgLoading.setVisibility(View.GONE);
		linearContent.setVisibility(View.VISIBLE);
		
		tvTitle.setText(taskData.taskDetail.getTaskName());
		tvSubTitle.setText(taskData.taskDetail.getTaskSubTitle());
		// Task type 1 is shown as Android and every other value as WeChat.
		tvType.setText((taskData.taskDetail.getTaskType() == 1 ? "安卓": "微信"));
		tvExpressTime.setText(taskData.taskDetail.getTaskExpireTime());
		
		MyAuthInfoAdapter adapter = new MyAuthInfoAdapter(mContext, taskData.lMessage);
		lvContent.setAdapter(adapter);
		lvContent.setVisibility(View.VISIBLE);
		
		// Runs after this.taskData is assigned, because updateStatus reads the field rather than
		// the parameter.
		updateStatus();
	}
	
	private void showDialog(){
		pgDialog = new CustomProgressDialog(mContext, "正在申请...");
		pgDialog.show();
	}
	
	/**
	 * 重新开放
	 */
	private void sendReopenSpread(){
		showDialog();
		// The reopen request is keyed by the task's auth id, not by iTaskId.
		ReopenTaskAsyncTask openSpread = new ReopenTaskAsyncTask(openListener, taskData.taskDetail.getTaskAuthId());
		openSpread.execute();
	}
	
	/**
	 * 领取金币
	 */
	private void sendApplyGold(){
		// The flag is set before the request starts, so a repeated tap on "领金币" does nothing until
		// goldListener resets it.
		if (!bAwardStatus){
			bAwardStatus = true;
			TaskGetGoldAsyncTask taskApply = new TaskGetGoldAsyncTask(goldListener, iTaskId);
			taskApply.execute();
			showDialog();
		}
	}
	
	/**
	 * 重新开放监听器
	 */
	private INotifyTaskEvent openListener = new INotifyTaskEvent() {
		@Override
		public void notifyChange(int resultCode, String strErrMsg, int iTaskStatus) {
			pgDialog.dismiss();
			if (resultCode == 1){
				// reClick 2 makes the status-2 button read "立即申请", and a click then opens the
				// detail screen instead of reopening the task again.
				taskData.taskDetail.setReClick(2);
				updateStatus();
			}
			else {
				Toast.makeText(mContext, strErrMsg, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * 领取金币监听器
	 */
	private INotifyTaskApply goldListener = new INotifyTaskApply() {
		@Override
		public void notifyChange(int resultCode, String strErrMsg, int iGoldAdd) {
			bAwardStatus = false;
			if (pgDialog != null){
				pgDialog.dismiss();
			}
			
			if (resultCode == 1){
				if (iGoldAdd > 0){
					Toast.makeText(mContext, "领取成功，+" + iGoldAdd + "金币", Toast.LENGTH_SHORT).show();
				}
				else{
					Toast.makeText(mContext, "任务完成", Toast.LENGTH_SHORT).show();
				}
				// The screen is not redrawn here. The broadcast reaches this activity's own
				// receiver, which calls updateStatus and reloads when the detail's task id equals
				// iTaskId.
				taskData.taskDetail.setTaskStatus(4);
				sendUpdateBroadcast();
			}
			else{
				Toast.makeText(mContext, strErrMsg, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	private View.OnClickListener onClickStatus = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 0 opens the detail screen, 1 and 4 do nothing, 2 reopens when reClick is 1 and
			// otherwise opens the detail screen, and 3 claims gold.
			switch (taskData.taskDetail.getTaskStatus()){
			case 0: {
				// 去申请
				startTaskDetailActivity();
			}
			break;
			case 1:
				break;
			case 2:
				if (taskData.taskDetail.getReClick() == 1){
					// 重新提交
					sendReopenSpread();
				}
				else{
					// 去申请
					startTaskDetailActivity();
				}
				break;
			case 3:
				// 领取金币
				sendApplyGold();
				break;
			case 4:
				break;
			}
		}
	};
	
	/**
	 * 根据任务状态，更新UI
	 */
	private void updateStatus(){
		// Status 0, and any value not listed here, leaves the panel's visibility and label as they
		// were.
		switch (taskData.taskDetail.getTaskStatus()){
		case 1:
		case 4:
			linearStateContent.setVisibility(View.GONE);
			break;
		case 2:
			if (taskData.taskDetail.getReClick() == 1){
				linearStateContent.setVisibility(View.VISIBLE);
				tvState.setText("确认");
				tvState.setBackgroundResource(R.drawable.main_circle_bg);
			}
			else{
				linearStateContent.setVisibility(View.VISIBLE);
				tvState.setText("立即申请");
				tvState.setBackgroundResource(R.drawable.main_circle_bg);
			}
			break;
		case 3:
			linearStateContent.setVisibility(View.VISIBLE);
			tvState.setText("领金币");
			tvState.setBackgroundResource(R.drawable.task_details_button_receive_gold);
			break;
		}
	}
	
	/**
	 * 启动任务详情活动
	 */
	private void startTaskDetailActivity(){
		Intent intent = new Intent();
		intent.setClass(mContext, TaskDetailActivity.class);
		intent.putExtra("task_id", iTaskId);
		startActivity(intent);
	}
	
	/**
	 * 广播更新任务
	 */
	private void sendUpdateBroadcast(){
		Intent intent = new Intent();
		// Uses the same action that initReceiver filters on, so this activity receives its own
		// broadcast.
		intent.setAction("com.dstore.task.state.update");
		intent.putExtra("task_id", taskData.taskDetail.getTaskId());
		intent.putExtra("status", taskData.taskDetail.getTaskStatus());
		sendBroadcast(intent);
	}
	
	private void initReceiver(){
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dstore.task.state.update");
		registerReceiver(receiveBroadCast, filter);
	}
	
	/**
	 * 任务状态广播接收器
	 */
	public class ReceiveBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.dstore.task.state.update")){
				updateTaskState(intent);
			}
		}
	}
	
	private void updateTaskState(Intent intent){
		// Both extras default to -1, so an intent without task_id matches only if iTaskId is
		// itself -1.
		int iTaskId = intent.getIntExtra("task_id", -1);
		int iStatus = intent.getIntExtra("status", -1);
		
		// The received status is applied at once, then loadData fetches the full record again and
		// replaces taskData when the reload succeeds.
		if (this.iTaskId == iTaskId){
			if (taskData != null){
				taskData.taskDetail.setTaskStatus(iStatus);
				updateStatus();
			}
			loadData();
		}
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		
		if (receiveBroadCast != null){
		    unregisterReceiver(receiveBroadCast);
		}
	}
}
