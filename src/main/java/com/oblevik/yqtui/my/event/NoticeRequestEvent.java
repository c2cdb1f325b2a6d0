/*
 * Immutable event carrying only a type code, fixed at construction, for subscribers to branch on.
 */
package com.oblevik.yqtui.my.event;

/**
 * 团队请求通知，type 2 清空计数
 */
public class NoticeRequestEvent {

    private int type;

    public NoticeRequestEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
