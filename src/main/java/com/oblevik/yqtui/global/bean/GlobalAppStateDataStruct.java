/*
 * Holds global counters and flags: gold, new friends, team applications and three Boolean new-item
 * flags. The no-argument constructor zeroes everything; the other copies its arguments, so the
 * boxed flags may be null.
 */
package com.oblevik.yqtui.global.bean;

public class GlobalAppStateDataStruct
{
	public int iUserGold;
	public int iNewFriend;
	public int iNewTeamApply;
	public Boolean bNewMessage;
	public Boolean bNewSpread;
	public Boolean bNewTask;

	public GlobalAppStateDataStruct()
	{
		iUserGold = 0;
		iNewFriend = 0;
		iNewTeamApply = 0;
		bNewMessage = false;
		bNewSpread = false;
		bNewTask = false;
	}

	public GlobalAppStateDataStruct(int iGold, int iFriend, int iTeamApply, Boolean bMessage, Boolean bSpread, Boolean bTask)
	{
		iUserGold = iGold;
		iNewFriend = iFriend;
		iNewTeamApply = iTeamApply;
		bNewMessage = bMessage;
		bNewSpread = bSpread;
		bNewTask = bTask;
	}
}
