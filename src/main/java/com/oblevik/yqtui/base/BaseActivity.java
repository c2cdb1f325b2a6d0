/*
 * Base for plain activities that hands all shared page behaviour to one BaseActivityHelper. On
 * create, the helper records the activity in AppManager, wraps the window in a swipe-back layout
 * and tries an EventBus registration. setContentView sends each layout through the helper so that
 * a common title bar is added. The title, back-button and progress calls then act on views the
 * helper built, so subclasses call setContentView before setTitle or setBackClickListener.
 */
package com.oblevik.yqtui.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.oblevik.yqtui.ui.swipeback.SwipeBackActivityBase;
import com.oblevik.yqtui.ui.swipeback.SwipeBackLayout;

/**
 * 页面基类：标题栏、右滑返回、等待对话框、事件注册和页面管理
 */
public class BaseActivity extends Activity implements SwipeBackActivityBase {

	private final BaseActivityHelper mHelper = new BaseActivityHelper(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before the subclass calls setContentView, because contentView fills the
		// swipe-back layout that is created here.
		mHelper.onCreate();
	}

	@Override
	protected void onDestroy() {
		// Helper cleanup runs before super.onDestroy. It dismisses any open progress dialog and
		// leaves the AppManager stack while the activity is still intact.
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
	 * 弹出输入法
	 */
	public void showKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Targets whichever view holds focus right now, so request focus on the input field before
		// calling this.
		imm.showSoftInput(getCurrentFocus(), 0);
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
