/*
 * Wraps reads and writes of string and int values in the private shared-preferences file
 * Car_Cache, reached through a single shared instance.
 */
package com.oblevik.yqtui.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class BasicCache {
    /**
     * The first context passed to getInstance is kept for the life of the process, and later
     * contexts are ignored.
     */
    private static BasicCache bc = null;
    Context mContext ;

    public BasicCache( Context context ){
        this.mContext = context ;
    }

    public static BasicCache getInstance( Context context ){
        if( bc == null){
            bc = new BasicCache( context );
        }
        return bc ;
    }

    public String ReadSharedPreferences(String strKey) {
        SharedPreferences user = mContext.getSharedPreferences(
                "Car_Cache", Context.MODE_PRIVATE);
        // A missing key returns an empty string, which callers treat as nothing stored.
        return  user.getString(strKey, "");
    }

    public int ReadSharedPreferences(String strKey,int defaultValue) {
        SharedPreferences user = mContext.getSharedPreferences(
                "Car_Cache", Context.MODE_PRIVATE);
        return  user.getInt(strKey,defaultValue);
    }

    public void WriteSharedPreferences(String strKey, String strValue) {
        SharedPreferences user = mContext.getSharedPreferences(
                "Car_Cache", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = user.edit();
        editor.putString(strKey, strValue);
        // commit saves synchronously, so this call blocks until the value is stored.
        editor.commit();
    }

    public void WriteSharedPreferences(String strKey, int intValue) {
        SharedPreferences user = mContext.getSharedPreferences(
                "Car_Cache", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = user.edit();
        editor.putInt(strKey, intValue);
        editor.commit();
    }
}
