/*
 * Collects one address-book contact and writes it out through toString as a single-quoted,
 * JSON-like string. The single-valued setters store null or empty input as the literal text
 * "null", while the mobile and email setters gather several values joined by "|". Every text field
 * starts as an empty string, so the first mobile or email call stores its value and later calls
 * append. The id is fixed at construction.
 */
package com.oblevik.yqtui.global.bean;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ContactsDataStruct
{
	public String strUserHoleName;
	public String strFirstName;
	public String strMiddleName;
	public String strLastName;
	public String strUserMobile;
	public String strUserCompany;
	public String strUserJob;
	public String strUserEmail;
	private long lUserId;

	public ContactsDataStruct(long lContactid)
	{
		strUserHoleName = "";
		strFirstName = "";
		strMiddleName = "";
		strLastName = "";
		strUserMobile = "";
		strUserCompany = "";
		strUserJob = "";
		strUserEmail = "";

		this.lUserId = lContactid;
	}

	public long getUserId()
	{
		return lUserId;
	}

	/**
	 * Each of the four names is stored separately, and null or empty becomes "null", so after this
	 * call getUserName does not return an empty string.
	 */
	public void setUserName(String strUserName, String strFirstName, String strMiddleName, String strLastName)
	{
		this.strUserHoleName = strUserName == null || strUserName.equals("") ? "null" : strUserName;
		this.strFirstName = strFirstName == null || strFirstName.equals("") ? "null" : strFirstName;
		this.strMiddleName = strMiddleName == null || strMiddleName.equals("") ? "null" : strMiddleName;
		this.strLastName = strLastName == null || strLastName.equals("") ? "null" : strLastName;
	}

	public String getUserName()
	{
		return strUserHoleName;
	}

	/**
	 * Appends rather than replaces. With "" stored, adding "111" gives "111", then adding "222"
	 * gives "111|222". Unlike the other setters, empty or null input is not turned into "null"; a
	 * null added after an existing value appends "|null".
	 */
	public void setUserMobile(String strUserAddMobile)
	{
		if (strUserMobile != null && strUserMobile.length() != 0)
		{
			strUserMobile += "|" + strUserAddMobile;
		}
		else
		{
			strUserMobile = strUserAddMobile;
		}
	}

	public String getUserMobile()
	{
		return strUserMobile;
	}

	public void setUserCompany(String strUserCompany)
	{
		this.strUserCompany = strUserCompany == null || strUserCompany.equals("") ? "null" : strUserCompany;
	}

	public String getUserCompany()
	{
		return strUserCompany;
	}

	public void setUserJob(String strUserJob)
	{
		this.strUserJob = strUserJob == null || strUserJob.equals("") ? "null" : strUserJob;
	}

	public String getUserJob()
	{
		return strUserJob;
	}

	public void setUserEmail(String strUserAddEmail)
	{
		if (strUserEmail != null && strUserEmail.length() != 0)
		{
			strUserEmail += "|" + strUserAddEmail;
		}
		else
		{
			strUserEmail = strUserAddEmail == null || strUserAddEmail.equals("") ? "null" : strUserAddEmail;
		}
	}

	public String getUserEmail()
	{
		return strUserEmail;
	}

	/**
	 * Hex-encodes the MD5 digest of the input's UTF-8 bytes in lower case. Both checked exceptions
	 * are rethrown wrapped in RuntimeException.
	 */
	private String md5(String strInput)
	{
		MessageDigest md;
		try
		{
			md = MessageDigest.getInstance("MD5");
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		}

		byte[] hash;
		try
		{
			hash = md.digest(strInput.getBytes("UTF-8"));
		}
		catch (UnsupportedEncodingException e)
		{
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}

		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash)
		{
			// A byte below 0x10 would print as one hex digit, so a zero is put in front: 0x0a
			// becomes "0a". This keeps each byte at two characters, 32 characters for the 16-byte
			// digest.
			if ((b & 0xFF) < 0x10)
			{
				hex.append("0");
			}

			hex.append(Integer.toHexString(b & 0xFF));
		}

		return hex.toString();
	}

	@Override
	public String toString()
	{
		// Keys come in a fixed order: phone_nums, display_name, first_name, middle_name,
		// last_name, company_name, job_title, emails. Each null or empty field is written as
		// 'null'.
		return "{" + "'phone_nums':'" + (strUserMobile == null || strUserMobile.equals("") ? "null" : strUserMobile) + "'," + "'display_name':'" + (strUserHoleName == null || strUserHoleName.equals("") ? "null" : strUserHoleName)
				+ "'," + "'first_name':'" + (strFirstName == null || strFirstName.equals("") ? "null" : strFirstName) + "'," + "'middle_name':'"
				+ (strMiddleName == null || strMiddleName.equals("") ? "null" : strMiddleName) + "'," + "'last_name':'" + (strLastName == null || strLastName.equals("") ? "null" : strLastName) + "'," + "'company_name':'"
				+ (strUserCompany == null || strUserCompany.equals("") ? "null" : strUserCompany) + "'," + "'job_title':'"
				+ (strUserJob == null || strUserJob.equals("") ? "null" : strUserJob) + "'," + "'emails':'" + (strUserEmail == null || strUserEmail.equals("") ? "null" : strUserEmail) + "'" + "}";
	}
}
