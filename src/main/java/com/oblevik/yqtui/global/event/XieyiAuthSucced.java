/*
 * Event object whose type stays 0 when the no-argument constructor is used.
 */
package com.oblevik.yqtui.global.event;

/***
 * 协议/关系变更成功，订阅的页面刷新或关闭
 *
 */
public class XieyiAuthSucced {
    public int type = 0;

    public XieyiAuthSucced() {
    }

    public XieyiAuthSucced(int type) {
        this.type = type;
    }
}
