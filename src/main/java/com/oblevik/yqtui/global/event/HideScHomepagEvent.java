/*
 * Event with no data; its delivery alone is the signal.
 */
package com.oblevik.yqtui.global.event;

/***
 * 首页滚动
 *
 */
public class HideScHomepagEvent {
    public HideScHomepagEvent() {
    }
}
