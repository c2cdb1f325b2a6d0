package com.oblevik.yqtui.spread.ui.lib;

/**
 * 推广首页轮播。Its one user only declares a field of this type and never creates or calls it,
 * so it has no members.
 */
public class CycleViewPager {
}
