/*
 * Immutable event carrying one spread id, which only the constructor sets and the getter exposes.
 */
package com.oblevik.yqtui.global.event;

/***
 * 加团数量更新推送
 *
 */
public class DataUpdatePushEvent {
    private int iSpreadId;

    public int getiSpreadId() {
        return iSpreadId;
    }

    public DataUpdatePushEvent(int iSpreadId) {
        this.iSpreadId = iSpreadId;
    }
}
