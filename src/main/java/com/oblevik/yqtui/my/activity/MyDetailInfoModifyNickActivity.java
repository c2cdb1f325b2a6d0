/*
 * Lets the user enter a new shop short name, sends it through ModifyNickAsyncTask and applies the
 * result. Each edit re-checks the text with CheckUtils.checkNick, and the confirm button is
 * enabled only while that check passes. A tap starts the task, raises bRequest and shows the
 * progress dialog. The task reports back through modeListener, which clears the flag, hides the
 * dialog and, on success, stores the returned text in the shared UserInfoDataStruct. The "type"
 * intent extra picks the flow: 0 just closes the screen afterwards, and any other value sends back
 * navigation and completion to the main activity.
 */
package com.oblevik.yqtui.my.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.base.AppManager;
import com.oblevik.yqtui.base.BaseActivity;
import com.oblevik.yqtui.global.bean.UserInfoDataStruct;
import com.oblevik.yqtui.global.event.MainActivitySelectedChangeEvent;
import com.oblevik.yqtui.global.interfaces.INotifyCommon;
import com.oblevik.yqtui.my.task.ModifyNickAsyncTask;
import com.oblevik.yqtui.ui.CustomProgressDialog;
import com.oblevik.yqtui.utils.CheckUtils;
import com.oblevik.yqtui.utils.IntentOpre;
import com.oblevik.yqtui.yqtuiApplication;

import de.greenrobot.event.EventBus;

public class MyDetailInfoModifyNickActivity extends BaseActivity {
	private Context mContext;

	// 新用户名
	private TextView tvUserNick;

	// 确定
	private TextView tvConfirm;

	// 中断标志
	private Boolean bStop = false;

	// 修改用户名请求标志
	private Boolean bRequest = false;

	private CustomProgressDialog pgLoading;

	/**
	 * Flow selector read from the "type" extra; 0 is the plain edit flow, any other value the flow
	 * that returns to the main screen.
	 */
	private int type = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_detail_info_modify_nick_activity);

		mContext = this;
		// A caller that passes no "type" extra gets 0, the plain edit flow.
		type = getIntent().getIntExtra("type", 0);

		initView();
		initLoading();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		initTitle();
		initContent();
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitle() {
		LinearLayout linearTitleBack = (LinearLayout) findViewById(R.id.app_title_back);
		linearTitleBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tvUserNick = (TextView) findViewById(R.id.my_detail_modify_nick_new);
		TextView tvTitle = (TextView) findViewById(R.id.app_title_back_title);
		if (type == 0) {
			tvTitle.setText("商户简称");
		} else {
			tvTitle.setText("商户简称");
			// For a non-zero type the back action posts MainActivitySelectedChangeEvent(1) and
			// opens the main activity before closing this one.
			setBackClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EventBus.getDefault().post(
							new MainActivitySelectedChangeEvent(1));
					IntentOpre.startMainActivity(MyDetailInfoModifyNickActivity.this);
					finish();
				}
			});
		}

	}

	/**
	 * 初始化中间内容
	 */
	private void initContent() {
		tvUserNick.addTextChangedListener(changeListener);

		tvConfirm = (TextView) findViewById(R.id.my_detail_modify_nick_confirm);
		tvConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// bRequest stays true from sending until modeListener runs, so taps while a
				// request is pending send nothing.
				if (!bRequest) {
					String strNewMobile = tvUserNick.getText().toString();
					sendModifyNickRequest(strNewMobile);
				}
			}
		});
		// Disabled until an edit passes checkChangeState in afterTextChanged, so an untouched
		// field cannot be submitted.
		tvConfirm.setEnabled(false);
	}

	/**
	 * 检查数据正确性
	 */
	private Boolean checkChangeState() {
		String strUserNick = tvUserNick.getText().toString();
		if (!CheckUtils.checkNick(strUserNick)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 初始化加载框
	 */
	private void initLoading() {
		pgLoading = new CustomProgressDialog(mContext, "正在修改...");
	}

	/**
	 * 发送修改用户名请求
	 */
	private void sendModifyNickRequest(String strUserNick) {
		ModifyNickAsyncTask sendTask = new ModifyNickAsyncTask(modeListener,
				strUserNick);
		sendTask.execute();
		bRequest = true;
		pgLoading.show();
	}

	/**
	 * 监听输入
	 */
	private TextWatcher changeListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Runs after every edit, so the enabled state always follows whether the current text
			// passes checkNick.
			if (checkChangeState()) {
				tvConfirm.setBackgroundResource(R.drawable.main_circle_bg);
				tvConfirm.setEnabled(true);
			} else {
				tvConfirm.setBackgroundResource(R.drawable.main_circle_bg);
				tvConfirm.setEnabled(false);
			}
		}
	};

	/**
	 * 修改用户名请求监听
	 */
	private INotifyCommon modeListener = new INotifyCommon() {
		@Override
		public void notifyChange(int resultCode, String strMessage) {
			// Cleared before the result check so that after a failure the user can retry with the
			// confirm button.
			bRequest = false;
			pgLoading.dismiss();

			if (resultCode == 1) {
				// 更新用户信息数据结构
				UserInfoDataStruct userInfo = UserInfoDataStruct.getInstance();
				// On success the callback's message is taken as the new nick and written to the
				// shared UserInfoDataStruct singleton.
				userInfo.setUserNick(strMessage);

				// Type 0 only confirms with a toast; other values close every activity AppManager
				// tracks and start the main activity again.
				if (type == 0) {
					Toast.makeText(yqtuiApplication.mContext, "修改成功！",
							Toast.LENGTH_SHORT).show();
				} else {
					// 更新所有页面
					AppManager.getAppManager().finishAllActivity();
					IntentOpre.startMainActivity(MyDetailInfoModifyNickActivity.this);
				}

				// Reached on every successful result, whichever branch ran above.
				MyDetailInfoModifyNickActivity.this.finish();

			} else {
				bStop = true;
				// On failure the screen stays open and the task's message is shown as is.
				Toast.makeText(mContext, strMessage, Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The dialog is created in onCreate, so it exists here; dismissing it stops it from
		// staying on screen once the activity is gone.
		pgLoading.dismiss();
	}
	
	@Override
    public void onBackPressed(){
        super.onBackPressed();
    }
}
