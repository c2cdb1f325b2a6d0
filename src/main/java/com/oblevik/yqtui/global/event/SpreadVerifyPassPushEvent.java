/*
 * Event carrying a spread id and an optional pass flag; the one-argument constructor leaves bPass
 * null, so readers must handle null.
 */
package com.oblevik.yqtui.global.event;

/***
 * 推广审核结果推送
 *
 */
public class SpreadVerifyPassPushEvent {
    private int iSpreadId;
    public Boolean bPass;

    public int getiSpreadId() {
        return iSpreadId;
    }
    public SpreadVerifyPassPushEvent(int iSpreadId) {
        this.iSpreadId= iSpreadId;
    }
    public SpreadVerifyPassPushEvent(int iSpreadId,Boolean bPass) {
        this.iSpreadId= iSpreadId;
        this.bPass= bPass;
    }
}
