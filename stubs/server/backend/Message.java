package backend;

import com.google.gson.annotations.SerializedName;

/**
 * Stand-in for the app's backend (test code): one server message to a user (MY_MESSAGE_LIST).
 * Seeded from seed.json "messages" (day = day offset); kept by MyEndpoints.
 */
public class Message {
    @SerializedName("message_id")
    public int iId;
    @SerializedName("user_id")
    public int iUserId;
    /** The row type, e.g. "系统消息". */
    @SerializedName("column")
    public String strColumn = "";
    @SerializedName("content")
    public String strContent = "";
    @SerializedName("day")
    public int iDay;
    /** Epoch seconds. */
    public transient long lTime;
    /** Listed by MY_MESSAGE_LIST since it came (MY_STATE message_flag). */
    public transient boolean bRead;
}
