/*
 * Event with no fields; receiving it is the whole message.
 */
package com.oblevik.yqtui.global.event;

/***
 * 新消息
 *
 */
public class NewMessageEvent {
    public NewMessageEvent() {
    }
}
