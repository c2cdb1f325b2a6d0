/*
 * Keeps a list of app records as one JSON array string under the CACHE_APP_LIST key of BasicCache.
 * Adding and deleting each read the whole string, rebuild it in a private helper and write it back
 * only when the helper returns a non-empty string, so a parse failure leaves the stored list
 * untouched. Records are matched by both id and package name, and getAppList reads back the same
 * seven keys that the add path writes.
 */
package com.oblevik.yqtui.utils;

import android.content.Context;

import com.oblevik.yqtui.app.bean.AppDetailDataStruct;
import com.oblevik.yqtui.global.bean.AppDownloadDataStruct;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**APP管理文件
 */
public class AppFileManager {

    /**添加APP数据
     * @param mContext 上下文
     */
    public static void addAppData (Context mContext ,AppDetailDataStruct appDetail , String strFileName ){
        BasicCache basicCache = BasicCache.getInstance( mContext );
        String strData = basicCache.ReadSharedPreferences("CACHE_APP_LIST" );
        String strContent = formatAppString( strData , appDetail , strFileName );
        if (strContent!= null && strContent.length() !=  0 ){
            basicCache.WriteSharedPreferences("CACHE_APP_LIST" , strContent );
        }
    }

    /**
     * 将数据格式化为添加的字符串
     */
    private static String formatAppString( String strData , AppDetailDataStruct appData , String strFileName ){
        // This stays empty when any JSON step throws, and the caller then skips the write.
        String strReturn = "";
        try{
            JSONObject jsonItem = new JSONObject();
            jsonItem.put("thumb", appData.getAppIcon());
            // The name goes under the key goodField, and getAppList reads it from that same key,
            // so both must change together.
            jsonItem.put("goodField", appData.getAppName());
            jsonItem.put("version", appData.getAppVersion());
            jsonItem.put("size", appData.getAppSize());
            jsonItem.put("id" , appData.getAppId() );
            jsonItem.put("package" , appData.getAppPackageName());
            jsonItem.put("file" , strFileName );
            if (strData != null && strData.length() != 0 ) {
                JSONArray jsonDataArr = new JSONArray(strData);
                for (int i = 0; i < jsonDataArr.length(); i++) {
                    JSONObject jsonDetailItem = jsonDataArr.getJSONObject(i);
                    int iAppId = jsonDetailItem.getInt("id");
                    String strPackage = jsonDetailItem.getString("package") ;
                    // A record with the same id and package is overwritten at its index and the
                    // array is returned at once, so it keeps its position. For example, stored ids
                    // 3 and 5 plus app 5 still give two entries, with 5 second.
                    if (iAppId == appData.getAppId() && strPackage.equals(appData.getAppPackageName()) ) {
                        jsonDataArr.put(i, jsonItem);
                        return jsonDataArr.toString();
                    }
                }
                // Nothing matched, so the new record goes on the end.
                jsonDataArr.put( jsonItem );
                strReturn = jsonDataArr.toString();
            }else{
                // When nothing is stored yet, the list starts as a one-element array.
                JSONArray jsonDataArr = new JSONArray();
                jsonDataArr.put(jsonItem);
                strReturn = jsonDataArr.toString();
            }
        }catch (Exception r){

        }
        return strReturn;
    }

    /**
     * 从缓存中删除APP
     * @param mContext 上下文
     */
    public static void deleteAppData (Context mContext , AppDownloadDataStruct appDownload ){
        BasicCache basicCache = BasicCache.getInstance( mContext );
        String strData = basicCache.ReadSharedPreferences("CACHE_APP_LIST" );
        String strContent = deleteAppString( strData , appDownload );
        // Deleting the last entry yields "[]", which is non-empty and so is written. Only an empty
        // store or a parse failure skips the write.
        if (strContent!= null && strContent.length() !=  0 ){
            basicCache.WriteSharedPreferences("CACHE_APP_LIST", strContent);
        }
    }

    /**
     * 从缓存中删除APP
     */
    private static String deleteAppString( String strData , AppDownloadDataStruct appData  ) {
        String strReturn = "";
        try {
            if ( strData != null && strData.length() != 0 ){
                JSONArray jsonDataArr = new JSONArray(strData);
                for (int i = 0; i < jsonDataArr.length(); i++ ) {
                    JSONObject jsonDetailItem = jsonDataArr.getJSONObject(i);
                    int iAppId = jsonDetailItem.getInt("id");
                    String strPackage = jsonDetailItem.getString("package") ;
                    if (iAppId == appData.getAppId() && strPackage.equals(appData.getAppPackage()) ) {
                        // The removal runs before FileUtils.deleteApp is called with the package,
                        // so the returned string already lacks the entry.
                        deleteFromArrAtIndex( jsonDataArr, i );

                        FileUtils.deleteApp( appData.getAppPackage() );
                        return jsonDataArr.toString();
                    }
                }
                // No record matched, so the array is written back unchanged.
                strReturn = jsonDataArr.toString();
            }
        } catch (Exception r) {

        }
        return strReturn;
    }

    // 通过反射操作JSONArray内部的values列表来删除元素
    private static void deleteFromArrAtIndex( JSONArray jsonArr , int iIndex  ){
        try {
            if( iIndex >= 0 ) {
                Field valuesField = JSONArray.class.getDeclaredField("values");
                valuesField.setAccessible(true);
                List<Object> values = (List<Object>) valuesField.get(jsonArr);
                if (iIndex < values.size()) {
                    values.remove(iIndex);
                }
            }
        }catch (Exception r){

        }
    }

    /**获取缓存APP列表
     * @param mContext  上下文
     */
    public static List<AppDownloadDataStruct> getAppList( Context mContext ){
        // This list is returned even when nothing is stored, so callers get an empty list rather
        // than null.
        List<AppDownloadDataStruct> lData = new ArrayList<AppDownloadDataStruct>();
        BasicCache basicCache = BasicCache.getInstance( mContext );
        String strData = basicCache.ReadSharedPreferences( "CACHE_APP_LIST" );
        if( strData != null && strData.length() != 0 ){
            // A record missing any of the seven keys throws, which ends the loop: records before
            // it are returned and later ones are dropped.
            try {
                JSONArray jsonDataArr = new JSONArray(strData);
                for (int i = 0; i < jsonDataArr.length(); i++) {
                    JSONObject jsonItem = jsonDataArr.getJSONObject(i);
                    String strThumb = jsonItem.getString("thumb");
                    String strName = jsonItem.getString("goodField");
                    String strVersion = jsonItem.getString("version");
                    String strSize = jsonItem.getString("size");
                    int id = jsonItem.getInt("id");
                    String strPackage = jsonItem.getString("package");
                    String strFile = jsonItem.getString("file");
                    AppDownloadDataStruct appItem = new AppDownloadDataStruct(id ,
                            strPackage, strName, strVersion, strSize, strFile, strThumb );
                    lData.add( appItem );
                }
            }catch (Exception e) {
            }
        }
        return lData ;
    }
}
