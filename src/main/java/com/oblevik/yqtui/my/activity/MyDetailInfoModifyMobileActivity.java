/*
 * Changes the user's mobile number: the current number is shown read-only, and the user enters a
 * new number and an SMS code. Requesting a code checks the new number, disables the code button,
 * sends the request and starts a thread that posts a 120-second countdown to mHandler. mHandler
 * updates the button on the main thread and restores it when the count ends or a request fails.
 * Confirm sends the number and code, and a successful reply is stored in the shared user info and
 * the cache before the screen closes. bStop ends the countdown early, and bRequest blocks a second
 * submit while one is pending.
 */
package com.oblevik.yqtui.my.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.auth.task.SendVerifyCodeAsyncTask;
import com.oblevik.yqtui.base.BaseActivity;
import com.oblevik.yqtui.global.bean.UserInfoDataStruct;
import com.oblevik.yqtui.global.interfaces.INotifyCommon;
import com.oblevik.yqtui.my.task.ModifyMobileAsyncTask;
import com.oblevik.yqtui.utils.BasicCache;
import com.oblevik.yqtui.utils.CheckUtils;
import com.oblevik.yqtui.yqtuiApplication;

public class MyDetailInfoModifyMobileActivity extends BaseActivity {
	
	private Context mContext = null;
	
	private Handler mHandler;
	
	private EditText tvUserOldMobile;
	private TextView tvUserNewMobile;
	private TextView tvUserCode;
	private TextView tvSendVerifyCode;
	private TextView tvConfirm;
	
	/**
	 * Set by the failure callbacks to end the countdown loop early; reset each time a countdown
	 * starts.
	 */
	private Boolean bStop = false;
	/**
	 * True from submit until the modify reply arrives, so repeated taps on confirm send nothing.
	 */
	private Boolean bRequest = false;
	
	/**
	 * Attached to both inputs, so each edit re-checks whether confirm may be pressed.
	 */
	private TextWatcher changeListener = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		
		@Override
		public void afterTextChanged(Editable s) {
			if(checkChangeState()) {
				tvConfirm.setBackgroundResource(R.drawable.main_circle_bg);
				tvConfirm.setEnabled(true);
			} else {
				tvConfirm.setBackgroundResource(R.drawable.main_circle_bg);
				tvConfirm.setEnabled(false);
			}
		}
	};
	
	/**
	 * Runs off the main thread and reaches the UI only through mHandler: one what=0 message per
	 * second carrying the seconds left, from 120 down to 1, then what=1 to restore the button.
	 */
	private Runnable coldThread = new Runnable() {
		@Override
		public void run() {
			bStop = false;
			
			for(int iCount=120; iCount>0; iCount--) {
				// Checked once per loop pass, so a stop takes effect within about a second.
				if(bStop) break;
				
				Message msg = mHandler.obtainMessage();
				msg.what = 0;
				msg.obj = iCount;
				mHandler.sendMessage(msg);
				
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {}
			}
			
			// Sent whether the loop ran out or was stopped.
			mHandler.sendEmptyMessage(1);
		}
	};
	
	/**
	 * Only failures are handled here; a successful send leaves the countdown running.
	 */
	private INotifyCommon codeListener = new INotifyCommon() {
		@Override
		public void notifyChange(int resultCode, String strMessage) {
			if(resultCode != 1) {
				bStop = true;
				Toast.makeText(mContext, strMessage, Toast.LENGTH_SHORT).show();
				
				mHandler.sendEmptyMessage(1);
			}
		}
	};
	
	private INotifyCommon modeListener = new INotifyCommon() {
		@Override
		public void notifyChange(int resultCode, String strMessage) {
			// Cleared first so that a failed attempt can be submitted again.
			bRequest = false;
			
			if(resultCode == 1) {
				// 修改手机号请求发送成功.
				UserInfoDataStruct userInfo = UserInfoDataStruct.getInstance();
				// The reply message is taken as the new number and saved both in the shared user
				// info and in the cache.
				userInfo.setUserPhone(strMessage);
				
				saveUserMobile(strMessage);
				
				MyDetailInfoModifyMobileActivity.this.finish();
			} else {
				// A failed change also stops any running countdown and restores the code button.
				bStop = true;
				Toast.makeText(mContext, strMessage, Toast.LENGTH_SHORT).show();
				
				mHandler.sendEmptyMessage(1);
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_detail_info_modify_mobile_activity);
		mContext = this;
		
		initView();
		initHandler();
	}
	
	private void initView() {
		initTitle();
		initContent();
	}
	
	private void initTitle() {
		LinearLayout linearBack = (LinearLayout) findViewById(R.id.app_title_back);
		linearBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyDetailInfoModifyMobileActivity.this.finish();
			}
		});
		
		TextView tvTitle = (TextView) findViewById(R.id.app_title_back_title);
		tvTitle.setText("修改手机号");
	}
	
	private void initContent() {
		tvUserOldMobile = (EditText) findViewById(R.id.my_detail_modify_mobile_old);
		// The old number is for display only.
		tvUserOldMobile.setEnabled(false);
		
		tvUserNewMobile = (TextView) findViewById(R.id.my_detail_modify_mobile_new);
		tvUserNewMobile.addTextChangedListener(changeListener);
		
		tvUserCode = (TextView) findViewById(R.id.my_detail_modify_mobile_code);
		tvUserCode.addTextChangedListener(changeListener);
		
		tvSendVerifyCode = (TextView) findViewById(R.id.my_detail_modify_mobile_get_code);
		
		tvConfirm = (TextView) findViewById(R.id.my_detail_modify_mobile_confirm);
		tvConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!bRequest) {
					String strNewMobile = tvUserNewMobile.getText().toString();
					String strCode = tvUserCode.getText().toString();
					
					sendModifyMobileRequest(strNewMobile, strCode);
				}
			}
		});
		
		UserInfoDataStruct userInfo = UserInfoDataStruct.getInstance();
		tvUserOldMobile.setText(userInfo.getUserPhone());
		
		Editable etext = tvUserOldMobile.getText();
		// Puts the cursor at the end of the shown number.
		Selection.setSelection(etext, etext.length());
		
		tvSendVerifyCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				authCode();
			}
		});
	}
	
	private void initHandler() {
		// Created after initView, so countdown messages only arrive once the views exist; built in
		// onCreate, it handles messages on the main thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
				case 0:
					// 正在倒数.
					int iCount = (Integer) msg.obj;
					tvSendVerifyCode.setText(iCount + "s");
					// Padding is set again after each change of text or background to keep the
					// 10dp by 5dp inset.
					tvSendVerifyCode.setPadding(yqtuiApplication.dip2px(10), yqtuiApplication.dip2px(5), yqtuiApplication.dip2px(10), yqtuiApplication.dip2px(5));
					break;
				case 1:
					// 倒数完毕.
					tvSendVerifyCode.setText(R.string.auth_login_verify_code_get);
					tvSendVerifyCode.setBackgroundResource(R.drawable.auth_login_get_verification_code_button_bg_normal_selector);
					tvSendVerifyCode.setPadding(yqtuiApplication.dip2px(10), yqtuiApplication.dip2px(5), yqtuiApplication.dip2px(10), yqtuiApplication.dip2px(5));
					tvSendVerifyCode.setEnabled(true);
					break;
				}
			}
		};
	}
	
	private Boolean checkChangeState() {
		String strNewMobile = tvUserNewMobile.getText().toString();
		String strUserCode = tvUserCode.getText().toString();
		
		// Both the number and the code must pass their checks.
		if(!CheckUtils.checkMobile(strNewMobile)) return false;
		else if(!CheckUtils.checkVerifyCode(strUserCode)) return false;
		else return true;
	}
	
	private void authCode() {
		String strUserMobile = tvUserNewMobile.getText().toString();
		if(!CheckUtils.checkMobile(strUserMobile)) {
			Toast.makeText(mContext, mContext.getString(R.string.auth_register_mobile_invalid), Toast.LENGTH_SHORT).show();
		} else {
			// Disabled before sending, so a second tap cannot start another countdown; only the
			// what=1 message enables it again.
			tvSendVerifyCode.setEnabled(false);
			tvSendVerifyCode.setBackgroundResource(R.drawable.auth_login_get_verification_code_button_bg_select_selector);
			tvSendVerifyCode.setPadding(yqtuiApplication.dip2px(10), yqtuiApplication.dip2px(5), yqtuiApplication.dip2px(10), yqtuiApplication.dip2px(5));
			
			sendVerifyCodeRequest(strUserMobile);
			new Thread(coldThread).start();
		}
	}
	
	private void sendVerifyCodeRequest(String strMobile) {
		SendVerifyCodeAsyncTask sendTask = new SendVerifyCodeAsyncTask(codeListener, strMobile, 1);
		sendTask.execute();
	}
	
	private void sendModifyMobileRequest(String strMobile, String strCode) {
		ModifyMobileAsyncTask sendTask = new ModifyMobileAsyncTask(modeListener, strMobile, strCode);
		sendTask.execute();
		// Marks a submit in flight; modeListener clears it.
		bRequest = true;
	}
	
	private void saveUserMobile(String strUserMobile) {
		// Stored under the CACHE_USER_MOBILE key.
		BasicCache.getInstance(mContext).WriteSharedPreferences("CACHE_USER_MOBILE", strUserMobile);
	}
	
}
