package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the app's backend (test code): one answer in the envelope
 * {"retcode", "info", "data"}, plus the HTTP status and the session cookie to set.
 */
public class Reply {
    private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    public final int iStatus;
    public final Map<String, Object> mBody = new LinkedHashMap<>();
    /** When set, the answer carries Set-Cookie: SESSION=<id>; Path=/. */
    public String strSession;
    /** When set, the answer is these bytes (a file) with strContentType, not the JSON envelope. */
    public byte[] body;
    public String strContentType;

    private Reply(int iStatus, int iRetCode, String strInfo) {
        this.iStatus = iStatus;
        mBody.put("retcode", iRetCode);
        mBody.put("info", strInfo);
    }

    /** retcode 1 with data (a Map, List, String or number; null leaves "data" out). */
    public static Reply ok(Object data) {
        return ok("成功", data);
    }

    public static Reply ok(String strInfo, Object data) {
        Reply reply = new Reply(200, 1, strInfo);
        if (data != null) {
            reply.mBody.put("data", data);
        }
        return reply;
    }

    /** A file: HTTP 200 with the bytes as they are. */
    public static Reply file(String strContentType, byte[] body) {
        Reply reply = new Reply(200, 1, "");
        reply.strContentType = strContentType;
        reply.body = body;
        return reply;
    }

    /** A refusal: retcode other than 1 with its Chinese text. */
    public static Reply fail(int iRetCode, String strInfo) {
        return new Reply(200, iRetCode, strInfo);
    }

    /**
     * A form endpoint that needs the user got no valid session: HTTP 401, and the app logs in again.
     * StandInServer answers a request without any session cookie (a guest's) with a plain refusal instead.
     */
    public static Reply expired() {
        return new Reply(401, 401, "登录已失效，请重新登录");
    }

    /** Adds or replaces a key of the envelope (e.g. "data" on a refusal). */
    public Reply with(String strKey, Object value) {
        mBody.put(strKey, value);
        return this;
    }

    public Reply withSession(String strSession) {
        this.strSession = strSession;
        return this;
    }

    public String toJson() {
        return gson.toJson(mBody);
    }

    /** An ordered map from key, value, key, value, ... */
    public static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> mResult = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            mResult.put((String) keyValues[i], keyValues[i + 1]);
        }
        return mResult;
    }
}
