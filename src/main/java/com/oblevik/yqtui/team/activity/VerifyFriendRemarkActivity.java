/*
 * Lets the user edit a remark titled by the "type" extra (0 name, 1 mobile number); tapping the
 * right title returns the entered text as "value" with RESULT_OK and closes the screen.
 */
package com.oblevik.yqtui.team.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.base.BaseActivity;

public class VerifyFriendRemarkActivity extends BaseActivity {
	private TextView tvContent;
	private int iType;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verify_friend_remark_activity);
		iType = getIntent().getIntExtra("type", 0);
		initView();
	}
	private void initView() {
		initTitle();
		initContent();
	}
	/**
	 * Types other than 0 and 1 set no title.
	 */
	private void initTitle() {
		switch (iType) {
		case 0:
			setTitle("备注姓名");
			break;
		case 1:
			setTitle("备注手机号");
			break;
		}
		TextView tvRight = (TextView) findViewById(R.id.app_title_right);
		tvRight.setText("完成");
		tvRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is returned exactly as entered, even when it is empty.
				String strValue = tvContent.getText().toString();
				Intent intent = new Intent();
				intent.putExtra("value", strValue);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private void initContent() {
		tvContent = (TextView) findViewById(R.id.verify_friend_remark_edit);
	}
}
