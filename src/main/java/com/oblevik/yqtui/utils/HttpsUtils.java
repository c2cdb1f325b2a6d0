/*
 * The HTTPS form of HttpUtils. It opens an HttpsURLConnection and hands it to HttpUtils.post, so
 * headers, session cookies and the 401 relogin behave exactly as they do there.
 */
package com.oblevik.yqtui.utils;

import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * HTTPS 版本的表单 POST（Constants.HTTPS_OPEN 为 true 时使用），行为与 HttpUtils 相同
 */
public class HttpsUtils {

    public static String sendHttpsPost(String strUrl, String strParam) {
        return sendHttpsPost(strUrl, strParam, true);
    }

    public static String sendHttpsPost(String strUrl, Map<String, String> mParam) {
        return sendHttpsPost(strUrl, HttpUtils.buildParam(mParam), true);
    }

    /**
     * 登录类请求（iType 为 1），会话失效不触发重新登录
     */
    public static String sendHttpsPost(String strUrl, Map<String, String> mParam, int iType) {
        // As in HttpUtils, iType 1 turns off the relogin on 401; any other value keeps it on.
        return sendHttpsPost(strUrl, HttpUtils.buildParam(mParam), iType != 1);
    }

    private static String sendHttpsPost(String strUrl, String strParam, boolean bRelogin) {
        try {
            // A non-https URL yields a plain connection, and the failed cast is caught below,
            // giving null.
            HttpsURLConnection conn = (HttpsURLConnection) new URL(strUrl).openConnection();
            // HttpsURLConnection extends HttpURLConnection, so the shared request routine accepts
            // it unchanged.
            return HttpUtils.post(conn, strParam, bRelogin);
        } catch (Exception e) {
            LogUtil.i("请求失败 " + strUrl + " " + e);
            return null;
        }
    }
}
