/*
 * Runs a dialog that unbinds a kid account once the user enters an SMS code. The code button sends
 * a code to the logged-in user's phone and starts a thread that counts down on the button through
 * mHandler. codeListener stops that count through bStop if sending fails. OK runs
 * RelieveKidAccountAsyncTask with strKidPhone and the code. On success, delKidAccountListener
 * posts RelieveKidEvent, dismisses the dialog and calls onSuccess; in every case it toasts the
 * message and hides the progress dialog.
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
import com.oblevik.yqtui.my.event.RelieveKidEvent;
import com.oblevik.yqtui.my.task.RelieveKidAccountAsyncTask;
import com.oblevik.yqtui.my.task.SendCodeAsyncTask;
import com.oblevik.yqtui.utils.CheckUtils;
import com.oblevik.yqtui.utils.DeviceUtil;
import com.oblevik.yqtui.yqtuiApplication;

import de.greenrobot.event.EventBus;

public class KidAccountRelieveDialog extends Dialog{
	private String strKidPhone;
	private Context mContext;
	private CustomProgressDialog pgLoading;
	private TextView btnCode;
	private EditText etCode;
	/**
	 * Used without a null check: onCancel is called from the close icon and onSuccess after a
	 * successful unbind.
	 */
	private OnCustomPayDialogListener customDialogListener;

	public KidAccountRelieveDialog(Context context, String strKidPhone, OnCustomPayDialogListener customDialogListener) {
		super(context);
		this.mContext = context;
		this.strKidPhone = strKidPhone;
		this.customDialogListener = customDialogListener;
	}
	
	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        
        // Has to precede setContentView, since window features are fixed once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.kid_account_relieve_dialog);
        
        ImageView tvCancel = (ImageView)findViewById(R.id.custom_pay_dialog_cancel);
        etCode = (EditText)findViewById(R.id.et_code);
        btnCode = (TextView) findViewById(R.id.btn_code);
        btnCode.setOnClickListener(clickCode);
        // The handler is created on the UI thread so that the countdown thread's messages update
        // btnCode there.
        initHandler();
        
        tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				customDialogListener.onCancel();
			}
		});
        
        TextView tvPhone = (TextView)findViewById(R.id.tv_phone);
        // Shows the kid's number, not the logged-in user's number that receives the code.
        tvPhone.setText(strKidPhone);
        
        RelativeLayout tvAmount = (RelativeLayout)findViewById(R.id.view_bg);
       
        TextView tvOk = (TextView)findViewById(R.id.btn_ok);
        tvOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Checked untrimmed, so whitespace passes and RelieveKidAccount then sends an
				// empty code.
				if (etCode.getText().toString().length()<=0) {
					Toast.makeText(mContext, "验证码不能为空", Toast.LENGTH_SHORT).show();
				}else {
					RelieveKidAccount();
				}
			}
		});
        // Example: with SCREEN_WIDTH 1080 and DeviceUtil.dip2px(90) returning 270, view_bg is 810
        // px wide and wraps its height.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(yqtuiApplication.SCREEN_WIDTH-DeviceUtil.dip2px(90),LinearLayout.LayoutParams.WRAP_CONTENT);
        tvAmount.setLayoutParams(lp);
        
	}
	
	private void initHandler() {
        mHandler = new Handler() {  
              
            @Override  
            public void handleMessage(Message msg) {  
                // Case 0 writes the remaining seconds and keeps the button disabled; case 1 puts
                // back the label and enables it.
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
	
    private void RelieveKidAccount(){
		String strCode = etCode.getText().toString().trim();
		// The progress dialog stays up until delKidAccountListener hides it.
		showSubmitProgress();
		RelieveKidAccountAsyncTask task = new RelieveKidAccountAsyncTask(delKidAccountListener, strKidPhone, strCode);
		task.execute();
	}
	
	private void showSubmitProgress() {
		pgLoading = new CustomProgressDialog(this.mContext, "正在解绑...");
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
			String strMobile = UserInfoDataStruct.getInstance().getUserPhone();
			if (!CheckUtils.checkMobile(strMobile)) {
				Toast.makeText(mContext, mContext.getString(R.string.auth_register_mobile_invalid), Toast.LENGTH_SHORT).show();
			} else {
				// Disabled straight away so a quick second tap cannot start another send and
				// thread before the first tick.
				btnCode.setEnabled(false);
				sendVerifyCodeRequest(strMobile);
				new Thread(coldThread).start();
      		}
		}
	};
	
	private void sendVerifyCodeRequest(String strMobile) {
       SendCodeAsyncTask sendTask = new SendCodeAsyncTask(codeListener, strMobile, 4);
		sendTask.execute();
	}
    
    private Handler mHandler;  
    /**
     * True stops the countdown before its next tick. The thread clears it on start, so each new
     * countdown runs.
     */
    private boolean bStop;
    private Runnable coldThread = new Runnable() {  
  
        @Override  
        public void run() {  
        	bStop = false;
            // Counts 120s down to 1s, one tick per second, and then always sends message 1 to
            // reset the button.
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
			// Result code 1 means the unbind succeeded. The toast below uses
			// yqtuiApplication.mContext instead of the dialog's context.
			if (resultCode == 1) {
				EventBus.getDefault().post(new RelieveKidEvent());
				dismiss();
				customDialogListener.onSuccess();
			}
			Toast.makeText(yqtuiApplication.mContext, strMessage, Toast.LENGTH_SHORT).show();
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
		// A successful send needs nothing more because the countdown is already running.
		if (resultCode != 1) {
			bStop = true;
			Toast.makeText(mContext, strMessage, Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessage(1); 
		}
	}
};
}
