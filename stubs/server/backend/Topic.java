/*
 * Gson-mapped topic: id, type, picture, detail text and the listed ids.
 */
package backend;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app's backend (test code): a topic (专题), opened by a booth of type 2 whose
 * link_address is the topic id. topic_type 1 lists apps, 2 tasks, 3 spreads; lIds are their ids.
 */
public class Topic {
    @SerializedName("topic_id")
    public int iTopicId;
    @SerializedName("topic_type")
    public int iTopicType;
    /** Relative to the host, see Store.url. */
    @SerializedName("topicPic")
    public String strPic = "";
    @SerializedName("topicDetail")
    public String strDetail = "";
    @SerializedName("ids")
    public List<Integer> lIds = new ArrayList<>();
}
