package backend;

import com.google.gson.annotations.SerializedName;

/**
 * Stand-in for the app's backend (test code): one task of the task centre and topics.
 * expires_day is a day offset from today.
 */
public class Task {
    @SerializedName("task_id")
    public int iTaskId;
    @SerializedName("sort")
    public int iSort;
    /** 1 = app task, 2 = WeChat task. */
    @SerializedName("type")
    public int iType;
    @SerializedName("task_name")
    public String strName = "";
    @SerializedName("goodField")
    public String strSubtitle = "";
    /** Relative to the host, see Store.url. */
    @SerializedName("icon_address")
    public String strIcon = "";
    @SerializedName("expires_day")
    public int iExpiresDay;
    @SerializedName("award_gold")
    public int iAwardGold;
    @SerializedName("award_description")
    public String strAwardDescription = "";
    @SerializedName("description")
    public String strDescription = "";
    @SerializedName("down_type")
    public String strDownType = "";
    /** For type 1 the id of the app to open. */
    @SerializedName("down_address")
    public String strDownAddress = "";
    /** For type 2 the WeChat account. */
    @SerializedName("account_number")
    public String strAccount = "";
}
