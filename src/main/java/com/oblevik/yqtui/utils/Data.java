/*
 * Static shortcuts to the current user. Each call fetches UserInfoDataStruct.getInstance() anew,
 * so the answers follow whatever state that singleton holds at that moment.
 */
package com.oblevik.yqtui.utils;

import com.oblevik.yqtui.global.bean.UserInfoDataStruct;

/**
 * 当前用户数据的快捷入口
 */
public class Data {

    public static UserInfoDataStruct getUserInfo() {
        return UserInfoDataStruct.getInstance();
    }

    /**
     * 未登录时为 -1
     */
    public static int getUserId() {
        return getUserInfo().getUserId();
    }

    public static boolean isLogin() {
        return getUserInfo().isUserLogin();
    }
}
