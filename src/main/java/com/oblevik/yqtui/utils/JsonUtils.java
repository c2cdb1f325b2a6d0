/*
 * Reads fields from an org.json JSONObject leniently, returning defaults instead of throwing. A
 * null object is accepted by every method.
 */
package com.oblevik.yqtui.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 宽松读取 JSON：键不存在、为 null 或类型不符时给默认值（""、0、0L、空数组），从不抛异常
 */
public class JsonUtils {

    public static String getString(JSONObject jsonObject, String strKey) {
        // isNull is true both for a missing key and for a JSON null, so either gives "" rather
        // than the text "null".
        if (jsonObject == null || jsonObject.isNull(strKey)) {
            return "";
        }
        return jsonObject.optString(strKey, "");
    }

    public static int getInt(JSONObject jsonObject, String strKey) {
        if (jsonObject == null) {
            return 0;
        }
        // optInt converts where it can: "12" becomes 12 and 3.7 becomes 3, while anything it
        // cannot convert, or a missing key, gives 0.
        return jsonObject.optInt(strKey, 0);
    }

    public static long getLong(JSONObject jsonObject, String strKey) {
        if (jsonObject == null) {
            return 0L;
        }
        return jsonObject.optLong(strKey, 0L);
    }

    public static JSONArray getJSONArray(JSONObject jsonObject, String strKey) {
        JSONArray jsonArray = (jsonObject == null) ? null : jsonObject.optJSONArray(strKey);
        // A missing or non-array value gives a new empty JSONArray, so callers can loop without a
        // null check. That array is not attached to jsonObject.
        return (jsonArray == null) ? new JSONArray() : jsonArray;
    }
}
