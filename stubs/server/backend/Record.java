package backend;

import com.google.gson.annotations.SerializedName;

/**
 * Stand-in for the app's backend (test code): one customer code of a spread. Unused while
 * iUserId is 0; once verified it keeps who verified it, in which team and when. The seed gives
 * the time as a day offset from today (day).
 */
public class Record {
    @SerializedName("spread_id")
    public int iSpreadId;
    @SerializedName("code")
    public String strCode = "";
    /** The customer's name. */
    @SerializedName("nick_name")
    public String strNick = "";
    @SerializedName("price")
    public double dPrice;
    /** Who verified it, 0 = not yet used. */
    @SerializedName("user_id")
    public int iUserId;
    @SerializedName("team_number")
    public String strTeamNumber = "";
    @SerializedName("day")
    public int iDay;

    /** Epoch seconds of the verification. */
    public transient long lVerifyTime;

    public boolean isUsed() {
        return iUserId > 0;
    }
}
