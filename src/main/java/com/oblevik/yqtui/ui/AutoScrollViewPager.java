/*
 * The scroll task posts itself again after each step, so a single pending callback drives the
 * paging. startAutoScroll sets a flag that reattaching to the window honours, and detaching
 * removes the pending callback.
 */
package com.oblevik.yqtui.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager that moves to the next page by itself every interval once startAutoScroll is called.
 * With cycle on, the last page is followed by the first; with cycle off, paging stops there.
 */
public class AutoScrollViewPager extends ViewPager {
	private long lInterval = 3000L;
	private boolean bCycle = true;
	private boolean bAutoScroll = false;

	private Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			scrollOnce();
			postDelayed(this, lInterval);
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Takes effect from the next posting; a task already waiting keeps its old delay.
	 */
	public void setInterval(long interval) {
		lInterval = interval;
	}

	public void setCycle(boolean bCycle) {
		this.bCycle = bCycle;
	}

	public void startAutoScroll() {
		bAutoScroll = true;
		// Removing any pending task first keeps repeated calls from stacking several loops that
		// would page faster than the interval.
		removeCallbacks(scrollTask);
		postDelayed(scrollTask, lInterval);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (bAutoScroll) {
			removeCallbacks(scrollTask);
			postDelayed(scrollTask, lInterval);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(scrollTask);
		super.onDetachedFromWindow();
	}

	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		// With no adapter or only one page there is nothing to move to, but run still reschedules
		// the task.
		if (adapter == null || adapter.getCount() <= 1)
			return;
		int iNext = getCurrentItem() + 1;
		// Example with 4 pages: from page 3 the next index, 4, is past the end. With cycle on the
		// pager jumps to 0; with cycle off it stays on 3.
		if (iNext >= adapter.getCount()) {
			if (!bCycle)
				return;
			iNext = 0;
		}
		setCurrentItem(iNext, true);
	}
}
