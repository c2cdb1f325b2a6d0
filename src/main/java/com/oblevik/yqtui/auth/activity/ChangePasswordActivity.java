/*
 * Screen for changing the account password from an old and a new password field. A shared
 * TextWatcher re-checks both fields with CheckUtils.checkPass after every edit and enables the
 * save button only when both pass. Tapping save validates again, showing a toast for the first
 * invalid field. Otherwise it starts a ChangePassAsyncTask and disables the button. The task
 * reports back through loadListener, which re-enables the button and either closes the screen on
 * result 1 or shows the server's message.
 */
package com.oblevik.yqtui.auth.activity;

import android.content.Context;
import android.os.Bundle;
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
import com.oblevik.yqtui.auth.task.ChangePassAsyncTask;
import com.oblevik.yqtui.base.BaseActivity;
import com.oblevik.yqtui.global.interfaces.INotifyCommon;
import com.oblevik.yqtui.utils.CheckUtils;

public class ChangePasswordActivity extends BaseActivity {

    private EditText tvNewPassword;
    private TextView tvOldPassword;
    private TextView tvSaveBtn;
    private Context mContext;
    private ImageView imgShowPass;

    /**
     * Current visibility of the new password; false means masked, and each tap on the eye icon
     * flips it.
     */
    private Boolean bShowPass = false;

    /**
     * Attached to both password fields, so typing in either one refreshes the save button's
     * enabled state.
     */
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
                tvSaveBtn.setEnabled(true);
            } else {
                tvSaveBtn.setEnabled(false);
            }
        }
    };
    /**
     * Always re-enables the save button first, undoing the disable done when the request was sent,
     * so a failed request can be retried.
     */
    private INotifyCommon loadListener = new INotifyCommon() {
        @Override
        public void notifyChange(int resultCode, String strMessage) {
            tvSaveBtn.setEnabled(true);
            // Result 1 means the change succeeded: a toast is shown and the activity finishes; any
            // other code shows the server-provided message.
            if (resultCode == 1) {
                Toast.makeText(mContext, "修改成功！", Toast.LENGTH_SHORT).show();
                ChangePasswordActivity.this.finish();
            } else {
                Toast.makeText(mContext, strMessage, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_change_password);
        mContext = this;
        initView();
    }

    /**
     * Title setup runs before the content views are looked up; the two do not depend on each
     * other.
     */
    private void initView() {
        initTitle();
        initContent();
    }

    private void initTitle() {
        LinearLayout linearBackTitle = (LinearLayout) findViewById(R.id.app_title_back);
        linearBackTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangePasswordActivity.this.finish();
            }
        });
        TextView tvBackTitle = (TextView) findViewById(R.id.app_title_back_title);
        tvBackTitle.setText("修改密码");
    }

    private void initContent() {
        tvOldPassword = (TextView) findViewById(R.id.auth_change_old_password);
        tvOldPassword.addTextChangedListener(changeListener);
        tvNewPassword = (EditText) findViewById(R.id.auth_change_new_password);
        tvNewPassword.addTextChangedListener(changeListener);
        imgShowPass = (ImageView) findViewById(R.id.auth_change_new_password_show);
        imgShowPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bShowPass = !bShowPass;
                // Changing the input type switches between plain and masked text while keeping the
                // text class.
                tvNewPassword.setInputType(InputType.TYPE_CLASS_TEXT | (bShowPass ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD :
                        InputType.TYPE_TEXT_VARIATION_PASSWORD));
                imgShowPass.setImageResource(bShowPass ? R.mipmap.auth_login_register_display_button : R.mipmap.auth_login_register_hide_button);
                // Resetting the input type can move the caret, so it is put back at the end of the
                // current text.
                Editable etext = tvNewPassword.getText();
                Selection.setSelection(etext, etext.length());
            }
        });
        tvSaveBtn = (TextView) findViewById(R.id.auth_change_btn);
        tvSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authChangePassword();
            }
        });
    }

    /**
     * Same rules as authChangePassword but silent, used only to drive the button state; both
     * passwords must pass checkPass.
     */
    private Boolean checkOKState() {
        String strOldPass = tvOldPassword.getText().toString();
        String strNewPass = tvNewPassword.getText().toString();
        if (!CheckUtils.checkPass(strOldPass)) {
            return false;
        } else if (!CheckUtils.checkPass(strNewPass)) {
            return false;
        }
        return true;
    }

    /**
     * Re-validates on click and names the problem with a toast, checking the old password before
     * the new one.
     */
    private void authChangePassword() {
        String strUserOldPass = tvOldPassword.getText().toString();
        String strUserNewPass = tvNewPassword.getText().toString();
        if (!CheckUtils.checkPass(strUserOldPass)) {
            Toast.makeText(mContext,
                    mContext.getString(R.string.auth_register_password_invalid),
                    Toast.LENGTH_SHORT).show();
        } else if (!CheckUtils.checkPass(strUserNewPass)) {
            Toast.makeText(mContext,
                    mContext.getString(R.string.auth_register_password_invalid),
                    Toast.LENGTH_SHORT).show();
        } else {
            sendRequest(strUserOldPass, strUserNewPass);
            // Disabled after dispatch so repeated taps cannot start parallel requests;
            // loadListener re-enables it.
            tvSaveBtn.setEnabled(false);
        }
    }

    /**
     * A new task is built for every attempt because an AsyncTask instance can be executed only
     * once.
     */
    private void sendRequest(String strUserOldPass, String strUserNewPass) {
        ChangePassAsyncTask resetTask = new ChangePassAsyncTask(
                loadListener,
                strUserOldPass,
                strUserNewPass
        );
        resetTask.execute();
    }
}
