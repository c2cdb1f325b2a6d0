/*
 * Keeps one shared record of open activities so they can all be finished at once or the whole
 * process ended. The stack is static, so every caller of the lazily made single instance sees the
 * same list.
 */
package com.oblevik.yqtui.base;

import android.app.Activity;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 页面管理：记录打开的页面，用于一次关闭全部页面和退出应用
 */
public class AppManager {

	private static AppManager instance;
	private static Stack<Activity> activityStack = new Stack<Activity>();

	private AppManager() {
	}

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 页面创建时加入
	 */
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 页面销毁时移除
	 */
	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * 关闭所有页面
	 */
	public void finishAllActivity() {
		// Loops over a copy so that adding or removing activities during finishing cannot disturb
		// the loop. The stack is emptied afterwards either way.
		List<Activity> lActivity = new ArrayList<Activity>(activityStack);
		for (Activity activity : lActivity) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityStack.clear();
	}

	/**
	 * 退出应用
	 */
	public void AppExit() {
		finishAllActivity();
		Process.killProcess(Process.myPid());
	}
}
