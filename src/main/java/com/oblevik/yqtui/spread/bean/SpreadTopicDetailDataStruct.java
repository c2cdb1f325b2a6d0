/*
 * Holds a topic's thumbnail, its description and the list of promotion items passed to the
 * constructor; the list is stored as given, not copied.
 */
package com.oblevik.yqtui.spread.bean;

import java.util.List;

/**
 * 专题详情数据结构
 * 
 * 
 */
public class SpreadTopicDetailDataStruct {
	public String strTopicThumb;
	public String strTopicDesc;
	public List<SpreadListItemDataStruct> spreadList;

	public SpreadTopicDetailDataStruct(String strThumb, String strDesc,
			List<SpreadListItemDataStruct> lData) {
		this.strTopicThumb = strThumb;
		this.strTopicDesc = strDesc;
		this.spreadList = lData;
	}
}
