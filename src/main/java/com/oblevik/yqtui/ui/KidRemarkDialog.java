/*
 * Collects a remark name in a dialog and submits it through EditKidNameAsyncTask. The trimmed name
 * is kept in strKidName so the result listener can broadcast the same value that was sent.
 */
package com.oblevik.yqtui.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.global.interfaces.INotifyCommon;
import com.oblevik.yqtui.my.event.EditKidNameEvent;
import com.oblevik.yqtui.my.task.EditKidNameAsyncTask;
import com.oblevik.yqtui.utils.DeviceUtil;
import com.oblevik.yqtui.yqtuiApplication;

import de.greenrobot.event.EventBus;

/**
 * Dialog that sets a remark name for the kid whose id is iUserId, and posts an EditKidNameEvent and
 * calls the listener's onSuccess on success.
 */
public class KidRemarkDialog extends Dialog{
	private Context mContext;
	private CustomProgressDialog pgLoading;
	private EditText etRemark;
	/**
	 * Called without a null check, with onCancel from the close icon and onSuccess from
	 * editKidNameListener.
	 */
	private OnCustomPayDialogListener customDialogListener;
	/**
	 * The constructor sets this to the id of the kid being renamed, which is passed to
	 * EditKidNameAsyncTask.
	 */
	private int iUserId = 0;
	private String strKidName = "";

	public KidRemarkDialog(Context context, int iUserId, OnCustomPayDialogListener customDialogListener) {
		super(context);
		this.mContext = context;
		this.iUserId = iUserId;
		this.customDialogListener = customDialogListener;
	}
	
	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        
        // Needs to run before setContentView, or requesting the feature is no longer allowed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.kid_remark_dialog);
        
        ImageView tvCancel = (ImageView)findViewById(R.id.btn_cancel);
        etRemark = (EditText)findViewById(R.id.et_remark);
        tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				customDialogListener.onCancel();
			}
		});
        LinearLayout tvAmount = (LinearLayout)findViewById(R.id.view_bg);
       
        TextView tvOk = (TextView)findViewById(R.id.btn_ok);
        tvOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				remarkKidName();
			}
		});
        // For example, with SCREEN_WIDTH 1080 and DeviceUtil.dip2px(90) returning 270, the panel
        // is 810 px wide.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(yqtuiApplication.SCREEN_WIDTH-DeviceUtil.dip2px(90),LinearLayout.LayoutParams.WRAP_CONTENT);
        tvAmount.setLayoutParams(lp);
        
	}
	
	private void remarkKidName() {
		// Trimmed before the check, so an entry of only spaces is rejected like an empty one.
		strKidName = etRemark.getText().toString().trim();
		if (strKidName.length()<=0) {
			// Shows the error on the field and sends no request; the dialog stays open.
			etRemark.setError("字数太短");
		}else {
			EditKidNameAsyncTask task = new EditKidNameAsyncTask(editKidNameListener, strKidName, iUserId);
			// The task starts before the progress dialog is shown; only editKidNameListener hides
			// it.
			task.execute();
			showSubmitProgress();
		}
		
	}
	
	private void showSubmitProgress() {
		pgLoading = new CustomProgressDialog(this.mContext, "正在修改...");
		pgLoading.show();
	}
	
	private void hideSubmibProgress() {
		if (pgLoading != null) {
			pgLoading.dismiss();
		}
	}
	
	/**
	 * On success the trimmed name is broadcast, the dialog closes and the listener is told. On
	 * failure it stays open with the server message so the user can retry.
	 */
	private INotifyCommon editKidNameListener = new INotifyCommon() {
		@Override 
		public void notifyChange(int resultCode, String strMessage) {
			if (resultCode == 1) {
				EventBus.getDefault().post(new EditKidNameEvent(strKidName));
				dismiss();
				customDialogListener.onSuccess();
			}else {
				Toast.makeText(mContext, strMessage, Toast.LENGTH_SHORT).show();
			}
			hideSubmibProgress();
		}
	};
	
	public interface OnCustomPayDialogListener {
		public void onSuccess();
		public void onCancel();
	}
}
