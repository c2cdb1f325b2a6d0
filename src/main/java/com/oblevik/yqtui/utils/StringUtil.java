/*
 * Returns true for a null or zero-length string, false otherwise.
 */
package com.oblevik.yqtui.utils;

public class StringUtil {

    public static boolean isEmpty(String str){
        if (str == null || str.length() <= 0)
            return true;
        return false;
    }
}
