package backend;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Stand-in for the app's backend (test code): one booth of a home-list module. By type,
 * link_address is an app id (4), task id (5), spread id (6), a page relative to the host (3) or a
 * topic id (2, with topic_type 1 apps / 2 tasks / 3 spreads); type 7 opens the task centre.
 */
public class Booth {
    @SerializedName("booth_id")
    public int iBoothId;
    @SerializedName("booth_name")
    public String strName = "";
    @SerializedName("type")
    public int iType;
    /** Relative to the host, see Store.url. */
    @SerializedName("img_address")
    public String strImg = "";
    @SerializedName("link_address")
    public String strLink = "";
    @SerializedName("topic_type")
    public int iTopicType;

    public Map<String, Object> toData() {
        return Reply.map("booth_id", iBoothId, "booth_name", strName, "type", iType,
                "img_address", Store.url(strImg),
                "link_address", iType == 3 ? Store.url(strLink) : strLink,
                "topic_type", iTopicType);
    }
}
