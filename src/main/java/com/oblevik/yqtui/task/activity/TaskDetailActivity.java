/*
 * Shows one task fetched by the "task_id" intent extra and lets the user act on it: apply with
 * screenshots and an account, open the linked app, copy a Weixin account, claim gold, or view the
 * audit log. onCreate starts LoadTaskDetailAsyncTask, and its listener fills the views through
 * initTaskDetail, which stores the result in taskDetail. The click handlers read taskDetail, which
 * only initTaskDetail sets. The apply and gold listeners dismiss the shared waitDialog, then set
 * the local status to 1 or 4. They redraw the state button and broadcast the new status, so
 * nothing is reloaded.
 */
package com.oblevik.yqtui.task.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.app.activity.AppDetailActivity;
import com.oblevik.yqtui.base.BaseActivity;
import com.oblevik.yqtui.task.bean.TaskDetailDataStruct;
import com.oblevik.yqtui.task.interfaces.INotifyTaskApply;
import com.oblevik.yqtui.task.interfaces.INotifyTaskDetail;
import com.oblevik.yqtui.task.task.LoadTaskDetailAsyncTask;
import com.oblevik.yqtui.task.task.TaskApplyTask;
import com.oblevik.yqtui.task.task.TaskGetGoldAsyncTask;
import com.oblevik.yqtui.ui.CustomProgressDialog;
import com.oblevik.yqtui.ui.ProgressView;
import com.oblevik.yqtui.ui.UploadFileView;
import com.oblevik.yqtui.yqtuiApplication;

import java.util.List;

public class TaskDetailActivity extends BaseActivity {
	private Context mContext;

	/**
	 * Stays -1 when the intent carries no "task_id"; the same id is reused for the retry, apply,
	 * gold and audit-log requests.
	 */
	private int iTaskId;
	private TaskDetailDataStruct taskDetail;
	/**
	 * True while a gold claim is in flight; sendApplyGold returns early while it is set, so
	 * repeated taps send one request.
	 */
	private Boolean bAwardStatus = false;

	// UI
	private ScrollView scrollAppDetail;
	private ImageView imgTaskThumb;
	private ImageView imgTaskTypeThumb;
	private TextView tvTaskTitle;
	private TextView tvTaskSubTitle;
	private TextView tvTaskExpireTime;
	private TextView tvAwardCount;
	private LinearLayout linearAppContent;
	private LinearLayout linearWeixinContent;
	private TextView tvWeixinName;
	private TextView tvWeixinCopy;
	private TextView tvTaskDesc;
	private TextView tvTaskAwardDesc;

	private LinearLayout linearApplyContent;
	private UploadFileView uploadView;

	private LinearLayout linearAuditContent;
	private TextView tvAuditEdit;
	private LinearLayout linearTaskState;
	private TextView tvAppAwardState;

	private ProgressView pgLoading;

	/**
	 * Holds only the most recent dialog from showProgress; both listeners and onDestroy dismiss
	 * it.
	 */
	private CustomProgressDialog waitDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_detail_activity);
		mContext = this;

		iTaskId = this.getIntent().getIntExtra("task_id", -1);

		initView();

		// The views are bound first because the request's listener writes into them; with no id no
		// request is sent and the page keeps its layout defaults.
		if (iTaskId != -1) {
			sendTaskDetailRequest(iTaskId);
		}
	}

	private void initView() {
		initTitle();
		initContent();
	}

	private void initTitle() {
		this.setTitle(this.getResources().getString(R.string.task_detail_title));
	}

	private void initContent() {
		scrollAppDetail = (ScrollView) findViewById(R.id.task_detail_content);

		imgTaskThumb = (ImageView) findViewById(R.id.task_detail_logo);
		imgTaskTypeThumb = (ImageView) findViewById(R.id.task_detail_type_thumb);
		tvTaskTitle = (TextView) findViewById(R.id.task_detail_title);
		tvTaskSubTitle = (TextView) findViewById(R.id.task_detail_sub_title);
		tvTaskExpireTime = (TextView) findViewById(R.id.task_detail_expire);
		tvAwardCount = (TextView) findViewById(R.id.task_detail_award_count);

		linearAppContent = (LinearLayout) findViewById(R.id.task_detail_type_app_content);
		linearAppContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// For app tasks the task data holds the app id as text, e.g. "42" opens
					// AppDetailActivity with app_id 42; a non-numeric value is caught and the tap
					// does nothing.
					int iAppId = Integer.parseInt(taskDetail.getTaskData());
					Intent intent = new Intent();
					intent.setClass(mContext, AppDetailActivity.class);
					intent.putExtra("app_id", iAppId);
					startActivity(intent);
				} catch (Exception e) {
				}
			}
		});

		linearWeixinContent = (LinearLayout) findViewById(R.id.task_detail_type_weixin_content);
		tvWeixinName = (TextView) findViewById(R.id.task_detail_type_weixin_account);
		tvWeixinCopy = (TextView) findViewById(R.id.task_detail_type_weixin_copy);
		tvWeixinCopy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 得到剪贴板管理器
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// Copies the same task data that setWeixinData shows as the account name.
				cmb.setText(taskDetail.getTaskData());
				Toast.makeText(mContext, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
			}
		});

		tvTaskDesc = (TextView) findViewById(R.id.task_detail_desc);
		tvTaskAwardDesc = (TextView) findViewById(R.id.task_detail_award_desc);

		linearApplyContent = (LinearLayout) findViewById(R.id.task_detail_apply_content);
		uploadView = (UploadFileView) findViewById(R.id.task_detail_upload_file);

		linearAuditContent = (LinearLayout) findViewById(R.id.task_detail_audit_account_content);
		tvAuditEdit = (TextView) findViewById(R.id.task_detail_audit_account_edit);

		linearTaskState = (LinearLayout) findViewById(R.id.task_detail_state);
		tvAppAwardState = (TextView) findViewById(R.id.task_detail_award_state);
		tvAppAwardState.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Status decides the action: 0 and 2 submit an application, 1 and 4 open the audit
				// log, 3 claims gold, any other value ignores the tap; the labels in
				// updateTaskStatus follow the same cases.
				switch (taskDetail.getTaskStatus()) {
				case 0:
				case 2:
					sendTaskApply();
					break;
				case 1:
					startTaskAuthLogActivity();
					break;
				case 3:
					sendApplyGold();
					break;
				case 4:
					startTaskAuthLogActivity();
					break;
				default:
					break;
				}
			}
		});

		pgLoading = (ProgressView) findViewById(R.id.task_detail_progress);
		pgLoading.setOnLoadProgressListener(new ProgressView.OnLoadProgressListener() {

			@Override
			public void onRetry() {
				// Retry re-requests with the id read in onCreate.
				sendTaskDetailRequest(iTaskId);
			}
		});
	}

	private void startTaskAuthLogActivity() {
		Intent intent = new Intent();
		intent.setClass(mContext, TaskAuthLogActivity.class);
		intent.putExtra("task_id", iTaskId);
		startActivity(intent);
	}

	private void sendTaskDetailRequest(int iTaskId) {
		LoadTaskDetailAsyncTask sendTask = new LoadTaskDetailAsyncTask(
				taskListener, iTaskId);
		sendTask.execute();
	}

	private INotifyTaskDetail taskListener = new INotifyTaskDetail() {

		@Override
		public void notifyChange(int resultCode, String strMessage,
				TaskDetailDataStruct taskDetail) {
			// 1 is success, 99 shows the no-network state, and every other code shows the generic
			// load error.
			if (resultCode == 1) {
				pgLoading.loadSuccess();
				pgLoading.setVisibility(View.GONE);
				initTaskDetail(taskDetail);
			} else if (resultCode == 99) {
				pgLoading.setNoNetwork();
			} else {
				pgLoading.loadError();
			}
		}
	};

	private void initTaskDetail(TaskDetailDataStruct taskData) {
		// Kept in the field because the click handlers and both result listeners read and update
		// it later.
		taskDetail = taskData;

		scrollAppDetail.setVisibility(View.VISIBLE);
		linearTaskState.setVisibility(View.VISIBLE);

		yqtuiApplication.imageLoader.displayImage(taskDetail.getTaskIcon(),
				imgTaskThumb, yqtuiApplication.options);

		tvTaskTitle.setText(taskDetail.getTaskName());
		// Type 1 shows the Android icon and the account field, type 2 the Weixin icon with the
		// field hidden; other types leave both as laid out.
		switch (taskDetail.getTaskType()) {
		case 1:
			imgTaskTypeThumb.setImageResource(R.mipmap.task_details_icon_android);
			linearAuditContent.setVisibility(View.VISIBLE);
			break;
		case 2:
			imgTaskTypeThumb.setImageResource(R.mipmap.task_details_icon_weixin);
			linearAuditContent.setVisibility(View.GONE);
			break;
		default:
			break;
		}

		tvTaskExpireTime.setText(taskDetail.getTaskExpireTime());

		tvTaskSubTitle.setText(taskDetail.getTaskSubTitle());
		// A zero award hides the count; otherwise e.g. 50 shows "+50金币".
		if (taskDetail.getAwardGodCount() == 0) {
			tvAwardCount.setVisibility(View.GONE);
		} else {
			tvAwardCount.setText("+"
					+ String.valueOf(taskDetail.getAwardGodCount()) + "金币");
		}
		// Shows the content block for the type: the app block for 1, the Weixin account for 2.
		switch (taskDetail.getTaskType()) {
		case 1:
			setAppData();
			break;
		case 2:
			setWeixinData();
			break;
		default:
			break;
		}
		tvTaskDesc.setText(taskDetail.getTaskDetail());
		tvTaskAwardDesc.setText(taskDetail.getAwardGodDesc());

		// Returns to the top after filling, since the scroll position may have been set before the
		// content changed.
		scrollAppDetail.smoothScrollTo(0, 0);

		// Runs last so the state button and apply section reflect the fetched status.
		updateTaskStatus();
	}

	private void updateTaskStatus() {
		// The apply section is visible only for 0 and 2, the statuses whose tap submits an
		// application; an unknown status leaves the previous label and visibility.
		switch (taskDetail.getTaskStatus()) {
		case 0:
			tvAppAwardState.setText("申请");
			tvAppAwardState.setBackgroundResource(R.drawable.main_circle_bg);
			linearApplyContent.setVisibility(View.VISIBLE);
			break;
		case 1:
			tvAppAwardState.setText("待审核");
			tvAppAwardState.setBackgroundResource(R.drawable.main_circle_bg);
			linearApplyContent.setVisibility(View.GONE);
			break;
		case 2:
			tvAppAwardState.setText("申请");
			tvAppAwardState.setBackgroundResource(R.drawable.main_circle_bg);
			linearApplyContent.setVisibility(View.VISIBLE);
			break;
		case 3:
			tvAppAwardState.setText("领金币");
			tvAppAwardState.setBackgroundResource(R.drawable.main_circle_bg);
			linearApplyContent.setVisibility(View.GONE);
			break;
		case 4:
			tvAppAwardState.setText("已领取");
			tvAppAwardState.setBackgroundResource(R.drawable.main_circle_bg);
			linearApplyContent.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化APP数据
	 */
	private void setAppData() {
		linearAppContent.setVisibility(View.VISIBLE);
	}

	/**
	 * 初始化微信数据展示
	 */
	private void setWeixinData() {
		linearWeixinContent.setVisibility(View.VISIBLE);
		tvWeixinName.setText(taskDetail.getTaskData());
	}

	@Override
	public void showProgress(String strNotice) {
		// Each call creates a new dialog and replaces the reference, so only the latest one can be
		// dismissed later.
		waitDialog = new CustomProgressDialog(mContext, strNotice);
		waitDialog.show();
	}

	private void sendTaskApply() {
		List<String> lFilePath = uploadView.getChooseImage();
		// 截图
		if (lFilePath == null || lFilePath.size() == 0) {
			Toast.makeText(mContext, "请上传截图信息", Toast.LENGTH_SHORT).show();
			return;
		}

		// 帐号
		String strAccount = tvAuditEdit.getText().toString();
		// The account text is sent as typed, even if empty.
		TaskApplyTask taskApply = new TaskApplyTask(applyListener, iTaskId,
				lFilePath, strAccount);
		taskApply.execute();
		showProgress("正在申请...");
	}

	private INotifyTaskApply applyListener = new INotifyTaskApply() {

		@Override
		public void notifyChange(int resultCode, String strErrMsg, int iUserGold) {
			// 关闭等待框
			if (waitDialog != null) {
				waitDialog.dismiss();
			}

			if (resultCode == 1) {// 更新任务列表状态
				Toast.makeText(mContext, "申请成功！", Toast.LENGTH_SHORT).show();
				// Marks the task pending (1) locally, which switches the button to the audit-log
				// action and hides the apply section.
				taskDetail.setTaskStatus(1);
				updateTaskStatus();
				sendUpdateBroadcast();
			} else {
				Toast.makeText(mContext, strErrMsg, Toast.LENGTH_SHORT).show();
			}
		}

	};

	private void sendUpdateBroadcast() {
		// Other screens receive the task id and its new status through this broadcast.
		Intent intent = new Intent("com.dstore.task.state.update");
		intent.putExtra("task_id", taskDetail.getTaskId());
		intent.putExtra("status", taskDetail.getTaskStatus());
		sendBroadcast(intent);
	}

	private void sendApplyGold() {
		// Ignores taps while a claim is already running.
		if (bAwardStatus == true) {
			return;
		}
		bAwardStatus = true;
		TaskGetGoldAsyncTask taskApply = new TaskGetGoldAsyncTask(goldListener,
				iTaskId);
		taskApply.execute();
		showProgress("正在领取金币...");
	}

	private INotifyTaskApply goldListener = new INotifyTaskApply() {

		@Override
		public void notifyChange(int resultCode, String strErrMsg,
				int iGoldAdd) {
			// Cleared before the result is handled, so either outcome allows another attempt.
			bAwardStatus = false;

			// 关闭等待框
			if (waitDialog != null) {
				waitDialog.dismiss();
			}

			if (resultCode == 1) {// 更新任务列表状态
				// A positive amount is shown in the toast, e.g. 30 gives "领取成功，+30金币"; zero or
				// less shows a plain completion message.
				if (iGoldAdd > 0) {
					Toast.makeText(mContext, "领取成功，+" + iGoldAdd + "金币",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, "任务完成", Toast.LENGTH_SHORT).show();
				}
				// Status 4 labels the button "已领取" and makes a tap open the audit log.
				taskDetail.setTaskStatus(4);
				updateTaskStatus();
				sendUpdateBroadcast();
			} else {
				Toast.makeText(mContext, strErrMsg, Toast.LENGTH_SHORT).show();
			}
		}

	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// For request 0 with RESULT_OK, the "select" path is passed to the upload view and the
		// call reaches super; a cancelled pick returns without calling super. Other request codes
		// go straight to super.
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				String strFilePath = data.getStringExtra("select");
				uploadView.setChooseImage(strFilePath);
				break;
			}
			return;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses any dialog still showing when the activity is destroyed.
		if (waitDialog != null) {
			waitDialog.dismiss();
		}
	}
}
