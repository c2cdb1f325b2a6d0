/*
 * A changeable entry for one download, whose progress starts at 0 and cancel flag at false.
 */
package com.oblevik.yqtui.global.bean;

import com.oblevik.yqtui.app.bean.AppDetailDataStruct;

public class DownloadQueue
{
	public int id;
	public int progress;
	public AppDetailDataStruct appDetail;
	public String name;
	public boolean isCancel;

	public DownloadQueue()
	{
		progress = 0;
		isCancel = false;
	}
}
