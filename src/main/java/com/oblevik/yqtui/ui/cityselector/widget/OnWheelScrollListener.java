package com.oblevik.yqtui.ui.cityselector.widget;

/**
 * Wheel scrolled listener interface.
 * <p>The onScrollingStarted() and onScrollingFinished() method are called when wheel scrolling started
 * and finished.
 * 当wheel滚动开始时，调用onScrollingStarted（）和onScrollingFinished（）方法
 * 然后完成。
 * </p>
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     * @param engineeringTypeWheel the wheel view whose state has changed.
     * 当滚动开始时要调用的回调方法。
     * @ param-wheel-state-已更改的wheel视图。
     */
    void onScrollingStarted(WheelView engineeringTypeWheel);
    
    /**
     * Callback method to be invoked when scrolling ended.
     * @param engineeringTypeWheel the wheel view whose state has changed.
     * 
     * 滚动结束时要调用的回调方法。
     * @ param-wheel-state-已更改的wheel视图。
     * 
     */
    void onScrollingFinished(WheelView engineeringTypeWheel);
}
