package com.oblevik.yqtui.ui.cityselector.widget;

/**
 * Wheel clicked listener interface.
 * <p>The onItemClicked() method is called whenever a wheel item is clicked
 * 当轮项被点击时，会调用OnItemClicked（）方法
 */
public interface OnWheelClickedListener {
    /**
     * Callback method to be invoked when current item clicked
     * @param engineeringTypeWheel the wheel view whose state has changed
     * @param engineeringTypeWheelIndex the index of clicked item
     * 
     * 在单击当前项时要调用的回调方法
     * Wheel将wheel视图的状态改变为@param itemIndex单击项的索引
     */
    void onItemClicked(WheelView engineeringTypeWheel, int engineeringTypeWheelIndex);
}
