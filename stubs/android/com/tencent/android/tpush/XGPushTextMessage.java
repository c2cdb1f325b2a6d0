/*
 * Stand-in for XG push's XGPushTextMessage (not served by any registry): a pushed text message (the app reads nothing from it).
 * Written from the app's callers; they use no member.
 */
package com.tencent.android.tpush;

/**
 * Empty; the real one has getContent.
 */
public class XGPushTextMessage {

    XGPushTextMessage() {
    }
}
