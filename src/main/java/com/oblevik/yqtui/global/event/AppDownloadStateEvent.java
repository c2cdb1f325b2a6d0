package com.oblevik.yqtui.global.event;

/***
 * APP是否下载成功
 *
 */
public class AppDownloadStateEvent {
}
