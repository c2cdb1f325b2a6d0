package com.oblevik.yqtui.ui.cityselector.widget;

/**
 * Wheel changed listener interface.
 * <p>The onChanged() method is called whenever current wheel positions is changed:
 * 当当前轮位置发生变化时，将调用onChanged（）方法：
 * <li> New Wheel position is set
 * <li> Wheel view is scrolled
 */
public interface OnWheelChangedListener {
    /**
     * Callback method to be invoked when current item changed
     * @param engineeringTypeWheel the wheel view whose state has changed
     * @param oldValue the old engineeringTypeWheel value
     * @param newValue the new engineeringTypeWheel value
     * 
     * 当前项目更改时要调用的回调方法
     * @param engineeringTypeWheel：发生变化的轮子视图
     * @param oldValue：旧轮子用value
     */
    void onChanged(WheelView engineeringTypeWheel, int oldValue, int newValue);
}
