/*
 * Plain holder of three public image strings, set from the constructor arguments in the same order
 * and writable afterwards.
 */
package com.oblevik.yqtui.my.bean;

public class MyAuthCropInfo {
    public String strLicenceImage;
    public String strId1Image;
    public String strId2Image;

    public MyAuthCropInfo(String strLicenceImage, String strId1Image, String strId2Image) {
        this.strLicenceImage = strLicenceImage;
        this.strId1Image = strId1Image;
        this.strId2Image = strId2Image;
    }
}
