/*
 * Shows the profile of the person about to be set as responsible, taken wholly from intent extras
 * supplied by SetParentDetailActivity, and sends the confirmation. Tapping the button shows a
 * progress dialog and runs LoadSetParentAsyncTask with the team user id and spread id. Its
 * callback dismisses the dialog; on result code 1 it posts XieyiAuthSucced, shows a success
 * message and closes, and on any other code it shows the returned message.
 */
package com.oblevik.yqtui.team.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.base.BaseActivity;
import com.oblevik.yqtui.global.event.XieyiAuthSucced;
import com.oblevik.yqtui.global.interfaces.INotifyCommon;
import com.oblevik.yqtui.team.task.LoadSetParentAsyncTask;
import com.oblevik.yqtui.ui.CustomProgressDialog;
import com.oblevik.yqtui.utils.ToastUtils;
import com.oblevik.yqtui.yqtuiApplication;

import de.greenrobot.event.EventBus;

public class SetParentConfirmActivity extends BaseActivity {

	private Context mContext;
	private LinearLayout linearContent;
	private String strNickName = "";
	private String strUserPhone = "";
	private String strUserHeadUrl = "";
	private int iCreditType = 0;
	private int iSpreadId;
	private int iTeamUserId;
	private int iSex = 1;
	private CustomProgressDialog progress;

	private ImageView imgHead;
	private TextView tvUserName;
	private TextView tvUserSex;
	private TextView tvUserPhone;
	private ImageView imgAuthStatus;
	private TextView tvButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_parent_confirm_activity);
		// mContext must be set before any click, since showProgress and the failure toast both use
		// it.
		mContext = this;
		initView();
		// loadData runs after initView because it writes into the views that initView looks up.
		loadData();
	}

	private void initView() {
		setTitle("确认信息");
		linearContent = (LinearLayout) findViewById(R.id.verify_friend_detail_content);
		imgHead = (ImageView) findViewById(R.id.verify_friend_detail_head);
		imgAuthStatus = (ImageView) findViewById(R.id.img_auth_status);
		tvUserName = (TextView) findViewById(R.id.verify_friend_detail_nick);
		tvUserSex = (TextView) findViewById(R.id.verify_friend_detail_sex);
		tvUserPhone = (TextView) findViewById(R.id.verify_friend_detail_phone);
		tvButton = (TextView) findViewById(R.id.verify_friend_detail_op);
		tvButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendSetRequest();
			}
		});
	}

	private void loadData() {
		strNickName = getIntent().getStringExtra("nick_name");
		strUserPhone = getIntent().getStringExtra("user_phone");
		strUserHeadUrl = getIntent().getStringExtra("user_head_url");
		iCreditType = getIntent().getIntExtra("credit_type", 0);
		iSpreadId = getIntent().getIntExtra("spread_id", 0);
		iTeamUserId = getIntent().getIntExtra("team_user_id", 0);
		iSex = getIntent().getIntExtra("sex", 1);

		yqtuiApplication.imageLoader.displayImage(strUserHeadUrl, imgHead, yqtuiApplication.options);
		tvUserName.setText(strNickName);
		
		imgAuthStatus.setVisibility(View.VISIBLE);
		// Credit types 0, 1 and 2 select the not-certified, enterprise and personal badges; any
		// other value leaves the badge visible with whatever image the layout gives it.
		switch (iCreditType) {
		case 0:
			imgAuthStatus.setImageResource(R.mipmap.not_certified);
			break;
		case 1:
			imgAuthStatus.setImageResource(R.mipmap.enterprise_certification);
			break;
		case 2:
			imgAuthStatus.setImageResource(R.mipmap.personal_authentication);
			break;
		}
		
		// Only 1 maps to male; 0 or any other value is shown as female.
		tvUserSex.setText(iSex == 1 ? "男" : "女");
		tvUserPhone.setText(strUserPhone);
	}
	
	/**
	 * The dialog is created on first use and reused on later attempts.
	 */
	private void showProgress() {
		if (progress == null) {
			progress = new CustomProgressDialog(mContext, "正在设置...");
		}
		progress.show();
	}
	
	private void sendSetRequest() {
		showProgress();
		// Both ids come from loadData; an extra missing from the intent is sent as 0.
		LoadSetParentAsyncTask addTask = new LoadSetParentAsyncTask(addListener, iTeamUserId, iSpreadId);
		addTask.execute();
	}

	private INotifyCommon addListener = new INotifyCommon() {
		
		@Override
		public void notifyChange(int resultCode, String strMessage) {
			// The dialog is dismissed before branching so it closes on both success and failure.
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}
			if (resultCode == 1) {
				// onEvent in SetParentActivity and SetParentDetailActivity finishes those screens
				// on this event, so the earlier steps close along with this one.
				EventBus.getDefault().post(new XieyiAuthSucced());
				ToastUtils.showRetInfo(yqtuiApplication.mContext, "设置负责人成功");
				finish();
			} else {
				Toast.makeText(mContext, strMessage, Toast.LENGTH_SHORT).show();
			}
		}
	};

}
