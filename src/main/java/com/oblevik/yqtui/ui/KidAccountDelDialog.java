/*
 * Runs a confirmation dialog that deletes a kid account once the user enters an SMS code. The code
 * button checks the logged-in user's phone, starts SendCodeAsyncTask, and starts a thread that
 * counts down through mHandler so the button text changes on the UI thread. A failed send sets
 * bStop to end the count early. OK runs DelKidAccountAsyncTask, and delKidAccountListener either
 * posts DelKidEvent, closes the dialog and calls onSuccess, or leaves it open; in both cases it
 * toasts the message.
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
import com.oblevik.yqtui.global.bean.UserInfoDataStruct;
import com.oblevik.yqtui.global.interfaces.INotifyCommon;
import com.oblevik.yqtui.my.event.DelKidEvent;
import com.oblevik.yqtui.my.task.DelKidAccountAsyncTask;
import com.oblevik.yqtui.my.task.SendCodeAsyncTask;
import com.oblevik.yqtui.utils.CheckUtils;
import com.oblevik.yqtui.utils.DeviceUtil;
import com.oblevik.yqtui.yqtuiApplication;

import de.greenrobot.event.EventBus;

public class KidAccountDelDialog extends Dialog{
	private String phone, strKidPhone;
	private Context mContext;
	private TextView btnCode;
	private EditText etCode;
	private CustomProgressDialog pgLoading;
	/**
	 * Called without a null check, with onCancel from the close icon and onSuccess after deletion,
	 * so callers must pass a listener.
	 */
	private OnCustomPayDialogListener customDialogListener;

	public KidAccountDelDialog(Context context, String phone, String strKidPhone, OnCustomPayDialogListener customDialogListener) {
		super(context);
		this.mContext = context;
		this.phone = phone;
		this.strKidPhone = strKidPhone;
		this.customDialogListener = customDialogListener;
	}
	
	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        
        // This must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.kid_account_del_dialog);
        
        ImageView tvCancel = (ImageView)findViewById(R.id.custom_pay_dialog_cancel);
        etCode = (EditText)findViewById(R.id.et_code);
        btnCode = (TextView) findViewById(R.id.btn_code);
        btnCode.setOnClickListener(clickCode);
        // Building the handler here on the UI thread lets the countdown thread post ticks that
        // then change the button on the UI thread.
        initHandler();
        
        tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				customDialogListener.onCancel();
			}
		});
        
        TextView tvPhone = (TextView)findViewById(R.id.tv_phone);
        tvPhone.setText(phone);
        
        RelativeLayout tvAmount = (RelativeLayout)findViewById(R.id.view_bg);
       
        TextView tvOk = (TextView)findViewById(R.id.btn_ok);
        tvOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Length is checked before trimming, so a code of only spaces passes here and
				// delKidAccount sends it as an empty string.
				if (etCode.getText().toString().length()<=0) {
					Toast.makeText(mContext, "验证码不能为空", Toast.LENGTH_SHORT).show();
				}else {
					delKidAccount();
				}
			}
		});
        // Width is the screen width less DeviceUtil.dip2px(90); with SCREEN_WIDTH 1080 and a
        // result of 270, the panel is 810 px wide.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(yqtuiApplication.SCREEN_WIDTH-DeviceUtil.dip2px(90),LinearLayout.LayoutParams.WRAP_CONTENT);
        tvAmount.setLayoutParams(lp);
        
	}
	
	private void initHandler() {
        mHandler = new Handler() {  
              
            @Override  
            public void handleMessage(Message msg) {  
                // what 0 shows the seconds in obj, for example "57s", and keeps the button
                // disabled. what 1 restores the label and re-enables the button, after the
                // countdown or a failed send.
                switch (msg.what) {
	                case 0:
                        int iCount = (Integer)msg.obj;
                        btnCode.setText(iCount+"s"); 
                        btnCode.setEnabled(false); 
                        break ;
	                case 1:
                        btnCode.setText(R.string.auth_login_verify_code_get); 
                        btnCode.setEnabled(true); 
                        break ;
                }
                
            }  
        };  
    }  
	
    private void delKidAccount(){
		String strCode = etCode.getText().toString().trim();
		// Only delKidAccountListener hides this progress dialog, whatever the result.
		showSubmitProgress();
		DelKidAccountAsyncTask task = new DelKidAccountAsyncTask(delKidAccountListener, phone, strKidPhone, strCode);
		task.execute();
	}
	
	private void showSubmitProgress() {
		pgLoading = new CustomProgressDialog(this.mContext, "正在删除...");
		pgLoading.show();
	}
	
	private void hideSubmibProgress() {
		if (pgLoading != null) {
			pgLoading.dismiss();
		}
	}
    
    View.OnClickListener clickCode = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The code is sent to the logged-in user's phone, not to phone or strKidPhone.
			String strMobile = UserInfoDataStruct.getInstance().getUserPhone();
			if (!CheckUtils.checkMobile(strMobile)) {
				Toast.makeText(mContext, mContext.getString(R.string.auth_register_mobile_invalid), Toast.LENGTH_SHORT).show();
			} else {
				btnCode.setEnabled(false);
				sendVerifyCodeRequest(strMobile);
				new Thread(coldThread).start();
      		}
		}
	};
	
	private void sendVerifyCodeRequest(String strMobile) {
       SendCodeAsyncTask sendTask = new SendCodeAsyncTask(codeListener, strMobile, 3);
		sendTask.execute();
	}
    
    private Handler mHandler;  
    private boolean bStop;
    private Runnable coldThread = new Runnable() {  
  
        @Override  
        public void run() {  
        	bStop = false;
            // Sends 120 ticks one second apart (120s down to 1s), then the reset after the last
            // sleep. An interrupt only shortens the current sleep.
            for (int iCount = 120; iCount > 0 && !bStop; --iCount) { 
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
	
	private INotifyCommon delKidAccountListener = new INotifyCommon() {
		@Override 
		public void notifyChange(int resultCode, String strMessage) {
			// Only 1 counts as success; any other code keeps the dialog open so the user can tap
			// OK again.
			if (resultCode == 1) {
				EventBus.getDefault().post(new DelKidEvent());
				dismiss();
				customDialogListener.onSuccess();
			}
			Toast.makeText(mContext, strMessage, Toast.LENGTH_SHORT).show();
			hideSubmibProgress();
		}
	};
public interface OnCustomPayDialogListener {
	public void onSuccess();
	public void onCancel();
}

private INotifyCommon codeListener = new INotifyCommon() {
	@Override 
	public void notifyChange(int resultCode, String strMessage) {
		// On failure the countdown is stopped and the button is reset at once, without waiting for
		// the loop to see bStop.
		if (resultCode != 1) {
			bStop = true;
			Toast.makeText(mContext, strMessage, Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessage(1); 
		}
	}
};
}
