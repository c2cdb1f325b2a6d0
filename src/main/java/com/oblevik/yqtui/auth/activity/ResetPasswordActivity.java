/*
 * Password reset screen driven by a mobile number, an SMS verification code and a new password.
 * Edits in any of the three fields re-run checkOKState to enable or disable the reset button. The
 * send-code button requests a type 2 code. On success a background thread counts down 120 seconds
 * by posting messages to mHandler, which updates the button label on the main thread and finally
 * restores the button. A successful reset returns RESULT_OK to the caller and finishes.
 */
package com.oblevik.yqtui.auth.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.auth.task.ResetPassAsyncTask;
import com.oblevik.yqtui.auth.task.SendVerifyCodeAsyncTask;
import com.oblevik.yqtui.base.BaseActivity;
import com.oblevik.yqtui.global.interfaces.INotifyCommon;
import com.oblevik.yqtui.utils.CheckUtils;
import com.oblevik.yqtui.yqtuiApplication;

public class ResetPasswordActivity extends BaseActivity {

    private EditText tvMobile;
    private EditText tvNewPassword;
    private TextView tvVerifyCode;
    private TextView tvResetBtn;
    private TextView tvSendVerifyCode;
    private Handler mHandler;
    private Context mContext;
    private ImageView imgShowPass;

    private Boolean bShowPass = false;
    /**
     * Shared between the main thread and the countdown thread; setting it true ends the countdown
     * loop early.
     */
    private Boolean bStop = false;

    private TextWatcher changeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (checkOKState()) {
                tvResetBtn.setEnabled(true);
            } else {
                tvResetBtn.setEnabled(false);
            }
        }
    };

    /**
     * Counts from 120 down to 1, posting message 0 with the remaining seconds once per second, so
     * the label reads "120s", then "119s", and so on to "1s". After the loop ends, by reaching
     * zero or through bStop, it posts message 1 to restore the button.
     */
    private Runnable coldThread = new Runnable() {
        @Override
        public void run() {
            int iCount = 120;
            // Cleared at the start so a stop flag left by an earlier failed request does not end a
            // new countdown at once.
            bStop = false;
            while (iCount > 0 && !bStop) {
                Message msg = mHandler.obtainMessage();
                msg.what = 0;
                msg.obj = iCount;
                mHandler.sendMessage(msg);
                iCount--;
                // An interrupted sleep is ignored, and the loop simply carries on with the next
                // tick.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
            }
            mHandler.sendEmptyMessage(1);
        }
    };

    /**
     * Success starts the countdown thread. On failure the button, already disabled in authCode,
     * must be restored: the countdown is flagged to stop and message 1 is sent straight away.
     */
    private INotifyCommon codeListener = new INotifyCommon() {
        @Override
        public void notifyChange(int resultCode, String strMessage) {
            if(resultCode == 1) {
                new Thread(coldThread).start();
            } else {
                bStop = true;
                Toast.makeText(mContext,
                        strMessage,
                        Toast.LENGTH_SHORT).show();
                mHandler.sendEmptyMessage(1);
            }
        }
    };
    /**
     * Re-enables the reset button first so a failed attempt can be retried. On success the caller
     * receives RESULT_OK with an empty intent.
     */
    private INotifyCommon loadListener = new INotifyCommon() {
        @Override
        public void notifyChange(int resultCode, String strMessage) {
            tvResetBtn.setEnabled(true);
            if (resultCode == 1) {
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                ResetPasswordActivity.this.finish();
            } else {
                Toast.makeText(mContext,
                        strMessage,
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_reset_password);
        mContext = this;
        initView();
        // The handler is only used by callbacks that follow a click, so creating it after the
        // views are set up is enough. Created on the main thread, it runs handleMessage there.
        initHandler();
    }

    private void initView() {
        initTitle();
        initContent();
    }

    private void initTitle() {
        LinearLayout linearBackTitle = (LinearLayout) findViewById(R.id.app_title_back);
        linearBackTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResetPasswordActivity.this.finish();
            }
        });
    }

    private void initContent() {
        tvMobile = (EditText) findViewById(R.id.auth_reset_mobile);
        String strPhone = getIntent().getStringExtra("phone");
        // The prefilled number is set before the watcher is attached, so the prefill alone does
        // not run checkOKState.
        tvMobile.setText(strPhone);
        tvMobile.addTextChangedListener(changeListener);
        tvVerifyCode = (TextView) findViewById(R.id.auth_reset_verify_code);
        tvVerifyCode.addTextChangedListener(changeListener);
        tvNewPassword = (EditText) findViewById(R.id.auth_reset_password);
        tvNewPassword.addTextChangedListener(changeListener);
        tvSendVerifyCode = (TextView) findViewById(R.id.auth_reset_verify_code_send);
        tvSendVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authCode();
            }
        });
        imgShowPass = (ImageView) findViewById(R.id.auth_reset_password_show);
        imgShowPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bShowPass = !bShowPass;
                tvNewPassword.setInputType(InputType.TYPE_CLASS_TEXT | (bShowPass ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD :
                        InputType.TYPE_TEXT_VARIATION_PASSWORD));
                imgShowPass.setImageResource(bShowPass ? R.mipmap.auth_login_register_display_button : R.mipmap.auth_login_register_hide_button);
                Editable etext = tvNewPassword.getText();
                Selection.setSelection(etext, etext.length());
            }
        });
        tvResetBtn = (TextView) findViewById(R.id.auth_reset_btn);
        tvResetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authResetPassword();
            }
        });
    }

    /**
     * Requires a valid mobile number, verification code and password, in that order; it stays
     * silent because it only sets the button state.
     */
    private Boolean checkOKState() {
        String strUserMobile = tvMobile.getText().toString();
        String strUserPass = tvNewPassword.getText().toString();
        String strUserVerifyCode = tvVerifyCode.getText().toString();
        if (!CheckUtils.checkMobile(strUserMobile)) {
            return false;
        } else if (!CheckUtils.checkVerifyCode(strUserVerifyCode)) {
            return false;
        } else if (!CheckUtils.checkPass(strUserPass)) {
            return false;
        }
        return true;
    }

    private void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message 0 carries the remaining seconds as a boxed Integer in obj.
                switch (msg.what) {
                    case 0: {
                        int iCount = (int) msg.obj;
                        tvSendVerifyCode.setText(iCount + "s");
                    }
                    break;
                    case 1:
                        tvSendVerifyCode.setText(R.string.auth_login_verify_code_get);
                        tvSendVerifyCode.setBackgroundResource(R.drawable.auth_login_get_verification_code_button_bg_normal_selector);
                        // Padding is set again because changing the background resource can
                        // replace the view's padding.
                        tvSendVerifyCode.setPadding(yqtuiApplication.dip2px(10), yqtuiApplication.dip2px(5), yqtuiApplication.dip2px(10), yqtuiApplication.dip2px(5));
                        tvSendVerifyCode.setEnabled(true);
                        break;
                    default:
                }
            }
        };
    }

    /**
     * Validates the mobile number, then the password, then the code. A toast names the first one
     * that fails.
     */
    private void authResetPassword() {
        String strUserMobile = tvMobile.getText().toString();
        String strUserPass = tvNewPassword.getText().toString();
        String strUserVerifyCode = tvVerifyCode.getText().toString();
        if (!CheckUtils.checkMobile(strUserMobile)) {//手机号验证
            Toast.makeText(mContext,
                    mContext.getString(R.string.auth_register_mobile_invalid),
                    Toast.LENGTH_SHORT).show();
        } else if (!CheckUtils.checkPass(strUserPass)) {//密码验证
            Toast.makeText(mContext,
                    mContext.getString(R.string.auth_register_password_invalid),
                    Toast.LENGTH_SHORT).show();
        } else if (!CheckUtils.checkVerifyCode(strUserVerifyCode)) {//验证码验证
            Toast.makeText(mContext,
                    mContext.getString(R.string.auth_register_code_invalid),
                    Toast.LENGTH_SHORT).show();
        } else {
            sendRequest(strUserMobile, strUserPass, strUserVerifyCode);
            // Disabled until loadListener reports back, preventing duplicate reset requests.
            tvResetBtn.setEnabled(false);
        }
    }

    private void authCode() {
        String strUserMobile = tvMobile.getText().toString();
        if (!CheckUtils.checkMobile(strUserMobile)) {//手机号验证
            Toast.makeText(mContext,
                    mContext.getString(R.string.auth_register_mobile_invalid),
                    Toast.LENGTH_SHORT).show();
        } else {
            // The button is disabled and restyled before the request so repeated taps cannot
            // request several codes. It stays disabled until message 1 arrives.
            tvSendVerifyCode.setEnabled(false);
            tvSendVerifyCode.setBackgroundResource(R.drawable.auth_login_get_verification_code_button_bg_select_selector);
            tvSendVerifyCode.setPadding(yqtuiApplication.dip2px(10), yqtuiApplication.dip2px(5), yqtuiApplication.dip2px(10), yqtuiApplication.dip2px(5));
            sendVerifyCodeRequest(strUserMobile);
        }
    }

    private void sendVerifyCodeRequest(String strMobile) {
        // type 2: verification code for resetting the password
        SendVerifyCodeAsyncTask sendTask = new SendVerifyCodeAsyncTask(
                codeListener,
                strMobile,
                2);
        sendTask.execute();
    }

    /**
     * Each reset attempt uses a new task, since an AsyncTask runs only once.
     */
    private void sendRequest(String strUserMobile, String strUserPass,
                             String strUserVerifyCode) {
        ResetPassAsyncTask resetTask = new ResetPassAsyncTask(
                loadListener,
                strUserMobile,
                strUserPass,
                strUserVerifyCode
        );
        resetTask.execute();
    }
}
