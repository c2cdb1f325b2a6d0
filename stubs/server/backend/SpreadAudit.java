package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's backend (test code): the audit record of one user's application to one
 * spread (SPREAD_AUTH_DETAIL's id, SPREAD_RE_OPEN). Its state is the user's state in the spread
 * (Store.spreadStatus); it keeps only what the log adds beyond that (reopenings).
 */
public class SpreadAudit {
    public int iId;
    public int iUserId;
    public int iSpreadId;
    /** Log lines {time, title, info} added by this record (e.g. a reopening). */
    public final List<Map<String, Object>> lLog = new ArrayList<>();
}
