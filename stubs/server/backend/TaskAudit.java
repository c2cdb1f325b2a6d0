package backend;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's backend (test code): one user's application for one task, with its
 * review state, what TASK_APPLY sent and the log TASK_AUTH_DETAIL shows. Seeded from seed.json
 * "task_audits" (day = day offset of the application).
 */
public class TaskAudit {
    /** The audit record id (TASK_AUTH_DETAIL info.id, TASK_RE_OPEN id). */
    @SerializedName("id")
    public int iId;
    @SerializedName("user_id")
    public int iUserId;
    @SerializedName("task_id")
    public int iTaskId;
    /** award_status: 0 may apply, 1 waiting for review, 2 refused, 3 passed (gold to claim), 4 gold claimed. */
    @SerializedName("status")
    public int iStatus;
    /** 1 = the refused application may be reopened. */
    @SerializedName("re_click")
    public int iReClick;
    @SerializedName("day")
    public int iDay;

    /** The text fields of the last TASK_APPLY (task_id, account_number, platform, version). */
    public transient Map<String, String> mFields = new LinkedHashMap<>();
    /** The screenshots of the last TASK_APPLY: part name (screen_shoot_address_<i>) → JPEG bytes. */
    public transient Map<String, byte[]> mScreenshots = new LinkedHashMap<>();
    /** Part name → file name, as sent. */
    public transient Map<String, String> mScreenshotNames = new LinkedHashMap<>();
    /** Log lines {time, title, info}, oldest first. */
    public transient List<Map<String, Object>> lLog = new ArrayList<>();

    public void log(long lTime, String strTitle, String strInfo) {
        lLog.add(Reply.map("time", lTime, "title", strTitle, "info", strInfo));
    }
}
