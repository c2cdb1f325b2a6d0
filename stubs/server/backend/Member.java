package backend;

import com.google.gson.annotations.SerializedName;

/**
 * Stand-in for the app's backend (test code): a user's place in someone's team.
 */
public class Member {
    @SerializedName("team_number")
    public String strTeamNumber = "";
    @SerializedName("user_id")
    public int iUserId;
    /** 1 = applied, waiting for review; 2 = joined; 3 = refused. */
    @SerializedName("status")
    public int iStatus;
    @SerializedName("apply_text")
    public String strApplyText = "";
    /** Epoch seconds. */
    public transient long lAddTime;
}
