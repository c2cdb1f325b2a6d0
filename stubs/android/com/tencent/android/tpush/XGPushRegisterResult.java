/*
 * Stand-in for XG push's XGPushRegisterResult (not served by any registry): the answer to a registration (the app reads nothing from it).
 * Written from the app's callers; they use no member.
 */
package com.tencent.android.tpush;

/**
 * No getToken here, unlike the real class.
 */
public class XGPushRegisterResult {

    XGPushRegisterResult() {
    }
}
