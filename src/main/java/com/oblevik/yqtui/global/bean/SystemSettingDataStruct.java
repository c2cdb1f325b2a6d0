/*
 * Holds settings for the whole process, reached through getInstance, which creates one instance on
 * the first call and returns it afterwards. The description texts, rate and minimum number start
 * from built-in defaults and are replaced by the setters. Version data is absent until
 * setVersionInfo is called, and checkUpdate reads it.
 */
package com.oblevik.yqtui.global.bean;

import com.oblevik.yqtui.utils.UpdateManager;

public class SystemSettingDataStruct
{
	private VersionDataStruct versionInfo;
	private String strRegisterDesc;
	private String strDrawDesc;
	private int iRate;
	private int iMinNumber;
	private String strInviteDesc;

	private static SystemSettingDataStruct systemSetting;

	/**
	 * The constructor is public, so instances besides the shared one can also be made; they start
	 * with the same defaults.
	 */
	public SystemSettingDataStruct()
	{
		strRegisterDesc = "使用好友给你的邀请码，注册成功后你将获得『5元』奖励。";
		strDrawDesc = "提现说明";
		iRate = 10;
		iMinNumber = 100;
		strInviteDesc = "邀请说明";
	}

	public static SystemSettingDataStruct getInstance()
	{
		if (systemSetting == null)
		{
			systemSetting = new SystemSettingDataStruct();
		}

		return systemSetting;
	}

	public void setRegisterDesc(String strDesc)
	{
		strRegisterDesc = strDesc;
	}

	public String getRegisterDesc()
	{
		return strRegisterDesc;
	}

	public void setDrawDesc(String strDesc)
	{
		strDrawDesc = strDesc;
	}

	public String getDrawDesc()
	{
		return strDrawDesc;
	}

	public void setRate(int strRate)
	{
		iRate = strRate;
	}

	public int getRate()
	{
		return iRate;
	}

	public void setMinNumber(int iNumber)
	{
		iMinNumber = iNumber;
	}

	public int getiMinNumber()
	{
		return iMinNumber;
	}

	public void setInviteDesc(String strDesc)
	{
		strInviteDesc = strDesc;
	}

	public String getInviteDesc()
	{
		return strInviteDesc;
	}

	/**
	 * Each call replaces the whole version record with a new one.
	 */
	public void setVersionInfo(String strVerCode, String strVerDesc, String strVerUrl, int iForce)
	{
		versionInfo = new VersionDataStruct(strVerCode, strVerDesc, strVerUrl, iForce);
	}

	public VersionDataStruct getVersionInfo()
	{
		return versionInfo;
	}

	/**
	 * Builds an UpdateManager from the stored version code, URL, description and force flag and
	 * returns what its isUpdate reports. Any exception is caught and false is returned, including
	 * the NullPointerException thrown when setVersionInfo was never called.
	 */
	public Boolean checkUpdate()
	{
		Boolean bCheck = false;
		try
		{
			// 检测应用版本号是否改变
			UpdateManager updateManager = new UpdateManager(null, versionInfo.getVersionCode(), versionInfo.getStrVersionUrl(), versionInfo.getVersionDesc(), versionInfo.getForce(), 0);
			bCheck = updateManager.isUpdate();
		}
		catch (Exception e)
		{

		}

		return bCheck;
	}
}
