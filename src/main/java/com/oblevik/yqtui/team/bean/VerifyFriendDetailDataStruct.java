/*
 * Holds a friend's details as received, normalising only the remark name.
 */
package com.oblevik.yqtui.team.bean;

//好友详情信息
public class VerifyFriendDetailDataStruct {
    public int iUserId;
    public String strUserNick;
    public int iUserSex;//0未设置 1--男 2--女
    public String strUserHead;
    public String strUserMarkName;
    public String strUserPhone;
    public int iFriendState;//好友状态，0-邀请发出，未成为好友，1-邀请已被同意，成为好友
    public int iCreditType;

    public VerifyFriendDetailDataStruct(int iUserId, String strUserNick, int iUserSex, String strUserHead, String strUserMarkName, String strUserPhone, int iFriendState, int iCreditType) {
        this.iUserId = iUserId;
        this.strUserNick = strUserNick;
        this.iUserSex = iUserSex;
        this.strUserHead = strUserHead;
        // A missing remark name becomes 无, whether it is null, empty, or the literal text null.
        // The null test runs first so that equals is never called on null. For example, "null"
        // from a JSON field is stored as 无, while any other text is kept as given.
        if (strUserMarkName == null || strUserMarkName.equals("") || strUserMarkName.equals("null"))
            this.strUserMarkName = "无";
        else
            this.strUserMarkName = strUserMarkName;
        this.strUserPhone = strUserPhone;
        this.iFriendState = iFriendState;
        this.iCreditType = iCreditType;
    }
}
