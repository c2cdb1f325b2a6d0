/*
 * Turns one HTTP exchange into a path, text fields, file parts and a session id. Query pairs are
 * read first, then the body, so a body field with the same name replaces the query's value. A
 * multipart body is cut at the boundary taken from Content-Type: a part whose header has a
 * filename goes to the two file maps, and any other part is stored as trimmed text. Any other
 * non-empty body is decoded as URL-encoded pairs. The SESSION value is the first one found across
 * all Cookie headers, which are split on ';' or ','. user() passes that value to Store.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's backend (test code): one request to the stand-in. Fields come from the
 * query and from the body, either application/x-www-form-urlencoded (UTF-8) or multipart/form-data
 * as the app's upload tasks write it; the session comes from the
 * SESSION cookie.
 */
public class Request {
    public final String strPath;
    /** Text fields, values trimmed for multipart parts. */
    public final Map<String, String> mFields = new LinkedHashMap<>();
    /** File parts: field name → the file's bytes. */
    public final Map<String, byte[]> mFiles = new LinkedHashMap<>();
    /** File parts: field name → file name. */
    public final Map<String, String> mFileNames = new LinkedHashMap<>();
    public final boolean bMultipart;
    /** The SESSION cookie value, or null. */
    public final String strSession;

    public Request(HttpExchange exchange) throws IOException {
        strPath = exchange.getRequestURI().getPath();
        String strQuery = exchange.getRequestURI().getRawQuery();
        if (strQuery != null) {
            parseForm(strQuery);
        }
        byte[] body = readAll(exchange.getRequestBody());
        String strType = exchange.getRequestHeaders().getFirst("Content-Type");
        bMultipart = strType != null && strType.toLowerCase().startsWith("multipart/form-data");
        if (bMultipart) {
            parseMultipart(body, boundary(strType));
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8));
        }
        strSession = sessionCookie(exchange.getRequestHeaders().get("Cookie"));
    }

    /** The field's value, or null when it was not sent. */
    public String get(String strKey) {
        return mFields.get(strKey);
    }

    /** The field's value, or "" when it was not sent. */
    public String str(String strKey) {
        String strValue = mFields.get(strKey);
        return strValue == null ? "" : strValue;
    }

    /** The field as an int, or iDefault when it is missing or not a number. */
    public int getInt(String strKey, int iDefault) {
        try {
            return Integer.parseInt(str(strKey).trim());
        } catch (NumberFormatException e) {
            return iDefault;
        }
    }

    /** The user of the request's session, or null (no cookie, unknown or ended session). */
    public User user() {
        return Store.sessionUser(strSession);
    }

    private void parseForm(String strForm) throws UnsupportedEncodingException {
        for (String strPair : strForm.split("&")) {
            if (strPair.isEmpty()) {
                continue;
            }
            int iEq = strPair.indexOf('=');
            String strKey = iEq < 0 ? strPair : strPair.substring(0, iEq);
            String strValue = iEq < 0 ? "" : strPair.substring(iEq + 1);
            mFields.put(URLDecoder.decode(strKey, "UTF-8"), URLDecoder.decode(strValue, "UTF-8"));
        }
    }

    private static String sessionCookie(List<String> lHeaders) {
        if (lHeaders == null) {
            return null;
        }
        for (String strHeader : lHeaders) {
            for (String strPart : strHeader.split("[;,]")) {
                String strCookie = strPart.trim();
                if (strCookie.startsWith("SESSION=")) {
                    return strCookie.substring("SESSION=".length());
                }
            }
        }
        return null;
    }

    private static String boundary(String strType) {
        int iAt = strType.indexOf("boundary=");
        if (iAt < 0) {
            return "";
        }
        String strBoundary = strType.substring(iAt + "boundary=".length());
        int iEnd = strBoundary.indexOf(';');
        if (iEnd >= 0) {
            strBoundary = strBoundary.substring(0, iEnd);
        }
        strBoundary = strBoundary.trim();
        if (strBoundary.startsWith("\"") && strBoundary.endsWith("\"") && strBoundary.length() > 1) {
            strBoundary = strBoundary.substring(1, strBoundary.length() - 1);
        }
        return strBoundary;
    }

    /** Parts are split at "\r\n--B". */
    private void parseMultipart(byte[] body, String strBoundary) {
        if (strBoundary.isEmpty()) {
            return;
        }
        byte[] delimiter = ("--" + strBoundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] nextDelimiter = ("\r\n--" + strBoundary).getBytes(StandardCharsets.ISO_8859_1);
        int iPos = indexOf(body, delimiter, 0);
        while (iPos >= 0) {
            int iHeaderStart = iPos + delimiter.length;
            if (iHeaderStart + 1 < body.length && body[iHeaderStart] == '-' && body[iHeaderStart + 1] == '-') {
                return;
            }
            if (iHeaderStart + 1 < body.length && body[iHeaderStart] == '\r' && body[iHeaderStart + 1] == '\n') {
                iHeaderStart += 2;
            }
            int iHeaderEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), iHeaderStart);
            if (iHeaderEnd < 0) {
                return;
            }
            byte[] header = Arrays.copyOfRange(body, iHeaderStart, iHeaderEnd);
            String strHeader = new String(header, StandardCharsets.UTF_8);
            int iContentStart = iHeaderEnd + 4;
            int iNext = indexOf(body, nextDelimiter, iContentStart);
            int iContentEnd = iNext < 0 ? body.length : iNext;
            String strName = headerParam(strHeader, "name");
            String strFileName = headerParam(strHeader, "filename");
            if (strName != null) {
                byte[] content = Arrays.copyOfRange(body, Math.min(iContentStart, iContentEnd), iContentEnd);
                if (strFileName != null) {
                    mFiles.put(strName, content);
                    mFileNames.put(strName, strFileName);
                } else {
                    mFields.put(strName, new String(content, StandardCharsets.UTF_8).trim());
                }
            }
            iPos = iNext < 0 ? -1 : iNext + 2;
        }
    }

    /** The value of KEY="..." in a part header; the KEY must start a word. */
    private static String headerParam(String strHeader, String strKey) {
        String strNeedle = strKey + "=\"";
        int iFrom = 0;
        while (true) {
            int iAt = strHeader.indexOf(strNeedle, iFrom);
            if (iAt < 0) {
                return null;
            }
            char cBefore = iAt == 0 ? ' ' : strHeader.charAt(iAt - 1);
            if (!Character.isLetterOrDigit(cBefore)) {
                int iEnd = strHeader.indexOf('"', iAt + strNeedle.length());
                return iEnd < 0 ? null : strHeader.substring(iAt + strNeedle.length(), iEnd);
            }
            iFrom = iAt + 1;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int iFrom) {
        outer:
        for (int i = Math.max(iFrom, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int iRead;
        while ((iRead = in.read(buffer)) > 0) {
            out.write(buffer, 0, iRead);
        }
        return out.toByteArray();
    }
}
