/*
 * Registration info screen where the user sets a shop nickname and an avatar, each sent by its own
 * background task. For the nickname, afterTextChanged enables confirm only while
 * CheckUtils.checkNick passes. A tap runs ModifyNickAsyncTask under the bRequest guard, and
 * modeListener stores the result, closes all tracked activities and restarts the main activity.
 * Tapping the avatar opens ImageSelectPicActivity; a returned file path is uploaded by
 * ModifyHeadTask under the bUpload guard. updateHeadListener then stores the new head, posts
 * UpdateUserHead and redraws the image. Both results go into the shared UserInfoDataStruct
 * singleton.
 */
package com.oblevik.yqtui.my.activity;

import android.content.Context;
import android.content.Intent;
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
import com.oblevik.yqtui.global.activity.ImageSelectPicActivity;
import com.oblevik.yqtui.global.bean.UserInfoDataStruct;
import com.oblevik.yqtui.global.event.MainActivitySelectedChangeEvent;
import com.oblevik.yqtui.global.interfaces.INotifyCommon;
import com.oblevik.yqtui.my.event.UpdateUserHead;
import com.oblevik.yqtui.my.task.ModifyHeadTask;
import com.oblevik.yqtui.my.task.ModifyNickAsyncTask;
import com.oblevik.yqtui.ui.CircleImageView;
import com.oblevik.yqtui.ui.CustomProgressDialog;
import com.oblevik.yqtui.utils.CheckUtils;
import com.oblevik.yqtui.utils.IntentOpre;
import com.oblevik.yqtui.yqtuiApplication;

import de.greenrobot.event.EventBus;

public class MyDetailInfoRegisterActivity extends BaseActivity {
	private Context mContext;

	// 新用户名
	private TextView tvUserNick;
	//用户头像
	private CircleImageView imgUserHead;

	// 确定
	private TextView tvConfirm;

	// 中断标志
	private Boolean bStop = false;

	// 修改用户名请求标志
	private Boolean bRequest = false;

	// 上传用户头像请求
	private Boolean bUpload = false;

	// 修改进度条
	private CustomProgressDialog pgLoading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_detail_info_register_activity);

		mContext = this;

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
		imgUserHead = (CircleImageView) findViewById(R.id.main_my_user_head);

		TextView tvTitle = (TextView) findViewById(R.id.app_title_back_title);
		tvTitle.setText("注册信息");

		// The back action posts MainActivitySelectedChangeEvent(1), opens the main activity and
		// then closes this one.
		setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.getDefault()
						.post(new MainActivitySelectedChangeEvent(1));
				IntentOpre.startMainActivity(MyDetailInfoRegisterActivity.this);
				finish();
			}
		});
	}

	/**
	 * 初始化中间内容
	 */
	private void initContent() {
		tvUserNick.addTextChangedListener(changeListener);

		imgUserHead.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						ImageSelectPicActivity.class);
				// Request code 0; onActivityResult does not check it, so any result returned to
				// this activity is treated as an avatar pick.
				startActivityForResult(intent, 0);
			}
		});

		tvConfirm = (TextView) findViewById(R.id.my_detail_modify_nick_confirm);
		tvConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// bRequest is true from sending until modeListener runs, so taps while a request
				// is pending send nothing.
				if (!bRequest) {
					String strNewMobile = tvUserNick.getText().toString();
					sendModifyNickRequest(strNewMobile);
				}
			}
		});
		// Disabled until an edit passes checkChangeState, so an untouched field cannot be
		// submitted.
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
			// Runs after each edit, keeping the button enabled exactly while checkNick accepts the
			// current text.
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
			// Cleared first so that after a failure the confirm button can be used for another
			// try.
			bRequest = false;
			pgLoading.dismiss();
			if (resultCode == 1) {
				// 更新用户信息数据结构
				UserInfoDataStruct userInfo = UserInfoDataStruct.getInstance();
				userInfo.setUserNick(strMessage);

				// Success always leaves this screen: the new nick is stored first, then every
				// tracked activity is closed and the main activity started again.
				AppManager.getAppManager().finishAllActivity();
				IntentOpre.startMainActivity(MyDetailInfoRegisterActivity.this);
				MyDetailInfoRegisterActivity.this.finish();
			} else {
				bStop = true;
				Toast.makeText(mContext, strMessage, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * 用户头像返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK, so a cancelled pick does nothing; the picker is expected to
		// put the chosen file path in the "select" extra.
		if (resultCode == -1) {
			String strFilePath = data.getStringExtra("select");
			updateUserHeadTask(strFilePath);
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 更新用户头像
	 */
	private void updateUserHeadTask(String strFilePath) {
		// bUpload is held from starting the task until updateHeadListener runs, so a second pick
		// during an upload is dropped rather than queued.
		if (!bUpload) {
			ModifyHeadTask modifyTask = new ModifyHeadTask(updateHeadListener,
					strFilePath);
			modifyTask.execute();
			bUpload = true;
		}
	}

	/**
	 * 更新头像请求监听
	 */
	private INotifyCommon updateHeadListener = new INotifyCommon() {
		@Override
		public void notifyChange(int resultCode, String strMessage) {
			// Cleared before the result check so another picture can be chosen after either
			// success or failure.
			bUpload = false;
			if (resultCode == 1) {
				// 更新用户信息数据结构
				UserInfoDataStruct userInfo = UserInfoDataStruct.getInstance();
				// The callback's message is stored as the new head value, then read back from the
				// singleton into imgUserHead using the app's shared loader and head options.
				userInfo.setUserHead(strMessage);

				// Announces the change on the default EventBus; the event carries no data.
				EventBus.getDefault().post(new UpdateUserHead());

				yqtuiApplication.imageLoader.displayImage(UserInfoDataStruct
						.getInstance().getUserHead(), imgUserHead,
						yqtuiApplication.headOptions);

			} else {
				// An upload failure shows a fixed message instead of the task's message, and the
				// current image stays as it was.
				Toast.makeText(mContext, "更新头像失败,请重试！", Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// pgLoading is created in onCreate, so it exists here; dismissing it stops the dialog from
		// outliving the activity.
		pgLoading.dismiss();
	}
	
	@Override
    public void onBackPressed(){
        super.onBackPressed();
    }

}
