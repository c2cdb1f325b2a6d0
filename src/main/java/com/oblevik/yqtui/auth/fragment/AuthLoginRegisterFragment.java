/*
 * Runs the registration form: phone number, SMS verification code, password, invite code and a
 * link to the user agreement. Every edit to the phone, code or password field re-checks all three
 * through CheckUtils. The register button is enabled only when all three pass and bAgree is true.
 * Requesting a code disables the send button and starts SendVerifyCodeAsyncTask, plus a countdown
 * thread that posts each remaining second to mHandler on the UI thread; a failed send sets bStop
 * so the countdown ends early. A successful RegisterAsyncTask caches the credentials under the
 * same keys the login screen reads, then opens the nickname step and finishes the host activity.
 */
package com.oblevik.yqtui.auth.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.oblevik.yqtui.MainActivity;
import com.oblevik.yqtui.R;
import com.oblevik.yqtui.auth.task.RegisterAsyncTask;
import com.oblevik.yqtui.auth.task.SendVerifyCodeAsyncTask;
import com.oblevik.yqtui.global.activity.WebContentActivity;
import com.oblevik.yqtui.global.interfaces.INotifyCommon;
import com.oblevik.yqtui.utils.BasicCache;
import com.oblevik.yqtui.utils.CheckUtils;
import com.oblevik.yqtui.utils.IntentOpre;
import com.oblevik.yqtui.utils.SecurityUtil;
import com.oblevik.yqtui.yqtuiApplication;

public class AuthLoginRegisterFragment extends Fragment {

	private View rootView = null;
	private Context mContext;
	/**
	 * Created in initHandler on the thread that runs onCreateView, so messages posted from
	 * coldThread are handled on the thread that may touch the views.
	 */
	private Handler mHandler;

	private TextView tvUserMobile = null;
	private TextView tvUserVerifyCode = null;
	private TextView tvSendCode = null;
	private EditText tvUserPass = null;
	private ImageView imgShowPass = null;
	private TextView tvRequestCode = null;
	private ImageView imgAgree = null;
	private TextView tvRegister = null;

	/**
	 * Toggled by the eye icon; false means the password is masked.
	 */
	private Boolean bShowPass = false;
	/**
	 * Last condition in checkRegisterState; it starts as true.
	 */
	private Boolean bAgree = true;
	/**
	 * Shared by the UI thread and the countdown thread: codeListener sets it to stop the
	 * countdown, and coldThread sets it back to false each time it starts.
	 */
	private Boolean bStop = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.auth_login_register_frame, null);
		mContext = getActivity();
		initView();
		// Must run before any click can start the countdown, because coldThread posts to mHandler.
		initHandler();
		return rootView;
	}

	private void initView() {
		tvUserMobile = (TextView) rootView.findViewById(R.id.auth_register_mobile);
		tvUserMobile.addTextChangedListener(changeListener);
		tvUserVerifyCode = (TextView) rootView
				.findViewById(R.id.auth_register_verify_code);
		tvUserVerifyCode.addTextChangedListener(changeListener);
		tvSendCode = (TextView) rootView
				.findViewById(R.id.auth_register_verify_code_send);
		tvSendCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				authCode();
			}
		});
		tvUserPass = (EditText) rootView
				.findViewById(R.id.auth_register_password);
		tvUserPass.addTextChangedListener(changeListener);
		imgShowPass = (ImageView) rootView
				.findViewById(R.id.auth_register_password_show);
		imgShowPass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bShowPass = !bShowPass;
				tvUserPass.setInputType(InputType.TYPE_CLASS_TEXT
						| (bShowPass ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
								: InputType.TYPE_TEXT_VARIATION_PASSWORD));
				imgShowPass
						.setImageResource(bShowPass ? R.mipmap.auth_login_register_display_button
								: R.mipmap.auth_login_register_hide_button);
				// The cursor is moved back to the end after the input type switches between
				// visible and masked text.
				Editable etext = tvUserPass.getText();
				Selection.setSelection(etext, etext.length());
			}
		});
		tvRequestCode = (TextView) rootView
				.findViewById(R.id.auth_register_request_code);
		imgAgree = (ImageView) rootView
				.findViewById(R.id.auth_register_agree_check);
		imgAgree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		TextView tvAgree = (TextView) rootView
				.findViewById(R.id.auth_register_agree_text);
		// The agreement string resource is parsed as HTML, so any markup in it is rendered in the
		// text view.
		tvAgree.setText(Html.fromHtml(mContext.getResources().getString(
				R.string.auth_login_register_agree)));
		tvAgree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the agreement page bundled in the app assets in WebContentActivity, with
				// the share and control extras set to false.
				Intent intent = new Intent();
				intent.setClass(mContext, WebContentActivity.class);
				intent.putExtra("title", "易企推用户协议");
				intent.putExtra("url", "file:///android_asset/www/protocol.html");
				intent.putExtra("share", false);
				intent.putExtra("control", false);
				startActivity(intent);
			}
		});
		tvRegister = (TextView) rootView.findViewById(R.id.auth_register_btn);
		tvRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				authRegister();
			}
		});
	}

	private void initHandler() {
		this.mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Message 0 carries the seconds left, shown as 120s, 119s and so on down to 1s.
				// Message 1 restores the label, the normal background and the enabled state.
				// Padding is set again after each background change because a background drawable
				// can replace the view's padding.
				switch (msg.what) {
				case 0:
					int iCount = (Integer) msg.obj;
					tvSendCode.setText(iCount + "s");
					tvSendCode.setPadding(
							yqtuiApplication.dip2px(10),
							yqtuiApplication.dip2px(5),
							yqtuiApplication.dip2px(10),
							yqtuiApplication.dip2px(5));
					break;
				case 1:
					tvSendCode.setText(R.string.auth_login_verify_code_get);
					tvSendCode
							.setBackgroundResource(R.drawable.auth_login_get_verification_code_button_bg_normal_selector);
					tvSendCode.setPadding(
							yqtuiApplication.dip2px(10),
							yqtuiApplication.dip2px(5),
							yqtuiApplication.dip2px(10),
							yqtuiApplication.dip2px(5));
					tvSendCode.setEnabled(true);
					break;
				default:
					break;
				}
			}

		};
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
			if (checkRegisterState()) {
				tvRegister.setEnabled(true);
			} else {
				tvRegister.setEnabled(false);
			}
		}
	};

	/**
	 * Checks the mobile number, then the verify code, then the password. Unlike authRegister, it
	 * ignores the invite code and shows no message.
	 */
	private Boolean checkRegisterState() {
		String strUserMobile = tvUserMobile.getText().toString();
		String strUserPass = tvUserPass.getText().toString();
		String strUserVerifyCode = tvUserVerifyCode.getText().toString();

		if (!CheckUtils.checkMobile(strUserMobile)) {
			return false;
		}

		if (!CheckUtils.checkVerifyCode(strUserVerifyCode)) {
			return false;
		}

		if (!CheckUtils.checkPass(strUserPass)) {
			return false;
		}

		return bAgree;
	}

	/**
	 * The button is disabled before the request is sent, so taps during the countdown cannot start
	 * a second request or a second thread. Only handler message 1 enables it again.
	 */
	private void authCode() {
		String strUserMobile = tvUserMobile.getText().toString();
		if (!CheckUtils.checkMobile(strUserMobile)) {
			Toast.makeText(mContext,
					mContext.getString(R.string.auth_register_mobile_invalid),
					Toast.LENGTH_SHORT).show();
		} else {
			tvSendCode.setEnabled(false);
			tvSendCode
					.setBackgroundResource(R.drawable.auth_login_get_verification_code_button_bg_select_selector);
			tvSendCode.setPadding(yqtuiApplication.dip2px(10),
					yqtuiApplication.dip2px(5), yqtuiApplication.dip2px(10),
					yqtuiApplication.dip2px(5));
			sendVerifyCodeRequest(strUserMobile);
            // The countdown starts without waiting for the send result; codeListener may end it
            // early.
            new Thread(coldThread).start();
		}
	}

	/**
	 * Checks the fields in the order mobile, password, verify code, invite code, and toasts only
	 * the first failure. The register button stays disabled while the request is running, and
	 * loadListener enables it again whatever the result.
	 */
	private void authRegister() {
		String strUserMobile = tvUserMobile.getText().toString();
		String strUserPass = tvUserPass.getText().toString();
		String strUserVerifyCode = tvUserVerifyCode.getText().toString();
		String strUserInviteCode = tvRequestCode.getText().toString();

		if (!CheckUtils.checkMobile(strUserMobile)) {
			Toast.makeText(mContext,
					mContext.getString(R.string.auth_register_mobile_invalid),
					Toast.LENGTH_SHORT).show();
		} else if (!CheckUtils.checkPass(strUserPass)) {
			Toast.makeText(mContext,
					mContext.getString(R.string.auth_register_password_invalid),
					Toast.LENGTH_SHORT).show();
		} else if (!CheckUtils.checkVerifyCode(strUserVerifyCode)) {
			Toast.makeText(mContext,
					mContext.getString(R.string.auth_register_code_invalid),
					Toast.LENGTH_SHORT).show();
		} else if (!CheckUtils.checkInviteCode(strUserInviteCode)) {
			Toast.makeText(mContext,
					mContext.getString(R.string.auth_register_invite_invalid),
					Toast.LENGTH_SHORT).show();
		} else {
			tvRegister.setEnabled(false);
			sendRequest(strUserMobile, strUserPass, strUserVerifyCode,
					strUserInviteCode);
		}
	}

	private void sendVerifyCodeRequest(String strMobile) {
		SendVerifyCodeAsyncTask sendTask = new SendVerifyCodeAsyncTask(
				codeListener, strMobile, 1);
		sendTask.execute();
	}

	/**
	 * Code 1 lets the countdown run on. Any other code shows the message, makes coldThread stop at
	 * its next bStop check, and restores the button at once through message 1. coldThread sends
	 * message 1 again when it exits, which repeats the same reset.
	 */
	private INotifyCommon codeListener = new INotifyCommon() {

		@Override
		public void notifyChange(int resultCode, String strMessage) {
			if (resultCode != 1) {
                bStop = true;
				Toast.makeText(mContext, strMessage, Toast.LENGTH_SHORT).show();
				mHandler.sendEmptyMessage(1);
			}
		}
	};

	private void sendRequest(String strUserMobile, String strUserPass,
			String strUserVerifyCode, String strRequestCode) {
		RegisterAsyncTask registerTask = new RegisterAsyncTask(loadListener,
				strUserMobile, strUserPass, strUserVerifyCode, strRequestCode);
		registerTask.execute();
	}

	
	private INotifyCommon loadListener = new INotifyCommon() {

		@Override
		public void notifyChange(int resultCode, String strMessage) {
			// The button is re-enabled before the branch, so after a failure the form can be
			// submitted again.
			tvRegister.setEnabled(true);
			if (resultCode == 1) {
				// The credentials are saved from the fields before the nickname screen opens and
				// the host activity finishes.
				saveUserInfo();
				IntentOpre.startNodifyNick(getActivity(), 1);
				getActivity().finish();
			} else {
				Toast.makeText(mContext, strMessage, Toast.LENGTH_SHORT).show();
			}
		}
	};

	private void startMainActivity() {
		Intent intent = new Intent();
		intent.setClass(mContext, MainActivity.class);
		startActivity(intent);
		((Activity) mContext).finish();
	}

	/**
	 * Uses the same keys and encryption as the login fragment's saveUserInfo, so the login form is
	 * pre-filled with these values the next time it loads.
	 */
	private void saveUserInfo() {
		String strUserMobile = tvUserMobile.getText().toString();
		String strUserPass = tvUserPass.getText().toString();
		String strUserEncodePass = SecurityUtil.encrypt(strUserPass.getBytes());
		BasicCache basicCache = BasicCache.getInstance(mContext);
		basicCache.WriteSharedPreferences("CACHE_USER_MOBILE",
				strUserMobile);
		basicCache.WriteSharedPreferences("CACHE_USER_PASSWORD",
				strUserEncodePass);
	}

	// Counts down the resend delay once per second until it ends or bStop is set
	private Runnable coldThread = new Runnable() {

		@Override
		public void run() {
			// 120 steps of one second give about two minutes. bStop is checked before each tick,
			// so a stop takes effect within a second. Setting bStop to false here clears a stop
			// left over from an earlier run.
			int iCount = 120;
			bStop = false;
			while (iCount > 0) {
				if (bStop) {
					break;
				}
				Message msg = mHandler.obtainMessage();
				msg.what = 0;
				msg.obj = iCount;
				mHandler.sendMessage(msg);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				iCount--;
			}
			// Sent both when the count reaches zero and when bStop ends the loop, so the send
			// button is restored whenever the thread exits.
			mHandler.sendEmptyMessage(1);
		}
	};
}
