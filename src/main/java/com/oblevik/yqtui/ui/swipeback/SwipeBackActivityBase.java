/*
 * Declares access to a SwipeBackLayout, toggling swipe-back, and scrolling to finish the activity.
 */
package com.oblevik.yqtui.ui.swipeback;

public interface SwipeBackActivityBase {
    SwipeBackLayout getSwipeBackLayout();

    void setSwipeBackEnable(boolean enable);

    void scrollToFinishActivity();
}
