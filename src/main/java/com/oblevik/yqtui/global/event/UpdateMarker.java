/*
 * Event describing a marker update: an int type, defaulting to MARKER_ZONE, and an array of values
 * that getStringDetail joins into one display string.
 */
package com.oblevik.yqtui.global.event;

/**
 * 更新Marker
 */
public class UpdateMarker {
    public static final int MARKER_ZONE = 0;
    public static final int MARKER_TYPE = 1;
    private int type = MARKER_ZONE;
    private Object[] strTypes;

    public UpdateMarker(int type, Object[] strTypes) {
        this.type = type;
        this.strTypes = strTypes;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Object[] getStrTypes() {
        return strTypes;
    }

    public void setStrTypes(Object[] strTypes) {
        this.strTypes = strTypes;
    }

    /**
     * Joins each element's string form with 、 and then drops the trailing separator, so {"A", "B"}
     * gives "A、B"; a null or empty array gives "", and a null element appears as "null".
     */
    public String getStringDetail() {
        String strResult = "";
        String strType = "";
        if (strTypes == null) {
            return strResult;
        } else {
            for (int i = 0; i < strTypes.length; i++) {
                strType += strTypes[i] + "、";
            }
            if (strType.length() > 0) {
                strResult = strType.substring(0, strType.length() - 1);
            }
        }

        return strResult;
    }
}
