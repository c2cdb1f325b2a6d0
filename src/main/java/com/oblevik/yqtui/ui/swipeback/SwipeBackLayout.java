/*
 * Wraps a page in a FrameLayout whose first child a ViewDragHelper drags sideways, starting only
 * from the left edge and only while the gesture is enabled. On release the child settles at 0 or
 * at the full width, with computeScroll driving the animation frame by frame. Reaching the full
 * width finishes the attached activity once, with no exit animation. scrollToFinishActivity runs
 * the same slide-out from code.
 */
package com.oblevik.yqtui.ui.swipeback;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 页面的外层：从左边缘向右滑动时页面跟手移动，滑过一定距离松手即关闭页面
 */
public class SwipeBackLayout extends FrameLayout {

	// 松手时滑过宽度的这一比例即关闭
	private static final float SCROLL_THRESHOLD = 0.3f;

	private Activity mActivity;
	private ViewDragHelper mDragHelper;
	private boolean bEnable = true;
	private boolean bFinish = false;

	public SwipeBackLayout(Context context) {
		super(context);
		mDragHelper = ViewDragHelper.create(this, new DragCallback());
		mDragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
	}

	/**
	 * 作为页面内容的外层，关闭时结束该页面
	 */
	public void attachToActivity(Activity activity) {
		mActivity = activity;
	}

	public void setEnableGesture(boolean bEnable) {
		this.bEnable = bEnable;
	}

	/**
	 * 把页面滑出屏幕后关闭
	 */
	public void scrollToFinishActivity() {
		View vContent = getChildAt(0);
		if (vContent == null) {
			finishActivity();
			return;
		}
		// onViewPositionChanged finishes the activity when the slide reaches the full width. With
		// no child there is nothing to slide, so the activity is finished at once.
		mDragHelper.smoothSlideViewTo(vContent, getWidth(), vContent.getTop());
		invalidate();
	}

	private void finishActivity() {
		if (!bFinish && mActivity != null) {
			// The flag keeps repeated position updates at the full width from finishing twice. No
			// transition runs because the page has already left the screen.
			bFinish = true;
			mActivity.finish();
			mActivity.overridePendingTransition(0, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!bEnable) {
			return super.onInterceptTouchEvent(event);
		}
		return mDragHelper.shouldInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!bEnable) {
			return super.onTouchEvent(event);
		}
		mDragHelper.processTouchEvent(event);
		return true;
	}

	@Override
	public void computeScroll() {
		if (mDragHelper.continueSettling(true)) {
			postInvalidateOnAnimation();
		}
	}

	private class DragCallback extends ViewDragHelper.Callback {

		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			return bEnable && mDragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT, pointerId);
		}

		@Override
		public int getViewHorizontalDragRange(View child) {
			// A non-zero range lets the helper drag a child even when that child consumes touches
			// itself, such as clicks.
			return getWidth();
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			return Math.min(Math.max(left, 0), getWidth());
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			// Closes when released past 30% of the width, for example beyond 324px of 1080, or on
			// a rightward fling faster than ten times the helper's minimum velocity; otherwise the
			// page returns to 0.
			int iLeft = releasedChild.getLeft() > getWidth() * SCROLL_THRESHOLD || xvel > mDragHelper.getMinVelocity() * 10 ? getWidth() : 0;
			mDragHelper.settleCapturedViewAt(iLeft, releasedChild.getTop());
			invalidate();
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			// The width check stops a zero-width layout, where a left of 0 already equals the
			// width, from finishing the activity.
			if (left >= getWidth() && getWidth() > 0) {
				finishActivity();
			}
		}
	}
}
