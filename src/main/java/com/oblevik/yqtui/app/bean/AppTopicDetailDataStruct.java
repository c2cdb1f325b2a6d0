/*
 * Holds one topic's thumbnail, description text and list of apps, all set once in the constructor;
 * the app list is stored as passed, not copied.
 */
package com.oblevik.yqtui.app.bean;

import java.util.List;

public class AppTopicDetailDataStruct {
	public String strTopicThumb;
	public String strTopicDesc;
	public List<AppListAppItemDataStruct> appList;

	public AppTopicDetailDataStruct(String topicThumb, String topicDesc,
			List<AppListAppItemDataStruct> data) {
		this.strTopicThumb = topicThumb;
		this.strTopicDesc = topicDesc;
		this.appList = data;
	}
}
