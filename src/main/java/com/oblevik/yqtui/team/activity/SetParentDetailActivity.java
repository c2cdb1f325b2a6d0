/*
 * Second step of setting a responsible person; the "type" extra chooses the behaviour, with 0
 * treated as a promoter and any other value as a merchant. A promoter enters a code or picks a
 * number through ContactChooseActivity, and SetParentAsyncTask checks it; on success the returned
 * person is passed to SetParentConfirmActivity. A merchant enters a contract number instead, sent
 * with ApplyParentAsyncTask, and success posts XieyiAuthSucced. An empty field or an error from
 * either task is shown in tvError.
 */
package com.oblevik.yqtui.team.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.base.BaseActivity;
import com.oblevik.yqtui.global.event.XieyiAuthSucced;
import com.oblevik.yqtui.spread.interfaces.INotifyApplyParentEvent;
import com.oblevik.yqtui.spread.interfaces.INotifySetParentEvent;
import com.oblevik.yqtui.spread.task.ApplyParentAsyncTask;
import com.oblevik.yqtui.spread.task.SetParentAsyncTask;
import com.oblevik.yqtui.team.bean.VerifySetParentStruct;
import com.oblevik.yqtui.utils.Data;
import com.oblevik.yqtui.utils.ToastUtils;
import com.oblevik.yqtui.yqtuiApplication;

import de.greenrobot.event.EventBus;

public class SetParentDetailActivity extends BaseActivity {

	private Context mContext;
	private View imgContact1;
	private View btnNext;
	private EditText etCode;
	private View btnFinish;
	private TextView tvTitle;
	private int iType;
	private int iSpreadId;
	/**
	 * These are the "type" values SetParentActivity sends. Only STAFF_KEY is ever compared, so the
	 * merchant path runs for any value other than 0.
	 */
	private final int STAFF_KEY = 0;
	private final int BOSS_KEY = 1;
	private final String BOSS_TITLE = "请填写您与易企推签订合同的合同编号";
	private final String APPLY_BOSS_SUCCEED = "恭喜，您已成为负责人";
	/**
	 * Holds the field's text as captured when Next was tapped; the tasks read this value, not the
	 * live field.
	 */
	private String strCode = "";
	private TextView tvError;
	private View page1;
	private View page2;
	private View btnContact;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_parent_detail_activity);
		iSpreadId = getIntent().getIntExtra("spread_id", 0);
		iType = getIntent().getIntExtra("type", 0);

		initView();
	}

	private void initView() {
		initTitle();
		initContent();
	}

	private void initTitle() {
		if (iType == STAFF_KEY) {
			setTitle("我是推广员");
		} else {
			setTitle("我是商户");
		}
	}

	private void initContent() {
		tvError = (TextView) findViewById(R.id.tv_error);
		btnNext = findViewById(R.id.btn_next);
		btnFinish = findViewById(R.id.btn_finish);
		etCode = (EditText) findViewById(R.id.et_code);
		page1 = findViewById(R.id.view_opera);
		page2 = findViewById(R.id.view_opera2);
		btnContact = findViewById(R.id.btn_contact);
		imgContact1 = findViewById(R.id.btn_contact1);

		// Both branches share one layout: the promoter path keeps the contact buttons, while the
		// merchant path hides them and relabels the field.
		if (iType == STAFF_KEY) {
			btnNext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isEmptyCode()) {
						tvError.setText("不能为空");
					} else {
						strCode = etCode.getText().toString();
						
						// 进行操作
						requestSetParent();
					}
					
				}
			});
			
			btnContact.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SetParentDetailActivity.this, ContactChooseActivity.class);
					// onActivityResult checks for request code 0 before copying the chosen phone
					// into the field.
					startActivityForResult(intent, 0);
				}
			});

		} else {
			imgContact1.setVisibility(View.GONE);
			btnContact.setVisibility(View.GONE);

			tvTitle = (TextView) findViewById(R.id.tv_title);
			tvTitle.setText("合同编号");
			etCode.setHint("请填写您与易企推签订合同的合同编号");
			btnNext.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isEmptyCode()) {
						tvError.setText("不能为空");
					} else {
						strCode = etCode.getText().toString();
						// 进行操作
						requestApplyParent();
					}

				}
			});
		}
	}

	/**
	 * Only zero length counts as empty, so a field of spaces passes and is sent as is.
	 */
	private boolean isEmptyCode() {
		return etCode.getText().length() == 0;
	}

	INotifySetParentEvent setParentEvent = new INotifySetParentEvent() {

		// data = 被设置者的信息
		@Override
		public void notifyChange(int resultCode, String strErrMsg, VerifySetParentStruct data) {
			// On success the confirm screen opens but this screen stays underneath; it closes
			// later when the confirm screen posts XieyiAuthSucced.
			if (resultCode == 1) {
				Intent intent = new Intent();
				intent.putExtra("nick_name", data.strNickName);
				intent.putExtra("user_phone", data.strUserPhone);
				intent.putExtra("user_head_url", data.strUserHeadUrl);
				intent.putExtra("team_user_id", data.iTeamUserId);
				intent.putExtra("spread_id", data.iSpreadId);
				intent.putExtra("credit_type", data.iCreditType);
				intent.putExtra("sex", data.iSex);
				intent.setClass(SetParentDetailActivity.this, SetParentConfirmActivity.class);
				startActivity(intent);
			} else {
				tvError.setText(strErrMsg);
			}
		}
	};

	INotifyApplyParentEvent applyParentEvent = new INotifyApplyParentEvent() {

		@Override
		public void notifyChange(int resultCode, String strErrMsg) {
			if (resultCode == 1) {
				ToastUtils.showRetInfo(yqtuiApplication.mContext, APPLY_BOSS_SUCCEED);
				// The event carries 2 here. onEvent in this class and in SetParentActivity
				// finishes on it, so the merchant flow closes without a confirm step.
				EventBus.getDefault().post(new XieyiAuthSucced(2));
				

			} else {
				tvError.setText(strErrMsg);
			}
		}
	};

	private void requestSetParent() {
		// The current user's id is sent along with the code and the spread id.
		SetParentAsyncTask task = new SetParentAsyncTask(setParentEvent, iSpreadId, Data.getUserId(), strCode);

		task.execute();
	}

	private void requestApplyParent() {
		ApplyParentAsyncTask task = new ApplyParentAsyncTask(applyParentEvent, iSpreadId, strCode);
		task.execute();
	}
	
	public void onEvent(XieyiAuthSucced event) {
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled picks and results without data are ignored; a chosen number replaces the
		// field's text and the cursor moves to its end.
		if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
			etCode.setText("" + data.getStringExtra("phone"));
			etCode.setSelection(etCode.getText().length());
		}
	}
}
