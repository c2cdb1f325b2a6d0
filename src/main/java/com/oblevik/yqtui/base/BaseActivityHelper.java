/*
 * Holds the lifecycle and layout logic shared by both activity base classes, one instance per
 * activity. onCreate records the activity, builds the SwipeBackLayout and tries an EventBus
 * registration. contentView must come after onCreate because it fills that layout. onDestroy
 * undoes the registration and the AppManager entry. The title and back setters look up views by id
 * in the activity window, so they work only once content has been set.
 */
package com.oblevik.yqtui.base;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.ui.CustomProgressDialog;
import com.oblevik.yqtui.ui.swipeback.SwipeBackLayout;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusException;

/**
 * BaseActivity和BaseFragmentActivity共用的部分：标题栏、右滑返回、等待对话框、事件注册和页面管理
 */
class BaseActivityHelper {

	private final Activity mActivity;
	private SwipeBackLayout mSwipeBackLayout;
	private CustomProgressDialog pgDialog;

	BaseActivityHelper(Activity activity) {
		mActivity = activity;
	}

	void onCreate() {
		AppManager.getAppManager().addActivity(mActivity);
		mSwipeBackLayout = new SwipeBackLayout(mActivity);
		mSwipeBackLayout.attachToActivity(mActivity);
		// A failed registration is ignored and leaves the activity unregistered, which is why
		// onDestroy checks isRegistered before unregistering.
		try {
			// 有onEvent方法的页面才能注册
			EventBus.getDefault().register(mActivity);
		} catch (EventBusException e) {
		}
	}

	void onDestroy() {
		// Dismisses a progress dialog that is still showing so it does not outlive the activity
		// window.
		hideProgress();
		if (EventBus.getDefault().isRegistered(mActivity)) {
			EventBus.getDefault().unregister(mActivity);
		}
		AppManager.getAppManager().removeActivity(mActivity);
	}

	/**
	 * 页面内容放在公共标题栏下面；布局自带标题栏（有app_title_back）时不再加公共标题栏。
	 * 返回页面要显示的视图（右滑返回的布局）
	 */
	View contentView(int layoutResID) {
		// Builds a vertical column: the inflated layout first, with the shared title bar inserted
		// at index 0 above it when needed.
		LinearLayout llContent = new LinearLayout(mActivity);
		llContent.setOrientation(LinearLayout.VERTICAL);
		mActivity.getLayoutInflater().inflate(layoutResID, llContent, true);
		// A layout that contains its own app_title_back view keeps its own bar. Any other layout
		// gets base_title_bar placed on top.
		if (llContent.findViewById(R.id.app_title_back) == null) {
			View vTitle = mActivity.getLayoutInflater().inflate(R.layout.base_title_bar, llContent, false);
			llContent.addView(vTitle, 0);
		}
		// 默认返回键关闭页面
		llContent.findViewById(R.id.app_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
		// Clears earlier content so that a second setContentView call replaces the layout instead
		// of stacking another one.
		mSwipeBackLayout.removeAllViews();
		mSwipeBackLayout.addView(llContent, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return mSwipeBackLayout;
	}

	void setTitle(String strTitle) {
		// Searches the whole activity window, so the title bar must already be in the content set
		// through contentView.
		TextView tvTitle = (TextView) mActivity.findViewById(R.id.app_title_back_title);
		tvTitle.setText(strTitle);
	}

	void setBackClickListener(View.OnClickListener backListener) {
		mActivity.findViewById(R.id.app_title_back).setOnClickListener(backListener);
	}

	void showProgress(String strMessage) {
		// Dismisses any dialog already showing first, so repeated calls keep only one dialog open
		// and pgDialog always points to the visible one.
		hideProgress();
		pgDialog = new CustomProgressDialog(mActivity, strMessage);
		pgDialog.show();
	}

	void hideProgress() {
		if (pgDialog != null) {
			pgDialog.dismiss();
			pgDialog = null;
		}
	}

	SwipeBackLayout getSwipeBackLayout() {
		return mSwipeBackLayout;
	}
}
