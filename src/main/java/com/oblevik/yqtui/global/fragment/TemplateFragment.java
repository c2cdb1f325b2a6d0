/*
 * Base for tab fragments. Subclasses supply initFragment for their first load and use
 * bInitFragment to mark that it has run.
 */
package com.oblevik.yqtui.global.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusException;

/**
 * 各页签碎片的基类：切到该页签时调用initFragment，bInitFragment记录是否已经加载过
 */
public abstract class TemplateFragment extends Fragment {

	protected boolean bInitFragment = false;

	public abstract void initFragment();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A failed registration is ignored, so onDestroy checks isRegistered before unregistering.
		try {
			// 有onEvent方法的碎片才能注册
			EventBus.getDefault().register(this);
		} catch (EventBusException e) {
		}
	}

	@Override
	public void onDestroy() {
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		super.onDestroy();
	}
}
