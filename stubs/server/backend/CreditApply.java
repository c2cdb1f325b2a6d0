package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's backend (test code): a user's merchant verification (MY_CREDIT) with
 * what the last application sent and the history MY_CREDIT_INFO lists. Seeded history from
 * seed.json "credit_logs"; kept by MyEndpoints.
 */
public class CreditApply {
    public int iUserId;
    /** The text parts of the last MY_CREDIT (co_name, connect_phone, ..., platform, version). */
    public Map<String, String> mFields = new LinkedHashMap<>();
    /** The licence image of the last MY_CREDIT (part credit_imgs1), or null. */
    public byte[] licence;
    public String strLicenceName = "";
    /** History lines {time, title, info}, oldest first. */
    public List<Map<String, Object>> lLog = new ArrayList<>();

    public void log(long lTime, String strTitle, String strInfo) {
        lLog.add(Reply.map("time", lTime, "title", strTitle, "info", strInfo));
    }
}
