package backend;

import com.google.gson.annotations.SerializedName;

/**
 * Stand-in for the app's backend (test code): one spread (promotion). Times are kept as epoch
 * seconds; the seed gives them as day offsets from today (start_day, end_day, expires_day).
 */
public class Spread {
    @SerializedName("spread_id")
    public int iSpreadId;
    @SerializedName("sort")
    public int iSort;
    @SerializedName("spread_name")
    public String strName = "";
    /** Relative to the host, see Store.url. */
    @SerializedName("icon_address")
    public String strIcon = "";
    @SerializedName("start_day")
    public int iStartDay;
    @SerializedName("end_day")
    public int iEndDay;
    @SerializedName("expires_day")
    public int iExpiresDay;
    @SerializedName("extension_place")
    public String strPlace = "";
    /** The cycle text, e.g. "30天". */
    @SerializedName("add_time")
    public String strCycle = "";
    @SerializedName("reward_money")
    public int iRewardMoney;
    /** 1 = verified by customer codes. */
    @SerializedName("bycode")
    public int iByCode;
    @SerializedName("description_app")
    public String strDescriptionUrl = "";
    @SerializedName("operate_url")
    public String strOperateUrl = "";
    @SerializedName("summary")
    public String strSummary = "";

    public transient long lStartTime;
    public transient long lEndTime;
    public transient long lExpiresTime;

    public boolean isEnded() {
        return lExpiresTime < Store.now();
    }
}
