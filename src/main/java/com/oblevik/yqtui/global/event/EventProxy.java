package com.oblevik.yqtui.global.event;

/**
 * 事件统一注册器
 */

public class EventProxy {
}
