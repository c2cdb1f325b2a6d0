/*
 * Immutable event whose name is fixed at construction and read by subscribers.
 */
package com.oblevik.yqtui.my.event;

/**
 * 成员账号备注名修改
 */
public class EditKidNameEvent {

    private String strName;

    public EditKidNameEvent(String strName) {
        this.strName = strName;
    }

    public String getStrName() {
        return strName;
    }
}
