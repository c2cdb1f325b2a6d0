/*
 * Immutable event carrying one address string, fixed at construction, for subscribers to show.
 */
package com.oblevik.yqtui.my.event;

/**
 * 所在地区（省+市）
 */
public class UpdateCItyDesc {

    private String address;

    public UpdateCItyDesc(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
