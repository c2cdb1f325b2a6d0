/*
 * Shows a phone-and-password login form, pre-filled from values cached in shared preferences, and
 * runs the login request in the background. A tap on the login button or on the offline banner
 * validates both fields through CheckUtils, then starts LoginAsyncTask and shows a progress
 * dialog. The task reports back through loadListener, which dismisses the dialog. On code 1 it
 * also closes every tracked activity, opens MainActivity, caches the credentials and posts
 * AuthSucceedEvent. The reset-password and register links open their activities with the typed
 * phone number, and a successful reset result is handled the same way as a login.
 */
package com.oblevik.yqtui.auth.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblevik.yqtui.AuthSucceedEvent;
import com.oblevik.yqtui.MainActivity;
import com.oblevik.yqtui.R;
import com.oblevik.yqtui.auth.activity.RegisterActivity;
import com.oblevik.yqtui.auth.activity.ResetPasswordActivity;
import com.oblevik.yqtui.auth.task.LoginAsyncTask;
import com.oblevik.yqtui.base.AppManager;
import com.oblevik.yqtui.global.fragment.TemplateFragment;
import com.oblevik.yqtui.global.interfaces.INotifyCommon;
import com.oblevik.yqtui.ui.CustomProgressDialog;
import com.oblevik.yqtui.utils.BasicCache;
import com.oblevik.yqtui.utils.CheckUtils;
import com.oblevik.yqtui.utils.SecurityUtil;

import de.greenrobot.event.EventBus;

public class AuthLoginLoginFragment extends TemplateFragment {

	private View rootView = null;
	private Context mContext;

	private EditText tvUserMobile = null;
	private EditText tvUserPassword = null;
	private TextView tvLogin = null;
	private TextView tvLoginReset = null;
	private TextView tvRegister = null;
	/**
	 * A new dialog is created on every showProgress call and dismissed by loadListener when the
	 * task answers; it stays null until the first login attempt, which is why loadListener checks
	 * for null.
	 */
	private CustomProgressDialog pgLoading;

	/**
	 * This banner is visible only when the off_line argument is true; tapping it retries the login
	 * with whatever the fields currently hold.
	 */
	private LinearLayout linearOffline = null;

	/**
	 * Request code for the reset-password activity; onActivityResult has a branch only for this
	 * code, so the register activity's result with code 1 triggers nothing there.
	 */
	private final int LOGIN_RESSET_PASS_CODE = 0;

	/**
	 * The offline flag goes into the arguments bundle rather than a field, so it is still there
	 * when the fragment is re-created; getInstance(true) makes loadUserInfo show the banner.
	 */
	public static AuthLoginLoginFragment getInstance(Boolean bOffline) {
		AuthLoginLoginFragment authFragment = new AuthLoginLoginFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("off_line", bOffline);
		authFragment.setArguments(bundle);
		return authFragment;
	}

	@Override
	public void initFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout params declared on the layout's root are not
		// resolved against the container.
		rootView = inflater.inflate(R.layout.auth_login_login_frame, null);
		mContext = getActivity();
		// initView must run before loadUserInfo, because loadUserInfo writes into the edit texts
		// and the banner that initView looks up.
		initView();
		loadUserInfo();
		return rootView;
	}

	private void initView() {
		tvUserMobile = (EditText) rootView.findViewById(R.id.auth_login_mobile);
		tvUserPassword = (EditText) rootView
				.findViewById(R.id.auth_login_password);
		tvLogin = (TextView) rootView.findViewById(R.id.auth_login_btn);
		tvLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				authLogin();
			}
		});

		tvLoginReset = (TextView) rootView
				.findViewById(R.id.auth_login_reset_pass);
		tvLoginReset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startResetActivity();
			}
		});

		tvRegister = (TextView) rootView.findViewById(R.id.auth_login_register);
		tvRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startRegisterActivity();
			}
		});

		linearOffline = (LinearLayout) rootView
				.findViewById(R.id.app_offline_view_content);
		linearOffline.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				authLogin();
			}
		});
		TextView textview = (TextView) rootView
				.findViewById(R.id.app_offline_view_content_text);
		textview.setText("网络已断开，请检查网络设置");
	}
	

	/**
	 * Runs the same two checks as authLogin in the same order, but shows no message; it only
	 * reports whether both the phone number and the password pass CheckUtils.
	 */
	private Boolean checkLogin() {
		String strUserMobile = tvUserMobile.getText().toString();
		String strUserPass = tvUserPassword.getText().toString();

		if (!CheckUtils.checkMobile(strUserMobile)) {
			return false;
		}
		if (!CheckUtils.checkPass(strUserPass)) {
			return false;
		}

		return true;
	}

	/**
	 * The phone number is checked first, so only the first failing field's message is toasted; the
	 * request and the dialog start only when both checks pass.
	 */
	private void authLogin() {
		String strUserMobile = tvUserMobile.getText().toString();
		String strUserPass = tvUserPassword.getText().toString();
		if (!CheckUtils.checkMobile(strUserMobile)) {
			Toast.makeText(mContext,
					mContext.getString(R.string.auth_register_mobile_invalid),
					Toast.LENGTH_SHORT).show();
		} else if (!CheckUtils.checkPass(strUserPass)) {
			Toast.makeText(mContext,
					mContext.getString(R.string.auth_register_password_invalid),
					Toast.LENGTH_SHORT).show();
		} else {
			sendRequest(strUserMobile, strUserPass);
			showProgress();
		}
	}

	private void showProgress() {
		pgLoading = new CustomProgressDialog(mContext, "正在登录...");
		pgLoading.show();
	}

	private void sendRequest(String strUserMobile, String strUserPass) {
		LoginAsyncTask loginTask = new LoginAsyncTask(loadListener,
				strUserMobile, strUserPass);
		loginTask.execute();
	}

	/**
	 * The credentials are read back from the fields rather than from the task, so the fields must
	 * still hold the values that were sent. The password is written only in its
	 * SecurityUtil.encrypt form, under CACHE_USER_PASSWORD.
	 */
	private void saveUserInfo() {
		String strUserMobile = tvUserMobile.getText().toString();
		String strUserPass = tvUserPassword.getText().toString();
		String strUserEncodePass = SecurityUtil.encrypt(strUserPass.getBytes());
		BasicCache basicCache = BasicCache.getInstance(mContext);
		basicCache.WriteSharedPreferences("CACHE_USER_MOBILE",
				strUserMobile);
		basicCache.WriteSharedPreferences("CACHE_USER_PASSWORD",
				strUserEncodePass);
	}

	/**
	 * Reverses saveUserInfo: the stored password is decrypted and put back into its field, and
	 * each non-empty value gets the cursor moved to its end. When the off_line argument is absent,
	 * the banner keeps the visibility the layout gives it.
	 */
	private void loadUserInfo() {
		BasicCache basicCache = BasicCache.getInstance(mContext);
		String strUserMobile = basicCache
				.ReadSharedPreferences("CACHE_USER_MOBILE");
		String strUserEncodePass = basicCache
				.ReadSharedPreferences("CACHE_USER_PASSWORD");
		String strUserDecodePass = new String(SecurityUtil.decrypt(strUserEncodePass.getBytes()));
		if (strUserMobile != null) {
			tvUserMobile.setText(strUserMobile);
			if (strUserMobile.length() > 0) {
				setEditCursor(tvUserMobile);
			}
		}
		if (strUserDecodePass != null) {
			tvUserPassword.setText(strUserDecodePass);
			if (strUserDecodePass.length() > 0) {
				setEditCursor(tvUserPassword);
			}
		}
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			if (bundle.containsKey("off_line")) {
				linearOffline.setVisibility(bundle.getBoolean("off_line") ? View.VISIBLE : View.GONE);
			}
		}
	}

	/**
	 * Places a collapsed selection at the text length, so typing continues at the end; for 11
	 * characters the cursor lands at offset 11.
	 */
	private void setEditCursor(EditText editText) {
		Editable etext = editText.getText();
		Selection.setSelection(etext, etext.length());
	}

	/**
	 * The host activity finishes after MainActivity starts, so pressing back does not return to
	 * the login screen.
	 */
	private void startMainActivity() {
		Intent intent = new Intent();
		intent.setClass(mContext, MainActivity.class);
		startActivity(intent);
		((Activity) mContext).finish();
	}

	private void startResetActivity() {
		Intent intent = new Intent();
		intent.setClass(mContext, ResetPasswordActivity.class);
		// The typed phone number goes into the phone extra as it is, even when it is empty or
		// invalid.
		String strUserPhone = tvUserMobile.getText().toString();
		intent.putExtra("phone", strUserPhone);
		startActivityForResult(intent, LOGIN_RESSET_PASS_CODE);
	}

	private void startRegisterActivity() {
		Intent intent = new Intent();
		intent.setClass(mContext, RegisterActivity.class);
		String strUserPhone = tvUserMobile.getText().toString();
		intent.putExtra("phone", strUserPhone);
		startActivityForResult(intent, 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled. A reset that returns OK skips the login request and
		// goes straight to the main screen after closing every tracked activity.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case LOGIN_RESSET_PASS_CODE:
				AppManager.getAppManager().finishAllActivity();
				startMainActivity();
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private TextWatcher changeListener = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (checkLogin()) {
				tvLogin.setBackgroundResource(R.drawable.main_circle_bg);
				tvLogin.setEnabled(true);
			} else {
				tvLogin.setBackgroundResource(R.drawable.main_circle_bg);
				tvLogin.setEnabled(false);
			}
		}
	};

	/**
	 * Callback for LoginAsyncTask. It always closes the dialog first. Code 1 counts as success,
	 * code 99 shows nothing, and any other code toasts the message the task supplied.
	 */
	private INotifyCommon loadListener = new INotifyCommon() {

		@Override
		public void notifyChange(int resultCode, String strMessage) {
			if (pgLoading != null) {
				pgLoading.dismiss();
			}
			if (resultCode == 1) {
				// saveUserInfo runs after MainActivity is started, and it still reads this
				// fragment's fields at that point.
				AppManager.getAppManager().finishAllActivity();
				startMainActivity();
				saveUserInfo();
				EventBus.getDefault().post(new AuthSucceedEvent());
			} else if (resultCode != 99) {
				Toast.makeText(mContext, strMessage, Toast.LENGTH_SHORT).show();
			}
		}
	};
}
