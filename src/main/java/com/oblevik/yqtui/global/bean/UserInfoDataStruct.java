/*
 * Holds the signed-in user's profile for the whole process, obtained through getInstance, which
 * creates one instance lazily and returns the same one afterwards. Login state is the iStatus
 * flag: login sets it to 1, isUserLogin tests for 1, and logout sets it to 0 and clears the
 * identity, contact and gold fields. Most members are plain accessors; the swap methods flip
 * between two codes, and the string market setters split comma lists.
 */
package com.oblevik.yqtui.global.bean;

public class UserInfoDataStruct
{
	/**
	 * These are the two values for iAccept; swapAccept flips between them.
	 */
	public static final int NOTIFICATION_ACCEPT = 1;
	public static final int NOTIFICATION_UNACCEPT = 2;

	private int iUserId;
	private String strUserPhone;
	private String strUserNick;
	private String strUserHead;
	private String[] strUserMarketZone;
	private String[] strUserMarketType;
	private int iUserSex;
	private String strUserCode;
	private int iUserGold;
	private int iUserCreditState;
	private int iUserCreditType;
	private int iStatus;
	private int iAccept;
	private int iTeamCount;
	private int iParentUserId;
	private String strParentUserName;
	private String strParentPhone;
	private String strParentHeadAddress;
	private String strAbilityRankRule;// 达人榜规则
	private String strDataRankRule;// 数据榜规则
	private double dBalance;

	private static UserInfoDataStruct userInfo;

	/**
	 * Defaults: user id -1 means no user, sex code is 1, notifications are accepted, counts and
	 * balance are zero, and texts are empty. The market arrays stay null until set.
	 */
	public UserInfoDataStruct()
	{
		iUserId = -1;
		strUserPhone = "";
		strUserNick = "";
		iUserSex = 1;
		strUserHead = "";
		strUserCode = "";
		iUserGold = 0;
		dBalance = 0.00;
		iUserCreditState = 0;
		iUserCreditType = 0;
		iStatus = 0;
		iAccept = NOTIFICATION_ACCEPT;
		iTeamCount = 0;

		iParentUserId = 0;
		strParentUserName = "";
		strParentPhone = "";
		strParentHeadAddress = "";
		strAbilityRankRule = "";
		strDataRankRule = "";
	}

	public static UserInfoDataStruct getInstance()
	{
		if (userInfo == null)
		{
			userInfo = new UserInfoDataStruct();
		}

		return userInfo;
	}

	/**
	 * Only sets the status flag; the profile fields have to be filled in separately through the
	 * setters.
	 */
	public void login()
	{
		iStatus = 1;
	}

	/**
	 * Sets the id to -1, clears phone, nick, head, code and gold, and sets credit state to -1
	 * rather than the constructor's 0. Sex, accept, balance, team count, credit type, market
	 * lists, rank rules and parent fields keep their values.
	 */
	public void logout()
	{
		iStatus = 0;
		iUserId = -1;
		strUserPhone = "";
		strUserNick = "";
		strUserHead = "";
		strUserCode = "";
		iUserGold = 0;
		iUserCreditState = -1;
	}

	public int getiTeamCount()
	{
		return iTeamCount;
	}

	public void setiTeamCount(int iTeamCount)
	{
		this.iTeamCount = iTeamCount;
	}

	public int getiUserCreditType()
	{
		return iUserCreditType;
	}

	public void setiUserCreditType(int iUserCreditType)
	{
		this.iUserCreditType = iUserCreditType;
	}

	public void setUserId(int iUserId)
	{
		this.iUserId = iUserId;
	}

	public int getUserId()
	{
		return iUserId;
	}

	public void setUserPhone(String strPhone)
	{
		strUserPhone = strPhone;
	}

	public String getUserPhone()
	{
		return strUserPhone;
	}

	public void setUserNick(String strUserName)
	{
		strUserNick = strUserName;
	}

	public String getUserNick()
	{
		return strUserNick;
	}

	public void setUserHead(String strUserHead)
	{
		this.strUserHead = strUserHead;
	}

	public String getUserHead()
	{
		return strUserHead;
	}

	public void setUserSex(int iUserSex)
	{
		this.iUserSex = iUserSex;
	}

	public int getUserSex()
	{
		return iUserSex;
	}

	public void swapUserSex()
	{
		// Code 1 becomes 2; any other value, including 2 or 0, becomes 1.
		iUserSex = iUserSex == 1 ? 2 : 1;
	}

	public void setUserCode(String strUserCode)
	{
		this.strUserCode = strUserCode;
	}

	public String getUserCode()
	{
		return strUserCode;
	}

	public void setUserGold(int iUserGold)
	{
		this.iUserGold = iUserGold;
	}

	public void minusUserGold(float fMinusGold)
	{
		// The compound assignment computes in float and narrows back to int, dropping the
		// fraction: gold 10 minus 2.5 gives 7.5, and 7 is stored.
		this.iUserGold -= fMinusGold;
	}

	public int getUserGold()
	{
		return iUserGold;
	}

	public void setUserCreditState(int iState)
	{
		iUserCreditState = iState;
	}

	public int getUserCreditState()
	{
		return iUserCreditState;
	}

	public void setUserMarketZone(String[] strZone)
	{
		this.strUserMarketZone = strZone;
	}

	public void setUserMarketZone(String strZone)
	{
		// Splits on commas, so "a,b" gives {"a","b"}, and trailing empty parts are dropped, so
		// "a,b," gives the same. Null or empty input leaves the previous array in place rather
		// than clearing it.
		if (strZone != null && strZone.length() != 0)
		{
			strUserMarketZone = strZone.split(",");
		}
	}

	public String[] getUserMarketZone()
	{
		return strUserMarketZone;
	}

	public void setUserMarketType(String[] strType)
	{
		this.strUserMarketType = strType;
	}

	public void setUserMarketType(String strType)
	{
		// Parses the same way as the zone setter: null or empty input keeps the current array.
		if (strType != null && strType.length() != 0)
		{
			strUserMarketType = strType.split(",");
		}
	}

	public String[] getUserMarketType()
	{
		return strUserMarketType;
	}

	public Boolean isUserLogin()
	{
		// Only status 1 counts as logged in.
		return iStatus == 1;
	}

	public int getiAccept()
	{
		return iAccept;
	}

	public void setiAccept(int iAccept)
	{
		this.iAccept = iAccept;
	}

	public void swapAccept()
	{
		// Accept becomes unaccept; any other value, including unaccept, becomes accept.
		iAccept = iAccept == NOTIFICATION_ACCEPT ? NOTIFICATION_UNACCEPT : NOTIFICATION_ACCEPT;
	}

	public String getStrAbilityRankRule()
	{
		return strAbilityRankRule;
	}

	public void setStrAbilityRankRule(String strAbilityRankRule)
	{
		this.strAbilityRankRule = strAbilityRankRule;
	}

	public String getStrDataRankRule()
	{
		return strDataRankRule;
	}

	public void setStrDataRankRule(String strDataRankRule)
	{
		this.strDataRankRule = strDataRankRule;
	}

	public double getdBalance()
	{
		return dBalance;
	}

	public void setdBalance(double dBalance)
	{
		this.dBalance = dBalance;
	}

	public int getiParentUserId()
	{
		return iParentUserId;
	}

	public void setiParentUserId(int iParentUserId)
	{
		this.iParentUserId = iParentUserId;
	}

	public String getStrParentUserName()
	{
		return strParentUserName;
	}

	public void setStrParentUserName(String strParentUserName)
	{
		this.strParentUserName = strParentUserName;
	}

	public String getStrParentPhone()
	{
		return strParentPhone;
	}

	public void setStrParentPhone(String strParentPhone)
	{
		this.strParentPhone = strParentPhone;
	}

	public String getStrParentHeadAddress()
	{
		return strParentHeadAddress;
	}

	public void setStrParentHeadAddress(String strParentHeadAddress)
	{
		this.strParentHeadAddress = strParentHeadAddress;
	}
}
