/*
 * Stand-in for XG push's XGPushClickedResult (not served by any registry): a tapped notification (the app only checks it for null).
 * Written from the app's callers; they use no member.
 */
package com.tencent.android.tpush;

/**
 * Empty, unlike the real one's getters such as getContent.
 */
public class XGPushClickedResult {

    XGPushClickedResult() {
    }
}
