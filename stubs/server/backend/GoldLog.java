package backend;

import com.google.gson.annotations.SerializedName;

/**
 * Stand-in for the app's backend (test code): one line of a user's gold flow (MY_GOLD_LOG).
 * Seeded from seed.json "gold_logs" (day = day offset); kept by WalletEndpoints.
 */
public class GoldLog {
    @SerializedName("user_id")
    public int iUserId;
    @SerializedName("content")
    public String strContent = "";
    /** The change, positive or negative. */
    @SerializedName("gold_change")
    public int iChange;
    /** Gold turned into money by MY_GOLD_APPLY (counts as user_charged_gold). */
    @SerializedName("exchange")
    public boolean bExchange;
    @SerializedName("day")
    public int iDay;
    /** Epoch seconds. */
    public transient long lTime;
}
