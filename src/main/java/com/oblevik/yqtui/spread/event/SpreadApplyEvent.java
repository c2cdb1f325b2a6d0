/*
 * Carries a single int status, set once in the constructor and only read afterwards.
 */
package com.oblevik.yqtui.spread.event;

/**
 * 推广申请状态，1 已提交申请
 */
public class SpreadApplyEvent {

    private int status;

    public SpreadApplyEvent(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
