/*
 * Adds live transfer state to the download record: speed text, bytes downloaded and a progress
 * value, each set by its own setter and read back unchanged.
 */
package com.oblevik.yqtui.global.bean;

public class AppDownloadingDataStruct extends AppDownloadDataStruct
{
	/**
	 * These start as null speed, zero size and zero progress until the setters run; no range is
	 * checked on progress.
	 */
	private String strSpeed;
	private long lDownSize;
	private int iProgress;

	public AppDownloadingDataStruct(int iId, String strPackage, String strName, String strVersion, String strSize, String strFile, String strThumb)
	{
		super(iId, strPackage, strName, strVersion, strSize, strFile, strThumb);
	}

	public void setSpeed(String strSpeed)
	{
		this.strSpeed = strSpeed;
	}

	public void setDownSize(long lSize)
	{
		lDownSize = lSize;
	}

	public void setProgress(int iProgress)
	{
		this.iProgress = iProgress;
	}

	public String getSpeed()
	{
		return strSpeed;
	}

	public long getDownSize()
	{
		return lDownSize;
	}

	public int getProgress()
	{
		return iProgress;
	}
}
