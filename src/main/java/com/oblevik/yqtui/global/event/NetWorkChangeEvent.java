/*
 * Event carrying connection state; on construction it also copies that state into the
 * application-wide static flag.
 */
package com.oblevik.yqtui.global.event;

import com.oblevik.yqtui.yqtuiApplication;

/***
 * 网络连接变化
 *
 */
public class NetWorkChangeEvent {
    public Boolean bConnected;
    public NetWorkChangeEvent(Boolean bConnected) {
        this.bConnected = bConnected;
        yqtuiApplication.bConnected = bConnected;
    }
}
