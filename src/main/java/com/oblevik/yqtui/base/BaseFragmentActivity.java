/*
 * FragmentActivity counterpart of BaseActivity. It delegates to the same BaseActivityHelper for
 * AppManager tracking, swipe-back wrapping, EventBus registration, the shared title bar and the
 * progress dialog. Layouts set through setContentView get the title bar. After that, setTitle,
 * setBackClickListener and setBackKeyImg can find its views by id.
 */
package com.oblevik.yqtui.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.ui.swipeback.SwipeBackActivityBase;
import com.oblevik.yqtui.ui.swipeback.SwipeBackLayout;

/**
 * 碎片页面基类：标题栏、右滑返回、等待对话框、事件注册和页面管理
 */
public class BaseFragmentActivity extends FragmentActivity implements SwipeBackActivityBase {

	private final BaseActivityHelper mHelper = new BaseActivityHelper(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Creates the swipe-back layout that setContentView later fills, so subclasses call
		// setContentView after super.onCreate.
		mHelper.onCreate();
	}

	@Override
	protected void onDestroy() {
		// Unregisters from EventBus and drops the AppManager entry before the framework tears the
		// activity down.
		mHelper.onDestroy();
		super.onDestroy();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(mHelper.contentView(layoutResID));
	}

	public void setTitle(String strTitle) {
		mHelper.setTitle(strTitle);
	}

	/**
	 * 设置标题和返回键的动作
	 */
	public void setTitle(String strTitle, View.OnClickListener backListener) {
		setTitle(strTitle);
		setBackClickListener(backListener);
	}

	public void setBackClickListener(View.OnClickListener backListener) {
		mHelper.setBackClickListener(backListener);
	}

	/**
	 * 更换返回键的图标
	 */
	public void setBackKeyImg(int iResId) {
		// Looks up the back icon in the current window, so this works only after setContentView
		// has placed a view with id app_title_back_img.
		ImageView imgBack = (ImageView) findViewById(R.id.app_title_back_img);
		imgBack.setImageResource(iResId);
	}

	public void showProgress(String strMessage) {
		mHelper.showProgress(strMessage);
	}

	public void hideProgress() {
		mHelper.hideProgress();
	}

	@Override
	public SwipeBackLayout getSwipeBackLayout() {
		return mHelper.getSwipeBackLayout();
	}

	@Override
	public void setSwipeBackEnable(boolean enable) {
		mHelper.getSwipeBackLayout().setEnableGesture(enable);
	}

	@Override
	public void scrollToFinishActivity() {
		mHelper.getSwipeBackLayout().scrollToFinishActivity();
	}
}
