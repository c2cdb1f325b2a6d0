/*
 * Pull-to-refresh header whose visible height the owner sets while the user drags, with a frame
 * animation that plays only in the refreshing state. The container starts at height 0 and is
 * pinned to the bottom of this layout, so growing its height reveals it from the bottom up.
 */
package com.oblevik.yqtui.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.oblevik.yqtui.R;

public class XListViewHeader extends LinearLayout {
	private LinearLayout mContainer;
	private ImageView mProgressBar;
	private int mState = STATE_NORMAL;
	private AnimationDrawable animationDrawable;
	
	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_REFRESHING = 2;

	private final int ROTATE_ANIM_DURATION = 180;

	public XListViewHeader(Context context) {
		super(context);
		initView(context);
	}

	public XListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		// 初始情况，设置下拉刷新view高度为0
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
		mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.ui_xlistview_header, null);
		addView(mContainer, lp);
		setGravity(Gravity.BOTTOM);
		
		// The cast below needs refresh_load_more to be an animation-list drawable.
		mProgressBar = (ImageView) findViewById(R.id.xlistview_header_progressbar);
		mProgressBar.setImageResource(R.drawable.refresh_load_more);
		
		animationDrawable = (AnimationDrawable)mProgressBar.getDrawable();
	}

	/**
	 * 设置状态
	 */
	public void setState(int state) {
		// A repeated state returns here, so the animation is not restarted.
		if (state == mState) return ;
		
		if (state == STATE_REFRESHING) {	// 显示进度
			animationDrawable.start();
		} else {
			animationDrawable.stop();
		}
		
		switch(state){
		case STATE_NORMAL:
			if (mState == STATE_READY) {
			}
			if (mState == STATE_REFRESHING) {
			}
			break;
		case STATE_READY:
			if (mState != STATE_READY) {
			}
			break;
		case STATE_REFRESHING:
			break;
		default:
		}
		
		mState = state;
	}

	/**
	 * A negative drag distance is clamped to 0, which hides the header fully.
	 */
	public void setVisiableHeight(int height) {
		if (height < 0)
			height = 0;
		LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
		lp.height = height;
		mContainer.setLayoutParams(lp);
	}

	/**
	 * Reads the laid-out height, which can lag a height just set until the next layout pass.
	 */
	public int getVisiableHeight() {
		return mContainer.getHeight();
	}

}
