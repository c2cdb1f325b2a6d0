/*
 * Holds one app row of the app list, built once from parsed JSON values, with its size turned into
 * a display label at construction. The install and download flags start false and decide which
 * state button the list adapter shows.
 */
package com.oblevik.yqtui.app.bean;

import java.text.DecimalFormat;

public class AppListAppItemDataStruct {
	public int iAppId;
	public String strAppIcon;
	public String strAppName;
	public String strAppBrief;
	public String strAppSize;
	public String strAppPackageName;
	public int iDownloadTimes;
	public int iSortIndex;
	public int iAwardGold;
	// 是否安装
	public Boolean bInstalled;
	// 是否下载
	public Boolean bDownloaded;

	public AppListAppItemDataStruct(int appId, int sort, String appName,
			String appIcon, String appBrief, String appSize,
			String appPackageName, int awardGold, int downTimes) {
		this.iAppId = appId;
		this.iSortIndex = sort;
		this.strAppName = appName;
		this.strAppIcon = appIcon;
		this.strAppBrief = appBrief;
		// Converted here, so strAppSize holds a label such as 2.0K, never the raw byte count.
		this.strAppSize = formatSize(appSize);
		this.strAppPackageName = appPackageName;
		this.iAwardGold = awardGold;
		this.iDownloadTimes = downTimes;

		this.bInstalled = false;
		this.bDownloaded = false;
	}

	private String formatSize(String strAppSize) {
		String strSize = null;

		// A null or empty size gives 0M; otherwise Long.parseLong runs unguarded, so a non-numeric
		// size throws out of the constructor.
		if (strAppSize == null || strAppSize.length() == 0) {
			strSize = "0M";
		} else {
			// 开始转换
			final long lFileSize = Long.parseLong(strAppSize);

			if (lFileSize < 1024 * 1024) {
				DecimalFormat decimalFormat = new DecimalFormat("0.0");
				strSize = decimalFormat.format(lFileSize / 1024.0) + "K";
			} else {
				DecimalFormat decimalFormat = new DecimalFormat("0.0");
				strSize = decimalFormat.format(lFileSize
						/ (1024.0 * 1024.0))
						+ "M";
			}
		}

		return strSize;
	}
}
