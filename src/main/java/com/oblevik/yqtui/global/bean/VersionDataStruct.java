/*
 * Holds one version record (code, description, download URL and force flag), set once in the
 * constructor and exposed only through getters.
 */
package com.oblevik.yqtui.global.bean;

public class VersionDataStruct
{
	private String strVersionUrl;
	private String strVersionCode;
	private String strVersionDesc;
	private int iForce;

	public VersionDataStruct(String strVersionCode, String strVersionDesc, String strVersionUrl, int iForce)
	{
		this.strVersionCode = strVersionCode;
		this.strVersionDesc = strVersionDesc;
		this.strVersionUrl = strVersionUrl;
		this.iForce = iForce;
	}

	public String getVersionCode()
	{
		return strVersionCode;
	}

	public String getVersionDesc()
	{
		return strVersionDesc;
	}

	public String getStrVersionUrl()
	{
		return strVersionUrl;
	}

	public int getForce()
	{
		return iForce;
	}

	@Override
	public String toString()
	{
		// Produces debug text: URL, code and description appear in quotes and the force flag
		// appears bare. Null fields print as null.
		return "VersionDataStruct{" + "strVersionUrl='" + strVersionUrl + '\'' + ", strVersionCode='" + strVersionCode + '\'' + ", strVersionDesc='" + strVersionDesc + '\'' + ", iForce=" + iForce + '}';
	}
}
