/*
 * Handler subclass that only stores the Context it is given.
 */
package com.oblevik.yqtui.spread.ui.lib;

import android.content.Context;
import android.os.Handler;

public class CycleViewPagerHandler extends Handler {

	Context context;

	public CycleViewPagerHandler(Context context) {
		this.context = context;
	}
}
