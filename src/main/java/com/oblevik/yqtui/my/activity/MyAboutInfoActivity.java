/*
 * About screen whose only interaction is a button that starts a phone call to the fixed number in
 * strPhone through IntentOpre.startCall.
 */
package com.oblevik.yqtui.my.activity;

import android.os.Bundle;
import android.view.View;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.base.BaseActivity;
import com.oblevik.yqtui.utils.IntentOpre;

/**
 * 我的关于我们 页面
 *
 */
public class MyAboutInfoActivity extends BaseActivity {
	private View btnCall;

	private String strPhone = "010-55550100";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_setting_about_activity);

		initView();
		// Must run after initView, because loadData attaches the listener to btnCall, which
		// initView looks up.
		loadData();
	}

	private void initView() {
		initTitle();
		btnCall = findViewById(R.id.btn_call);
	}

	private void initTitle() {
		setTitle("关于我们");
	}

	private void loadData() {
		btnCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentOpre.startCall(MyAboutInfoActivity.this, strPhone);
			}
		});
	}
}
