/*
 * Describes one downloadable app. The constructor stores id, package, name, size, file name and
 * thumbnail as given, and only getters follow; subclasses can reach the protected fields directly.
 */
package com.oblevik.yqtui.global.bean;

public class AppDownloadDataStruct
{
	protected int iAppId;
	protected String strAppPackage;
	protected String strAppName;
	protected String strAppVersion;
	protected String strAppSize;
	protected String strFileName;
	protected String strAppThumb;

	public AppDownloadDataStruct(int iId, String strPackage, String strName, String strVersion, String strSize, String strFile, String strThumb)
	{
		iAppId = iId;
		strAppPackage = strPackage;
		strAppName = strName;
		// The version is stored with a label already in front, so "1.2" becomes "版本V1.2" and
		// getAppVersion never returns the bare value. A null version becomes "版本Vnull".
		strAppVersion = "版本V" + strVersion;
		strAppSize = strSize;
		strFileName = strFile;
		strAppThumb = strThumb;
	}

	public int getAppId()
	{
		return iAppId;
	}

	public String getAppPackage()
	{
		return strAppPackage;
	}

	public String getAppSize()
	{
		return strAppSize;
	}

	public String getAppVersion()
	{
		return strAppVersion;
	}

	public String getAppName()
	{
		return strAppName;
	}

	public String getAppThumb()
	{
		return strAppThumb;
	}

	public String getFileName()
	{
		return strFileName;
	}
}
