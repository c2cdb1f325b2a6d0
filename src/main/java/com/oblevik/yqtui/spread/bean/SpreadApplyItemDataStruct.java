/*
 * Serializable record of one application, holding user, contact and place fields as Strings plus a
 * user id, a spread id, an apply time and a team number. Every field is public and also has a
 * getter and setter, and both routes reach the same value.
 */
package com.oblevik.yqtui.spread.bean;

import java.io.Serializable;

/**
 * All fields are String or int, so default Java serialization covers the whole object, for example
 * when it is put in an Intent extra.
 */
public class SpreadApplyItemDataStruct implements Serializable {
    public String headIcon;
    public String goodField;
    public String address;
    public String nickName;
    public String coName;
    public String phoneNumber;
    public String spreadPlace;
    public int iUserId;

    public int iSpreadId;
    public String strApplyTime;

    public String strTeamNumber;

    /**
     * Leaves every String null and both ints 0, for callers that fill fields through setters.
     */
    public SpreadApplyItemDataStruct() {
    }

    /**
     * Sets eight of the eleven fields. iSpreadId stays 0, and strApplyTime and strTeamNumber stay
     * null until they are set.
     */
    public SpreadApplyItemDataStruct(String headIcon, String goodField,
                                     String address, String nickName,
                                     String coName, String phoneNumber, String spreadPlace, int iUserId) {
        this.headIcon = headIcon;
        this.goodField = goodField;
        this.address = address;
        this.nickName = nickName;
        this.coName = coName;
        this.phoneNumber = phoneNumber;
        this.spreadPlace = spreadPlace;
        this.iUserId = iUserId;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public String getGoodField() {
        return goodField;
    }

    public void setGoodField(String goodField) {
        this.goodField = goodField;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getCoName() {
        return coName;
    }

    public void setCoName(String coName) {
        this.coName = coName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getSpreadPlace() {
        return spreadPlace;
    }

    public void setSpreadPlace(String spreadPlace) {
        this.spreadPlace = spreadPlace;
    }

    /**
     * Accessor names keep the fields' i and str prefixes, as in getiUserId.
     */
    public int getiUserId() {
        return iUserId;
    }

    public void setiUserId(int iUserId) {
        this.iUserId = iUserId;
    }

    public String getStrTeamNumber() {
        return strTeamNumber;
    }

    public void setStrTeamNumber(String strTeamNumber) {
        this.strTeamNumber = strTeamNumber;
    }

    public int getiSpreadId() {
        return iSpreadId;
    }

    public void setiSpreadId(int iSpreadId) {
        this.iSpreadId = iSpreadId;
    }

    public String getStrApplyTime() {
        return strApplyTime;
    }

    public void setStrApplyTime(String strApplyTime) {
        this.strApplyTime = strApplyTime;
    }
}
