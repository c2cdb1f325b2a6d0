/*
 * Stand-in for XG push's XGPushShowedResult (not served by any registry): a notification the
 * push service has shown. Built by XGPushBaseReceiver from the broadcast's "custom_content" extra.
 * Written from the app's callers; only the members they use.
 */
package com.tencent.android.tpush;

/**
 * Only custom content here; the real class also gives title and content.
 */
public class XGPushShowedResult {

    private final String strCustomContent;

    XGPushShowedResult(String strCustomContent) {
        this.strCustomContent = strCustomContent;
    }

    public String getCustomContent() {
        return strCustomContent;
    }

    @Override
    public String toString() {
        return "XGPushShowedResult [customContent=" + strCustomContent + "]";
    }
}
