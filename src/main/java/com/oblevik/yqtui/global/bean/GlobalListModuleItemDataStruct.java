/*
 * A serializable value for one list booth: id, type, name, logo address, detail link and topic
 * type, copied unchanged from the constructor into public fields.
 */
package com.oblevik.yqtui.global.bean;

import java.io.Serializable;

public class GlobalListModuleItemDataStruct implements Serializable
{
	public GlobalListModuleItemDataStruct(int iBoothId, String strBoothName, int iBoothType, String strBoothLogo, String strBoothDetail, int iTopicType)
	{
		this.iBoothId = iBoothId;
		this.iBoothType = iBoothType;
		this.strBoothName = strBoothName;
		this.strBoothLogo = strBoothLogo;
		this.strBoothDetail = strBoothDetail;
		this.iTopicType = iTopicType;
	}

	public int iBoothId;
	public int iBoothType;
	public String strBoothName;
	public String strBoothLogo;
	public String strBoothDetail;
	public int iTopicType;
}
