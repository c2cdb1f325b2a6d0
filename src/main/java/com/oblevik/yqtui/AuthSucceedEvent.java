/*
 * Empty marker event; MainActivity re-registers push on receiving one.
 */
package com.oblevik.yqtui;

/**
 * 认证成功之后EventBus传递的数据结构
 */
public class AuthSucceedEvent {
	public AuthSucceedEvent() {

	}

}
