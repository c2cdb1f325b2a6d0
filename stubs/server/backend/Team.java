package backend;

import com.google.gson.annotations.SerializedName;

/**
 * Stand-in for the app's backend (test code): the team a user (the owner) runs for one spread.
 */
public class Team {
    @SerializedName("team_number")
    public String strTeamNumber = "";
    @SerializedName("spread_id")
    public int iSpreadId;
    /** The owner. */
    @SerializedName("user_id")
    public int iUserId;
    /** The team this one works under, "" = none. */
    @SerializedName("parent_team_number")
    public String strParentTeamNumber = "";
    /** 1 = joining needs the owner's review. */
    @SerializedName("is_check")
    public int iCheck = 1;
    @SerializedName("notice")
    public String strNotice = "";
}
