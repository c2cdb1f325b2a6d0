package com.oblevik.yqtui.ui.cityselector.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface 
 * 轮子视图适配器接口
 */
public interface WheelViewAdapter {
    /**
     * Gets items count
     * @return the count of wheel items
     * 
     * 获取项目数
     * 		轮子项目的数量
     */
    public int getItemsCount();
    
    /**
     * Gets a wheel item by index.
     * @param index the item index
     * @param convertView the old view to reuse if possible
     * @param parent the parent that this view will eventually be attached to
     * @return the wheel item view
     * 
     * 通过索引获取轮子项。
     */
    public View getItem(int index, View convertView, ViewGroup parent);
    
    /**
     * Gets a empty item view, or uninitialized item view. 
     * @param convertView the old view to reuse if possible
     * @param parent the parent that this view will eventually be attached to
     * @return the empty item view
     * 
     * 获取一个空的项目视图，或未初始化的项目视图。
     */
    public View getEmptyItem(View convertView, ViewGroup parent);
    
    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     * @param observer the object that gets notified when the adapte changes.
     * 
     * 登记一个观察者，当改变在这时被调用则发生这个数据的适配器。
     *      这个对象得到通知时，这个数据的适配器。
     */
    public void registerDataSetObserver(DataSetObserver observer);
    
    /**
     * Unregister an observer that is called when changes happen to the data used by this adapter.
     * @param observer the object to unregister.
     * 
     * 注销一个观察者，
     *          当改变在这时被调用则发生这个数据的适配器。
     *          要注销的对象
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
}
