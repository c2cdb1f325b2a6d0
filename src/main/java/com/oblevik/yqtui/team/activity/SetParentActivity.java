/*
 * Lets the user choose how to set a responsible person. The staff and boss buttons open the detail
 * screen with type 0 or 1 and the spread id from the "spread_id" extra, which is 0 if absent. An
 * authentication button opens the user's own verification screen.
 */
package com.oblevik.yqtui.team.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.base.BaseActivity;
import com.oblevik.yqtui.global.event.XieyiAuthSucced;
import com.oblevik.yqtui.utils.Data;
import com.oblevik.yqtui.utils.IntentOpre;

public class SetParentActivity extends BaseActivity {

	private int iSpreadId;
	private Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_parent_activity);
		iSpreadId = getIntent().getIntExtra("spread_id", 0);
		initView();
	}

	private void initView() {
		initTitle();
		initContent();
	}

	private void initTitle() {
		setTitle("设置负责人");
	}

	private void initContent() {
		View btnStaff = findViewById(R.id.btn_staff);
		View btnBoss = findViewById(R.id.btn_boss);
		View btnAuth = findViewById(R.id.btn_auth);

		// Credit state 3 hides the authentication entry; every other value, including unknown
		// ones, shows it.
		if (Data.getUserInfo().getUserCreditState() != 3) {
			btnAuth.setVisibility(View.VISIBLE);
		} else {
			btnAuth.setVisibility(View.GONE);
		}

		btnStaff.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				IntentOpre.startSetParentDetail(SetParentActivity.this, 0, iSpreadId);
			}
		});
		
		btnBoss.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IntentOpre.startSetParentDetail(SetParentActivity.this, 1, iSpreadId);
			}
		});
		
		btnAuth.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 开启验证
				IntentOpre.startMyAuth(SetParentActivity.this);
			}
		});
	}

	/**
	 * Runs for XieyiAuthSucced events, which SetParentConfirmActivity and SetParentDetailActivity
	 * post on success, so this screen closes together with the rest of the flow.
	 */
	public void onEvent(XieyiAuthSucced event) {
		finish();
	}
}
