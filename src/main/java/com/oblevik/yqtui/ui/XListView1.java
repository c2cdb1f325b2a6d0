/*
 * Subclasses XListView only to answer false from its showNoMoreFooter hook; construction and
 * everything else come from XListView unchanged.
 */
package com.oblevik.yqtui.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * XListView whose footer stays empty when there is no more data, for lists that never page.
 */
public class XListView1 extends XListView {

	public XListView1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean showNoMoreFooter() {
		return false;
	}
}
