/*
 * Immutable event carrying one item number, fixed at construction and exposed only through its
 * getter.
 */
package com.oblevik.yqtui.global.event;

/***
 * Main跳转
 *
 */
public class MainActivitySelectedChangeEvent {
    private int iItemNum;
    public int getiItemNum() {
        return iItemNum;
    }

    public MainActivitySelectedChangeEvent(int iItemNum) {
        this.iItemNum= iItemNum;
    }
}
