/*
 * Immutable event carrying a change type and an amount. Both are fixed at construction, and
 * subscribers branch on the type code.
 */
package com.oblevik.yqtui.my.event;

/**
 * 收支变化：1 提现，2 到账推送，3 验证收入
 */
public class IncomeExpensesEvent {

    private int type;
    private double money;

    public IncomeExpensesEvent(int type, double money) {
        this.type = type;
        this.money = money;
    }

    public int getType() {
        return type;
    }

    public double getMoney() {
        return money;
    }
}
