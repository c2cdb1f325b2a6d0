package backend;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app's backend (test code): one app of the app lists and topics. Addresses are
 * relative to the host, see Store.url; updated_day is a day offset from today.
 */
public class App {
    @SerializedName("app_id")
    public int iAppId;
    @SerializedName("sort")
    public int iSort;
    @SerializedName("app_name")
    public String strName = "";
    @SerializedName("icon_address")
    public String strIcon = "";
    @SerializedName("brief")
    public String strBrief = "";
    /** Decimal byte count. */
    @SerializedName("size")
    public String strSize = "";
    @SerializedName("package_name")
    public String strPackageName = "";
    @SerializedName("package_address")
    public String strPackageAddress = "";
    @SerializedName("award_gold")
    public int iAwardGold;
    @SerializedName("award_description")
    public String strAwardDescription = "";
    @SerializedName("down_times")
    public int iDownTimes;
    @SerializedName("version_code")
    public String strVersion = "";
    @SerializedName("updated_day")
    public int iUpdatedDay;
    /** HTML. */
    @SerializedName("detail")
    public String strDetail = "";
    @SerializedName("screen_shoot_address")
    public List<String> lScreenshots = new ArrayList<>();
    @SerializedName("label")
    public List<String> lLabels = new ArrayList<>();
}
