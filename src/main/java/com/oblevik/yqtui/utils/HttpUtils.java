/*
 * Sends form-encoded POST requests and returns the response text, or null on failure. The public
 * overloads build the body with buildParam and choose bRelogin. The private sendPost opens the
 * connection, and post, which HttpsUtils also uses, adds the stored cookie, writes the body and
 * reads the result. Cookies from every response are kept in yqtuiApplication.strUserSession and
 * sent with the next request. A 401 calls autoLogin, unless bRelogin is false, and still returns
 * the body.
 */
package com.oblevik.yqtui.utils;

import com.oblevik.yqtui.yqtuiApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 表单 POST（application/x-www-form-urlencoded，UTF-8），返回应答文本；失败返回 null。
 * 服务器设置的会话 Cookie 存入 yqtuiApplication.strUserSession，之后每次请求带回。
 * 会话失效时服务器返回 401 和通常的 JSON 应答，此时发送重新登录广播（登录类请求除外）并返回该应答。
 */
public class HttpUtils {

    /**
     * Connect and read timeouts in milliseconds: 10 s to connect and 20 s to read.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 20000;

    /**
     * 无参数请求，strParam 为已编码的表单内容（通常为 ""）
     */
    public static String sendPost(String strUrl, String strParam) {
        return sendPost(strUrl, strParam, true);
    }

    public static String sendPost(String strUrl, Map<String, String> mParam) {
        return sendPost(strUrl, buildParam(mParam), true);
    }

    /**
     * 登录类请求（iType 为 1：登录、注册、重置密码、修改密码），会话失效不触发重新登录
     */
    public static String sendPost(String strUrl, Map<String, String> mParam, int iType) {
        // Only iType 1 turns off the relogin; 0, 2 or any other value keeps it on.
        return sendPost(strUrl, buildParam(mParam), iType != 1);
    }

    /**
     * bRelogin 为 false 时（未登录也可调用的请求），会话失效不触发重新登录
     */
    public static String sendPost(String strUrl, Map<String, String> mParam, boolean bRelogin) {
        // mParam must not be null, because buildParam runs here, before the try that turns
        // exceptions into null.
        return sendPost(strUrl, buildParam(mParam), bRelogin);
    }

    private static String sendPost(String strUrl, String strParam, boolean bRelogin) {
        // Catches every exception, including a malformed URL, a timeout or an I/O error, logs it
        // and returns null. Callers cannot tell a network failure from an HTTP error.
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(strUrl).openConnection();
            return post(conn, strParam, bRelogin);
        } catch (Exception e) {
            LogUtil.i("请求失败 " + strUrl + " " + e);
            return null;
        }
    }

    static String buildParam(Map<String, String> mParam) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : mParam.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // A null value is sent as an empty field ("k=") rather than being dropped.
                String strValue = entry.getValue() == null ? "" : entry.getValue();
                // Both key and value are encoded: {"a":"x y"} becomes "a=x+y". Pairs are joined
                // with "&" in the map's own iteration order.
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(strValue, "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            // UTF-8 总是支持
        }
        return sb.toString();
    }

    /**
     * HttpUtils 与 HttpsUtils 共用的请求过程
     */
    static String post(HttpURLConnection conn, String strParam, boolean bRelogin) throws Exception {
        try {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Headers must be set before getOutputStream, because that call starts the connection
            // and later header changes are rejected.
            String strCookie = getSessionCookie();
            if (strCookie != null) {
                conn.setRequestProperty("Cookie", strCookie);
            }
            byte[] bBody = strParam.getBytes("UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(bBody);
            out.close();

            int iCode = conn.getResponseCode();
            // Runs before the status check, so cookies that come with an error or 401 response are
            // stored too.
            saveSessionCookie(conn);
            if (iCode == HttpURLConnection.HTTP_OK) {
                return readText(conn.getInputStream());
            } else if (iCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                // The body of an error status comes from getErrorStream; getInputStream would
                // throw for a 401.
                String strResult = readText(conn.getErrorStream());
                if (bRelogin) {
                    // autoLogin runs on the calling thread before returning. The 401 body is still
                    // returned so the caller can parse the usual JSON.
                    yqtuiApplication.autoLogin();
                }
                return strResult;
            }
            // Any other status, such as a 404 or a 500, is only logged and gives null, even if the
            // server sent a body.
            LogUtil.i("请求失败 " + conn.getURL() + " HTTP " + iCode);
            return null;
        } finally {
            // Runs in every case, including exceptions thrown by readText.
            conn.disconnect();
        }
    }

    /**
     * 已保存的 Cookie 用 "; " 连接，没有时为 null
     */
    private static String getSessionCookie() {
        String[] strSession = yqtuiApplication.strUserSession;
        if (strSession == null || strSession.length == 0) {
            return null;
        }
        // Joins the stored pairs like a browser Cookie header: {"a=1","b=2"} becomes "a=1; b=2".
        StringBuilder sb = new StringBuilder();
        for (String strItem : strSession) {
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append(strItem);
        }
        return sb.toString();
    }

    /**
     * 应答带 Set-Cookie 时，保存其中的 name=value 部分
     */
    private static void saveSessionCookie(HttpURLConnection conn) {
        List<String> lCookie = new ArrayList<>();
        for (Map.Entry<String, List<String>> entry : conn.getHeaderFields().entrySet()) {
            // HttpURLConnection puts the status line under a null key, hence the null check.
            // Header names are compared without regard to case.
            if (entry.getKey() != null && entry.getKey().equalsIgnoreCase("Set-Cookie")) {
                for (String strValue : entry.getValue()) {
                    // Splitting with a limit of 2 keeps only the text before the first ';':
                    // "SID=x; Path=/; HttpOnly" becomes "SID=x".
                    lCookie.add(strValue.split(";", 2)[0].trim());
                }
            }
        }
        // The whole stored array is replaced only when at least one Set-Cookie arrived. A response
        // without one leaves the earlier session alone, while a response with one drops any cookie
        // it does not repeat.
        if (lCookie.size() > 0) {
            yqtuiApplication.strUserSession = lCookie.toArray(new String[0]);
        }
    }

    private static String readText(InputStream in) throws Exception {
        // getErrorStream can be null when the server sent no body, so a 401 may return null.
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int iLen;
            while ((iLen = in.read(buffer)) != -1) {
                baos.write(buffer, 0, iLen);
            }
            // Decodes the whole body at once, so a multi-byte UTF-8 character split across two
            // 4096-byte reads is still decoded correctly.
            return new String(baos.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }
}
