package com.oblevik.yqtui.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.ui.CustomProgressDialog;
import com.oblevik.yqtui.ui.swipeback.SwipeBackActivityBase;
import com.oblevik.yqtui.ui.swipeback.SwipeBackLayout;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusException;

/**
 * 页面基类：标题栏、右滑返回、等待对话框、事件注册和页面管理
 */
public class BaseActivity extends Activity implements SwipeBackActivityBase {

	private SwipeBackLayout mSwipeBackLayout;
	private CustomProgressDialog pgDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		mSwipeBackLayout = new SwipeBackLayout(this);
		mSwipeBackLayout.attachToActivity(this);
		try {
			// 有onEvent方法的页面才能注册
			EventBus.getDefault().register(this);
		} catch (EventBusException e) {
		}
	}

	@Override
	protected void onDestroy() {
		hideProgress();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}

	/**
	 * 页面内容放在公共标题栏下面；布局自带标题栏（有app_title_back）时不再加公共标题栏
	 */
	@Override
	public void setContentView(int layoutResID) {
		LinearLayout llContent = new LinearLayout(this);
		llContent.setOrientation(LinearLayout.VERTICAL);
		getLayoutInflater().inflate(layoutResID, llContent, true);
		if (llContent.findViewById(R.id.app_title_back) == null) {
			View vTitle = getLayoutInflater().inflate(R.layout.base_title_bar, llContent, false);
			llContent.addView(vTitle, 0);
		}
		mSwipeBackLayout.removeAllViews();
		mSwipeBackLayout.addView(llContent, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		super.setContentView(mSwipeBackLayout);

		// 默认返回键关闭页面
		setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void setTitle(String strTitle) {
		TextView tvTitle = (TextView) findViewById(R.id.app_title_back_title);
		tvTitle.setText(strTitle);
	}

	/**
	 * 设置标题和返回键的动作
	 */
	public void setTitle(String strTitle, View.OnClickListener backListener) {
		setTitle(strTitle);
		setBackClickListener(backListener);
	}

	public void setBackClickListener(View.OnClickListener backListener) {
		findViewById(R.id.app_title_back).setOnClickListener(backListener);
	}

	/**
	 * 弹出输入法
	 */
	public void showKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(getCurrentFocus(), 0);
	}

	public void showProgress(String strMessage) {
		hideProgress();
		pgDialog = new CustomProgressDialog(this, strMessage);
		pgDialog.show();
	}

	public void hideProgress() {
		if (pgDialog != null) {
			pgDialog.dismiss();
			pgDialog = null;
		}
	}

	@Override
	public SwipeBackLayout getSwipeBackLayout() {
		return mSwipeBackLayout;
	}

	@Override
	public void setSwipeBackEnable(boolean enable) {
		mSwipeBackLayout.setEnableGesture(enable);
	}

	@Override
	public void scrollToFinishActivity() {
		mSwipeBackLayout.scrollToFinishActivity();
	}
}
