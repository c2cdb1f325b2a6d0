package backend;

import com.google.gson.annotations.SerializedName;

/**
 * Stand-in for the app's backend (test code): a merchant contract of a spread, whose number
 * (xieyi) a merchant gives to run the spread as a responsible person (SPREAD_APPLY_BOSS).
 * Seeded from seed.json "contracts"; kept by TeamEndpoints.
 */
public class Contract {
    @SerializedName("xieyi")
    public String strNumber = "";
    @SerializedName("spread_id")
    public int iSpreadId;
    /** Who has used it, 0 = free. */
    @SerializedName("user_id")
    public int iUserId;
}
