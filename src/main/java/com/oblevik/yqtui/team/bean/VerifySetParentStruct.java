/*
 * Carries what is needed to set a spread's owning team: the spread ID and details of the team
 * owner, all copied as given by the constructor. It implements Serializable so the whole object
 * can pass through Java serialization.
 */
package com.oblevik.yqtui.team.bean;

import java.io.Serializable;

/**
 * 推广的所属团队设置时需要的数据结构
 *
 */
public class VerifySetParentStruct implements Serializable {

    /**
     * No serialVersionUID is declared, so the JVM derives one from the class shape; adding,
     * removing or retyping fields changes it, and older serialized forms then fail to read.
     */
    public int iSpreadId; //推广ID
    public int iCreditType; //用户认证类型
    public int iSex; //用户性别
    public int iTeamUserId; //团队负责人ID
    public String strUserPhone; //团队负责人电话
    public String strNickName; //团队负责人昵称
    public String strUserHeadUrl; //团队负责人头像

    public VerifySetParentStruct(int iSpreadId, int iCreditType, int iSex,
                                 int iTeamUserId, String strUserPhone, String strNickName,
                                 String strUserHeadUrl) {
        this.iSpreadId = iSpreadId;
        this.iCreditType = iCreditType;
        this.iSex = iSex;
        this.iTeamUserId = iTeamUserId;
        this.strUserPhone = strUserPhone;
        this.strNickName = strNickName;
        this.strUserHeadUrl = strUserHeadUrl;
    }
}
