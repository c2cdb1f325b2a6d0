/*
 * Plain holder of four public strings copied from the constructor arguments in order; the first
 * argument goes into strCoName, and all fields stay writable.
 */
package com.oblevik.yqtui.my.bean;

public class MyAuthBaseInfo {
    public String strCoName;
    public String strAddress;
    public String strUserPhone;
    public String strType;

    public MyAuthBaseInfo(String strShanghuName, String strAddress, String strUserPhone, String strType) {
        this.strCoName = strShanghuName;
        this.strAddress = strAddress;
        this.strUserPhone = strUserPhone;
        this.strType = strType;
    }
}
