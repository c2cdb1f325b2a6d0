package backend;

import com.google.gson.annotations.SerializedName;

/**
 * Stand-in for the app's backend (test code): how far one user got with one app, from the
 * APP_NOTIFY events. Seeded from seed.json "app_uses".
 */
public class AppUse {
    @SerializedName("user_id")
    public int iUserId;
    @SerializedName("app_id")
    public int iAppId;
    /** 0 nothing yet, 1 downloading, 2 installed, 3 opened (gold to claim), 4 gold claimed. */
    @SerializedName("status")
    public int iStatus;
}
