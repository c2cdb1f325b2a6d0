/*
 * Immutable event pairing a spread id with an integer value; the constructor fixes both and
 * getters read them.
 */
package com.oblevik.yqtui.global.event;

/***
 * 首页加团数据变化
 *
 */
public class MainTeamDataChangeEvent {
    private int iSpreadId;
    private int iValue;

    public int getiSpreadId() {
        return iSpreadId;
    }
    public int getiValue()
    {
        return iValue;
    }
    public MainTeamDataChangeEvent(int iSpreadId, int iValue) {
        this.iSpreadId= iSpreadId;
        this.iValue = iValue;
    }
}
