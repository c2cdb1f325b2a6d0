package backend;

import com.google.gson.annotations.SerializedName;

/**
 * Stand-in for the app's backend (test code): one side of a friendship, or a friend request.
 * A request is one row from the asker (status 1); a friendship is two rows with status 2, one
 * per side, each with that side's remark. Seeded from seed.json "friends"; kept in Store.lFriends.
 */
public class Friend {
    /** The side whose row this is (the asker of a request). */
    @SerializedName("user_id")
    public int iUserId;
    @SerializedName("friend_user_id")
    public int iFriendUserId;
    /** The remark name this side gives the friend. */
    @SerializedName("friend_name")
    public String strRemark = "";
    @SerializedName("friend_phone_number")
    public String strRemarkPhone = "";
    @SerializedName("apply_text")
    public String strApplyText = "";
    /** 1 = asked, waiting for the friend; 2 = friends. */
    @SerializedName("status")
    public int iStatus;
    /** Epoch seconds of the request. */
    public transient long lTime;
}
