/*
 * Walks the user through linking a child account in three panels of one dialog: phone and SMS
 * code, a re-confirm step, then a name remark. Requesting a code starts SendCodeAsyncTask and a
 * worker thread that counts down 120 seconds by posting messages to mHandler, which updates the
 * code button on the main thread; a failed send sets bStop to end the count early. The first bind
 * sends phone and code as step 1, and a result of 6 switches to the re-confirm panel, which sends
 * them again as step 2. Success on either step stores iUserId and opens the remark panel, whose
 * save sends EditKidNameAsyncTask for that id.
 */
package com.oblevik.yqtui.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.global.bean.UserInfoDataStruct;
import com.oblevik.yqtui.global.interfaces.INotifyCommon;
import com.oblevik.yqtui.my.event.AddKidEvent;
import com.oblevik.yqtui.my.event.EditKidNameEvent;
import com.oblevik.yqtui.my.interfaces.INotifyAddKidAccount;
import com.oblevik.yqtui.my.task.AddKidAccountAsyncTask;
import com.oblevik.yqtui.my.task.EditKidNameAsyncTask;
import com.oblevik.yqtui.my.task.SendCodeAsyncTask;
import com.oblevik.yqtui.utils.CheckUtils;
import com.oblevik.yqtui.utils.DeviceUtil;
import com.oblevik.yqtui.yqtuiApplication;

import de.greenrobot.event.EventBus;

public class AddKidAccountDialog extends Dialog {

    private Context mContext;
    private OnCustomPayDialogListener customDialogListener;

    /**
     * Progress dialog for the name save; each showSubmitProgress call creates a new one.
     */
    private CustomProgressDialog pgLoading;
    private View viewBg1, viewBg2, viewBg3;
    private View btnBg1Ok, btnBg2Ok, btnBg3Ok;
    private EditText etPhoneNumber;
    private EditText etCode, etBg3Remark;
    private TextView btnCode;
    /**
     * Set by codeListener when the code request fails, checked once per second by coldThread, and
     * cleared at the start of each countdown.
     */
    private boolean bStop;
    private Handler mHandler;
    /**
     * Child account id from a successful bind step; it stays 0 until then and is sent with the
     * name edit.
     */
    private int iUserId = 0;

    View.OnClickListener clickCode = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String strUserMobile = etPhoneNumber.getText().toString().trim();
            // An invalid number only shows a toast; neither the request nor the countdown starts.
            if (!CheckUtils.checkMobile(strUserMobile)) {
                Toast.makeText(mContext,
                        mContext.getString(R.string.auth_register_mobile_invalid),//手机号无效
                        Toast.LENGTH_SHORT).show();
            } else {
                sendVerifyCodeRequest(strUserMobile);
                // The countdown runs off the main thread and only posts messages, because btnCode
                // may be changed only on the UI thread, where mHandler handles them.
                new Thread(coldThread).start(); //开启倒计时线程
            }
        }
    };

    private Runnable coldThread = new Runnable() {
        @Override
        public void run() {
            bStop = false;
            // Posts 120, 119, ... down to 1 once per second, so the button reads "120s" first and
            // "1s" last; after the loop ends or stops early, message 1 restores the label and
            // enables the button.
            for (int iCount = 120; iCount > 0; iCount--) {//120秒倒计时
                if (bStop) break;
                Message msg = mHandler.obtainMessage();
                msg.what = 0;
                msg.obj = iCount;
                mHandler.sendMessage(msg);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
            }
            mHandler.sendEmptyMessage(1);
        }
    };

    private INotifyAddKidAccount addKidListener = new INotifyAddKidAccount() {
        @Override
        public void notifyChange(int resultCode, String strMessage, int userId) {
            // Code 1 means the bind finished: the id is kept, AddKidEvent is broadcast and the
            // remark panel opens. Code 6 opens the re-confirm panel without a toast; any other
            // code only shows the server message and leaves panel 1 open.
            if (resultCode == 1) {
                iUserId = userId;
                EventBus.getDefault().post(new AddKidEvent());
                switchView(3);
            } else if(resultCode==6){
                switchView(2);
            }else{
                Toast.makeText(mContext, strMessage,
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    private INotifyAddKidAccount refirmAddKidListener = new INotifyAddKidAccount() {
        @Override
        public void notifyChange(int resultCode, String strMessage, int userId) {
            if (resultCode == 1) {
                iUserId = userId;
                switchView(3);
            }
            // Unlike the first step, the message is shown on success too; a failure leaves the
            // re-confirm panel open.
            Toast.makeText(mContext, strMessage, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Captured when save is pressed, so the event posted on success carries the submitted text
     * even if the field changes meanwhile.
     */
    private String strKidName = "";

    private INotifyCommon editKidNameListener = new INotifyCommon() {
        @Override
        public void notifyChange(int resultCode, String strMessage) {
            // Success closes the dialog; failure keeps panel 3 open for another try. The progress
            // dialog is hidden in both cases.
            if (resultCode == 1) {
                EventBus.getDefault().post(new EditKidNameEvent(strKidName));
                dismiss();
            } else {
                Toast.makeText(mContext, strMessage,
                        Toast.LENGTH_SHORT).show();
            }
            hideSubmibProgress();
        }
    };

    private INotifyCommon codeListener = new INotifyCommon() {
        @Override
        public void notifyChange(int resultCode, String strMessage) {
            // Only failure needs handling here: the countdown is stopped and message 1 re-enables
            // the button at once instead of after 120 seconds.
            if (resultCode != 1) {
                bStop = true;
                Toast.makeText(mContext, strMessage, Toast.LENGTH_SHORT)
                        .show();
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
                Toast.makeText(mContext,
                        strMessage,
                        Toast.LENGTH_SHORT).show();
            }
        }
    };


    public AddKidAccountDialog(Context context, OnCustomPayDialogListener customDialogListener) {
        super(context);
        this.mContext = context;
        this.customDialogListener = customDialogListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.account_kid_dialog);
        initViewClose();
        // Both run inside onCreate, before any click can arrive, so mHandler exists by the time
        // the code button starts a countdown.
        initView();
        initHandler();

        //设置宽度
        RelativeLayout tvAmount = (RelativeLayout) findViewById(R.id.view_bg);
        // Width is the screen width minus DeviceUtil.dip2px(90) and height wraps the content; the
        // LinearLayout params assume view_bg sits inside a LinearLayout.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(yqtuiApplication.SCREEN_WIDTH - DeviceUtil.dip2px(90), ViewGroup.LayoutParams.WRAP_CONTENT);
        tvAmount.setLayoutParams(lp);

    }

    // bg1 确定按钮， bg2 重新确认按钮， bg3 保存按钮
    private void initView() {
        btnBg1Ok = findViewById(R.id.btn_bg1_ok);
        btnBg2Ok = findViewById(R.id.btn_refirm);
        btnBg3Ok = findViewById(R.id.btn_bg3_ok);
        etCode = (EditText) findViewById(R.id.et_code);
        etPhoneNumber = (EditText) findViewById(R.id.et_phone_number);
        btnCode = (TextView) findViewById(R.id.btn_code);
        viewBg1 = findViewById(R.id.view_bg1);
        viewBg2 = findViewById(R.id.view_bg2);
        viewBg3 = findViewById(R.id.view_bg3);
        btnCode.setOnClickListener(clickCode);
        etBg3Remark = (EditText) findViewById(R.id.et_bg3_remark);

        btnBg1Ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty field is rejected here; bindKidAccount trims the text before
                // sending it.
                if (etCode.getText().toString().length() > 0) {
                    bindKidAccount();
                } else {
                    Toast.makeText(mContext, "验证码不能为空",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnBg2Ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refirmBindKidAccount();
            }
        });

        btnBg3Ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remarkKidName();
            }
        });
    }

    // 关闭按钮
    private void initViewClose() {
        ImageView tvCancel = (ImageView) findViewById(R.id.custom_pay_dialog_cancel);
        ImageView tvCancel2 = (ImageView) findViewById(R.id.custom_pay_dialog_cancel2);
        ImageView tvCancel3 = (ImageView) findViewById(R.id.custom_pay_dialog_cancel3);
        // Each of the three close icons, one per panel, dismisses the dialog and then reports
        // onCancel.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                customDialogListener.onCancel();
            }
        });
        tvCancel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                customDialogListener.onCancel();
            }
        });
        tvCancel3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                customDialogListener.onCancel();
            }
        });
    }

    //短信验证码倒计时消息处理
    private void initHandler() {
        // Created on the thread running onCreate, the main thread, so messages from the countdown
        // thread are handled where views may be changed. What 0 shows the remaining seconds and
        // disables the button; what 1 restores the label and enables it.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        int iCount = (Integer) msg.obj;
                        btnCode.setText(iCount + "s");
                        btnCode.setEnabled(false);
                        break;
                    case 1:
                        btnCode.setText(R.string.auth_login_verify_code_get);
                        btnCode.setEnabled(true);
                        break;
                    default:
                        break;
                }

            }
        };
    }


    //绑定子账号
    private void bindKidAccount() {
        String strPhoneNumber = etPhoneNumber.getText().toString().trim();
        String strVerfiyCode = etCode.getText().toString().trim();
        // The trailing 1 marks the first bind step; its result goes to addKidListener.
        AddKidAccountAsyncTask task = new AddKidAccountAsyncTask(addKidListener, strPhoneNumber, strVerfiyCode, 1);
        task.execute();
    }

    private void refirmBindKidAccount() {
        String strPhoneNumber = etPhoneNumber.getText().toString().trim();
        String strVerfiyCode = etCode.getText().toString().trim();
        // Same phone and code as the first bind, sent as the confirming step 2.
        AddKidAccountAsyncTask task = new AddKidAccountAsyncTask(refirmAddKidListener, strPhoneNumber, strVerfiyCode, 2);
        task.execute();
    }

    /**
     * Types 1, 2 and 3 each show one panel and hide the other two; any other value changes
     * nothing.
     */
    private void switchView(int type) {
        switch (type) {
            case 1:
                viewBg1.setVisibility(View.VISIBLE);
                viewBg2.setVisibility(View.GONE);
                viewBg3.setVisibility(View.GONE);
                break;
            case 2:
                viewBg1.setVisibility(View.GONE);
                viewBg2.setVisibility(View.VISIBLE);
                viewBg3.setVisibility(View.GONE);
                break;
            case 3:
                viewBg1.setVisibility(View.GONE);
                viewBg2.setVisibility(View.GONE);
                viewBg3.setVisibility(View.VISIBLE);
                break;
        }
    }

    //备注子账号名称
    private void remarkKidName() {
        strKidName = etBg3Remark.getText().toString().trim();
        // A name that is empty after trimming only sets an error on the field, and nothing is
        // sent.
        if (strKidName.length() <= 0) {
            etBg3Remark.setError("字数太短");
        } else {
            EditKidNameAsyncTask task = new EditKidNameAsyncTask(editKidNameListener, strKidName, iUserId);
            task.execute();
            showSubmitProgress();
        }
    }

    /**
     * 请求获取验证码处理
     *
     * @param strMobile 手机号
     */
    private void sendVerifyCodeRequest(String strMobile) {
        // The 2 is passed to SendCodeAsyncTask as its type argument; the result goes to
        // codeListener.
        SendCodeAsyncTask sendTask = new SendCodeAsyncTask(codeListener, strMobile, 2);
        sendTask.execute();
    }

    /**
     * 显示提交数据的进度条
     * 接口调用之前显示
     */
    private void showSubmitProgress() {
        pgLoading = new CustomProgressDialog(mContext, "正在提交...");
        pgLoading.show();
    }

    /**
     * 隐藏提交数据的进度条
     * 接口调用完成之后隐藏
     */
    private void hideSubmibProgress() {
        if (pgLoading != null) {
            pgLoading.dismiss();
        }
    }

    /**
     * Callback for the dialog's owner; onCancel follows dismissal from any of the close icons.
     */
    public interface OnCustomPayDialogListener {
        void onSuccess();

        void onCancel();
    }
}
