/*
 * Holds one promotion item. The constructor turns the start and end timestamps into "yyyy.MM.dd"
 * strings through TimeUtils, and getDate joins those two strings with a hyphen. The class is
 * Serializable, which lets the detail fragment hand a whole item to IntentOpre.startSpreadApply.
 */
package com.oblevik.yqtui.spread.bean;

import com.oblevik.yqtui.utils.TimeUtils;

import java.io.Serializable;

/**
 * 任务数据结构
 *
 */
public class SpreadListItemDataStruct implements Serializable{
	public int iSpreadId;
	public int iSortIndex;
	public String strSpreadIcon;
	public String strSpreadName;
	public String strSpreadStartTime;
	public String strSpreadEndTime;
	public String strSpreadAddress;
	public String strSpreadCircle;
	public int iAwardGold;
	public int iStatus;
	public int iBycode;
	
	@Override
	public String toString(){
		// Shows only the name, the status and iBycode, not the other fields.
		return "推广名称:"+strSpreadName+"   istatus:"+String.valueOf(iStatus)+"   ibycode:"+String.valueOf(iBycode);
	}

	public SpreadListItemDataStruct(int iId, int iIndex, String strIcon,
			String strName, long lStart, long lEnd, String strAddress,
			String strCircle, int iGold, int iStatus,int iBycode) {
		this.iSpreadId = iId;
		this.iSortIndex = iIndex;
		this.strSpreadIcon = strIcon;
		this.strSpreadName = strName;
		this.strSpreadStartTime = TimeUtils.convertDateToString(lStart,
				"yyyy.MM.dd");
		this.strSpreadEndTime = TimeUtils.convertDateToString(lEnd,
				"yyyy.MM.dd");
		this.strSpreadAddress = strAddress;
		this.strSpreadCircle = strCircle;
		this.iAwardGold = iGold;
		this.iStatus = iStatus;
		this.iBycode=iBycode;
	}

	public String getDate() {
		return strSpreadStartTime + "-" + strSpreadEndTime;
	}
}
