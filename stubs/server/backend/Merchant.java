package backend;

import com.google.gson.annotations.SerializedName;

/**
 * Stand-in for the app's backend (test code): the merchant profile of a user, as merchant lists
 * (SPREAD_APPLY_HOT_LIST, SPREAD_DETAIL hotlist, SPREAD_APPLY_SHANGHU_INFO) show it. Seeded from
 * seed.json "merchants"; a user without one is shown from the account itself (see
 * SpreadEndpoints.merchant).
 */
public class Merchant {
    @SerializedName("user_id")
    public int iUserId;
    @SerializedName("co_name")
    public String strCoName = "";
    @SerializedName("connect_phone")
    public String strConnectPhone = "";
    @SerializedName("good_field")
    public String strGoodField = "";
    @SerializedName("spread_place")
    public String strSpreadPlace = "";
}
