/*
 * Holds the fields of one app's detail record, filled one field at a time through setters and read
 * back through getters. Most string getters return a trimmed value. The size setter turns a raw
 * byte count into a short K or M label, the update-time setter stores an already formatted date,
 * and the image and label setters copy a JSON array into a new list.
 */
package com.oblevik.yqtui.app.bean;

import com.oblevik.yqtui.utils.TimeUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class AppDetailDataStruct {
	private int iAppId = 0;
	private String strAppName = "";
	private String strAppIcon = "";
	private int iDownloadTimes = 0;
	/**
	 * Shown until setAppSize parses a value, and also the fallback when parsing fails.
	 */
	private String strAppSize = "0M";
	private String strAppBrief = "";
	private String strAppVersion = "";
	private String strAppUpdateTime = "";
	private String strAppDetail = "";
	private int iAwardGodCount = 0;
	private String strAwardGodDesc = "";
	private String strAppPackageName = "";
	private String strAppDownloadUrl = "";
	private int iAppStatus = 0;

	/**
	 * Both lists stay null until their setters run, so their getters return null before then.
	 */
	private ArrayList<String> lAppImages;
	private ArrayList<String> lAppLabels;

	public AppDetailDataStruct() {

	}

	public void setAppId(int iId) {
		this.iAppId = iId;
	}

	public int getAppId() {
		return this.iAppId;
	}

	public void setAppIcon(String strIcon) {
		this.strAppIcon = strIcon;
	}

	public String getAppIcon() {
		return this.strAppIcon.trim();
	}

	public void setAppName(String strName) {
		this.strAppName = strName;
	}

	public String getAppName() {
		return this.strAppName.trim();
	}

	public void setAppDownladTimes(int iTimes) {
		this.iDownloadTimes = iTimes;
	}

	public int getAppDownladTimes() {
		return this.iDownloadTimes;
	}

	public void setAppSize(String strSize) {
		try {
			long lFileSize = Long.parseLong(strSize);

			// Values under 1048576 bytes are shown in K and the rest in M, with one decimal:
			// 524288 gives 512.0K and 3145728 gives 3.0M. Any exception, such as a non-numeric
			// string, sets 0M instead.
			if (lFileSize < 1024 * 1024) {
				DecimalFormat decimalFormat = new DecimalFormat("0.0");
				this.strAppSize = decimalFormat.format(lFileSize / 1024.0)
						+ "K";
			} else {
				DecimalFormat decimalFormat = new DecimalFormat("0.0");
				this.strAppSize = decimalFormat.format(lFileSize
						/ (1024.0 * 1024.0))
						+ "M";
			}
		} catch (Exception e) {
			this.strAppSize = "0M";
		}
	}

	public String getAppSize() {
		return this.strAppSize.trim();
	}

	public void setAppBrief(String strBrief) {
		this.strAppBrief = strBrief;
	}

	public String getAppBrief() {
		return this.strAppBrief.trim();
	}

	public void setAppVersion(String strVersion) {
		this.strAppVersion = strVersion;
	}

	public String getAppVersion() {
		return this.strAppVersion.trim();
	}

	public void setAppUpdateTime(long lAppUpdateTime) {
		// Kept as formatted text with a year, month and day pattern; the getter returns it
		// untrimmed.
		this.strAppUpdateTime = TimeUtils.convertDateToString(lAppUpdateTime,
				"yyyy年M月d日");
	}

	public String getAppUpdateTime() {
		return this.strAppUpdateTime;
	}

	public void setAppDetail(String strDetail) {
		this.strAppDetail = strDetail;
	}

	public String getAppDetail() {
		return this.strAppDetail.trim();
	}

	public void setAwardGodDesc(String strDesc) {
		this.strAwardGodDesc = strDesc;
	}

	public String getAwardGodDesc() {
		return this.strAwardGodDesc.trim();
	}

	public void setAwardGodCount(int iCount) {
		this.iAwardGodCount = iCount;
	}

	public int getAwardGodCount() {
		return this.iAwardGodCount;
	}

	public void setAppPackageName(String strName) {
		this.strAppPackageName = strName;
	}

	public String getAppPackageName() {
		return this.strAppPackageName.trim();
	}

	public void setAppDownloadUrl(String strUrl) {
		this.strAppDownloadUrl = strUrl;
	}

	public String getAppDownloadUrl() {
		return this.strAppDownloadUrl;
	}

	public void setAppImages(JSONArray jsonImages) {
		// Each call replaces the list rather than appending; entries that getString cannot read
		// are skipped, so the list can be shorter than the array.
		this.lAppImages = new ArrayList<String>();

		for (int i = 0; i < jsonImages.length(); i++) {
			try {
				String strImage = jsonImages.getString(i);
				this.lAppImages.add(strImage);
			} catch (Exception e) {
			}
		}
	}

	public ArrayList<String> getAppImages() {
		return this.lAppImages;
	}

	public void setAppLabels(JSONArray jsonLabels) {
		// Same replace-and-skip behaviour as setAppImages.
		this.lAppLabels = new ArrayList<String>();

		for (int i = 0; i < jsonLabels.length(); i++) {
			try {
				String strLabel = jsonLabels.getString(i);
				this.lAppLabels.add(strLabel);
			} catch (Exception e) {
			}
		}
	}

	public List<String> getAppLabels() {
		return this.lAppLabels;
	}

	public void setAppStatus(int iStatus) {
		this.iAppStatus = iStatus;
	}

	public int getAppStatus() {
		return this.iAppStatus;
	}

}
