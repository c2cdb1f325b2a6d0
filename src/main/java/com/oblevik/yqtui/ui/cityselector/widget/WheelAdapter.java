package com.oblevik.yqtui.ui.cityselector.widget;

/**
 * Wheel adapter interface.
 * 轮子适配器接口。
 */
public interface WheelAdapter {

	/**
     * Gets items count
     * @return the count of wheel items
     * 获取项目数
     * 		轮子项目的数量 
     */
    public int getItemsCount();
    
    /**
     * Gets a wheel item by index.
     * @param index the item index
     * @return the wheel item text or null
     * 通过索引获取轮子项。
     */
    public String getItem(int index);
    
    /**
     * Gets maximum item length. It is used to determine the wheel width.
     * If -1 is returned there will be used the default wheel width.
     * @return the maximum item length or -1
     * 
     * 获得最大项长度。它用于确定轮子宽度。
     *      如果返回-1，则将使用默认车轮宽度。
     */
    public int getMaximumLength();
}
