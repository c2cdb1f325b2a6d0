/*
 * Gson-mapped account record whose serialized names map the JSON keys to typed fields; strings
 * default to empty, and push starts enabled through message_allow 1.
 */
package backend;

import com.google.gson.annotations.SerializedName;

/**
 * Stand-in for the app's backend (test code): one account of the backend stand-in. Seeded from
 * seed.json "users"; register adds more.
 */
public class User {
    @SerializedName("user_id")
    public int iUserId;
    @SerializedName("phone_number")
    public String strPhone = "";
    @SerializedName("password")
    public String strPassword = "";
    @SerializedName("nick_name")
    public String strNick = "";
    @SerializedName("sex")
    public int iSex;
    /** Relative to the host, see Store.url. */
    @SerializedName("head_address")
    public String strHead = "";
    /** The 5-char invite code. */
    @SerializedName("code")
    public String strCode = "";
    @SerializedName("gold_balance")
    public int iGold;
    @SerializedName("charge_money")
    public double dChargeMoney;
    /** Credit state, 3 = verified merchant. */
    @SerializedName("is_credit")
    public int iCredit;
    @SerializedName("credit_type")
    public int iCreditType;
    /** 1 = push on. */
    @SerializedName("message_allow")
    public int iMessageAllow = 1;
    /** > 0 = kid account of that user. */
    @SerializedName("parent_user_id")
    public int iParentUserId;
    @SerializedName("market_ereas")
    public String strMarketZones = "";
    @SerializedName("market_types")
    public String strMarketTypes = "";
    /** The spread the Team tab shows on top; 0 = the first of the user's spreads. */
    @SerializedName("default_spread_id")
    public int iDefaultSpreadId;
    /** The user whose invite code was given at register, 0 = none. */
    @SerializedName("invited_by")
    public int iInvitedBy;
}
