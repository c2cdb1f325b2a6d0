/*
 * Stand-in for ShareSDK's Platform (not served by any registry): one share target (WeChat,
 * Moments, QQ, SMS). No real service is reached: share() reports the share as done to the
 * PlatformActionListener at once, on the calling thread, and nothing leaves the app.
 * Written from the app's callers; only the members they use.
 */
package cn.sharesdk.framework;

import android.graphics.Bitmap;

import java.util.HashMap;

public abstract class Platform {

    /** Share type the callers pass to ShareParams.setShareType (they also pass the plain 1). */
    public static final int SHARE_TEXT = 1;

    /** Action code handed to the listener for a share. */
    private static final int ACTION_SHARE = 9;

    private PlatformActionListener listener;

    /** Sign-in through the platform's own client app; there is no such app here, so nothing changes. */
    public void SSOSetting(boolean bDisable) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * sp is never read and the listener only ever gets onComplete with an empty result map; the
     * real Platform sends the share to the platform and answers later, also through onError or
     * onCancel.
     */
    public void share(ShareParams sp) {
        if (listener != null) {
            listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
        }
    }

    /** What is shared. Each platform has its own subclass named ShareParams. */
    public static class ShareParams {
        public String text;
        private String strTitle;
        private String strTitleUrl;
        private String strImageUrl;
        private Bitmap imageData;
        private String strSite;
        private String strSiteUrl;
        private int iShareType;

        public void setText(String text) {
            this.text = text;
        }

        public void setTitle(String strTitle) {
            this.strTitle = strTitle;
        }

        public void setTitleUrl(String strTitleUrl) {
            this.strTitleUrl = strTitleUrl;
        }

        public void setImageUrl(String strImageUrl) {
            this.strImageUrl = strImageUrl;
        }

        public void setImageData(Bitmap imageData) {
            this.imageData = imageData;
        }

        public void setSite(String strSite) {
            this.strSite = strSite;
        }

        public void setSiteUrl(String strSiteUrl) {
            this.strSiteUrl = strSiteUrl;
        }

        public void setShareType(int iShareType) {
            this.iShareType = iShareType;
        }
    }
}
