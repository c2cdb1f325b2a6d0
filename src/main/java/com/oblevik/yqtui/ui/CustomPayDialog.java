/*
 * Confirms a withdrawal of a fixed amount to a chosen pay account, gated by an SMS verification
 * code. The code button checks the stored user phone, requests a code and starts a background
 * countdown that posts a message each second to a Handler made on the UI thread, and only that
 * Handler changes the button. The confirm button requires a non-empty code, then starts the
 * withdrawal task, shows a progress dialog and calls the listener's onSuccess at once. When the
 * task reports back, the cached balance is updated on success, an event is posted on EventBus and
 * both dialogs close. bStop is shared by the countdown thread and the code-request callback so a
 * failed request can cut the countdown short.
 */
package com.oblevik.yqtui.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.auth.task.SendVerifyCodeAsyncTask;
import com.oblevik.yqtui.global.bean.UserInfoDataStruct;
import com.oblevik.yqtui.global.interfaces.INotifyCommon;
import com.oblevik.yqtui.my.event.IncomeExpensesEvent;
import com.oblevik.yqtui.my.interfaces.INotifyDrawcash;
import com.oblevik.yqtui.my.task.LoadDrawcashAsyncTask;
import com.oblevik.yqtui.utils.CheckUtils;
import com.oblevik.yqtui.utils.DeviceUtil;
import com.oblevik.yqtui.yqtuiApplication;

import de.greenrobot.event.EventBus;

/**
 * 自定义提现确定对话框
 */
public class CustomPayDialog extends Dialog {

    public interface OnCustomPayDialogListener {
        void onSuccess();

        void onCancel();
    }

    private Context mContext;
    private OnCustomPayDialogListener customDialogListener;
    private String strBankType;
    private int userPayAccountId;
    private double money;
    private EditText etCode;
    private TextView btnCode;
    private Handler mHandler;
    /**
     * Set by the code-request callback on failure; the countdown loop checks it once a second and
     * stops early when it is true.
     */
    private boolean bStop;
    /**
     * Created in showSubmitProgress and dismissed by the withdrawal callback.
     */
    private CustomProgressDialog pgLoading;

    View.OnClickListener clickCode = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String strUserMobile = UserInfoDataStruct.getInstance().getUserPhone();
            // An invalid stored phone stops here with a toast, leaving the button enabled and no
            // countdown running.
            if (!CheckUtils.checkMobile(strUserMobile)) {
                Toast.makeText(mContext, mContext.getString(R.string.auth_register_mobile_invalid), Toast.LENGTH_SHORT).show();
                return;
            }

            // Stays disabled until the countdown thread posts message 1, so a second code cannot
            // be requested while one is pending.
            btnCode.setEnabled(false);
            sendVerifyCodeRequest(strUserMobile);

            new Thread(coldThread).start();
        }
    };

    public CustomPayDialog(Context context, String strBankType, int userPayAccountId, double money, OnCustomPayDialogListener customDialogListener) {
        super(context);
        mContext = context;
        this.strBankType = strBankType;
        this.userPayAccountId = userPayAccountId;
        this.money = money;
        this.customDialogListener = customDialogListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_wallet_pay_dialog);
        ImageView tvCancel = (ImageView) findViewById(R.id.custom_pay_dialog_cancel);
        etCode = (EditText) findViewById(R.id.et_code);
        btnCode = (TextView) findViewById(R.id.btn_code);
        btnCode.setOnClickListener(clickCode);
        // Must run before any click can start the countdown, because the thread posts to mHandler.
        initHandler();

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // Dismisses first, then informs the listener; the listener must be non-null here
                // and on the confirm path.
                customDialogListener.onCancel();
            }
        });

        TextView tvBankType = (TextView) findViewById(R.id.tv_bank_type);
        tvBankType.setText(strBankType);

        TextView tvMoney = (TextView) findViewById(R.id.tv_money);
        // String concatenation prints the double in Java's default form, so 100 is shown as
        // "100.0".
        tvMoney.setText("" + money);


        RelativeLayout tvAmount = (RelativeLayout) findViewById(R.id.view_bg);

        TextView tvOk = (TextView) findViewById(R.id.btn_ok);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only emptiness is checked here; the code is trimmed later when it is sent.
                if (etCode.getText().toString().length() <= 0) {
                    Toast.makeText(mContext, "验证码不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // Disabling the button keeps a second tap from starting another withdrawal
                    // request.
                    view.setEnabled(false);
                    sendDrawcash();
                    customDialogListener.onSuccess();
                }
            }
        });

        // Makes the background panel the screen width less 90 dp, with its height wrapping the
        // content.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(yqtuiApplication.SCREEN_WIDTH - DeviceUtil.dip2px(90), LinearLayout.LayoutParams.WRAP_CONTENT);
        tvAmount.setLayoutParams(lp);
    }

    private void initHandler() {
        // Bound to the thread running onCreate, so messages sent from the countdown thread are
        // handled there and can safely update the button.
        mHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    // Message 0 carries the remaining seconds as an Integer in obj and shows them,
                    // for example "57s".
                    case 0:
                        int iCount = (Integer) msg.obj;
                        btnCode.setText(iCount + "s");
                        break;
                    // Message 1 restores the button label and re-enables it; it is sent when the
                    // countdown ends or the code request fails.
                    case 1:
                        btnCode.setText(R.string.auth_login_verify_code_get);
                        btnCode.setEnabled(true);
                        break;

                }
            }
        };
    }

    /**
     * 发送提现请求
     */

    private void sendDrawcash() {
        // Sends the amount, the pay account id and the trimmed code; the progress dialog is shown
        // right after the task starts.
        LoadDrawcashAsyncTask task = new LoadDrawcashAsyncTask(drawcashListener, money, userPayAccountId, etCode.getText().toString().trim());
        task.execute();
        showSubmitProgress();
    }

    private INotifyDrawcash drawcashListener = new INotifyDrawcash() {
        @Override
        public void notifyChange(int resultCode, String strErrMsg) {
            // Result code 1 means the request was accepted: the cached balance drops by the
            // amount, so 500.0 minus 100.0 leaves 400.0, and an IncomeExpensesEvent of type 1
            // announces it.
            if (resultCode == 1) {
                Toast.makeText(mContext, "提现申请已提交", Toast.LENGTH_SHORT).show();
                UserInfoDataStruct userInfo = UserInfoDataStruct.getInstance();
                userInfo.setdBalance(userInfo.getdBalance() - money);
                EventBus.getDefault().post(new IncomeExpensesEvent(1, money));
                pgLoading.dismiss();
                dismiss();
            } else {
                // Any other code posts an IncomeExpensesEvent of type 2 with the same amount and
                // shows the returned message; the dialog closes in both cases.
                EventBus.getDefault().post(new IncomeExpensesEvent(2, money));
                Toast.makeText(mContext, strErrMsg, Toast.LENGTH_SHORT).show();
                pgLoading.dismiss();
                dismiss();
            }
        }
    };

    /**
     * 开始倒计时
     */
    private Runnable coldThread = new Runnable() {
        @Override
        public void run() {
            // Reset at the start of each run so an earlier failure does not stop a new countdown.
            bStop = false;
            // Counts from 120 down to 1 with one message per second, so the button reads "120s"
            // first and "1s" last, about two minutes in all; once bStop is set the loop ends after
            // the current second.
            for (int iCount = 120; iCount > 0 && !bStop; iCount--) {
                Message msg = mHandler.obtainMessage();
                msg.what = 0;
                msg.obj = iCount;
                mHandler.sendMessage(msg);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
            }

            // Sent whether the loop ran out or was stopped, so the button is restored either way.
            mHandler.sendEmptyMessage(1);
        }
    };

    /**
     * 发送获取验证码请求
     *
     * @param strMobile 手机号码
     */
    private void sendVerifyCodeRequest(String strMobile) {
        SendVerifyCodeAsyncTask sendTask = new SendVerifyCodeAsyncTask(codeListener, strMobile, 2);
        sendTask.execute();
    }

    private INotifyCommon codeListener = new INotifyCommon() {
        @Override
        public void notifyChange(int resultCode, String strMessage) {
            // Only failure is handled: the countdown is told to stop, the message is shown and the
            // button is restored at once through message 1; on success the countdown keeps
            // running.
            if (resultCode != 1) {
                bStop = true;
                Toast.makeText(mContext, strMessage, Toast.LENGTH_SHORT).show();
                mHandler.sendEmptyMessage(1);
            }
        }
    };

    private INotifyCommon applyListener = new INotifyCommon() {
        @Override
        public void notifyChange(int resultCode, String strMessage) {
            pgLoading.dismiss();

            if (resultCode == 1) {
                UserInfoDataStruct.getInstance();
                dismiss();
                customDialogListener.onSuccess();
            } else {
                Toast.makeText(mContext, strMessage, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * 显示提交进度框
     */
    private void showSubmitProgress() {
        pgLoading = new CustomProgressDialog(mContext, "正在提交...");
        pgLoading.show();
    }
}
