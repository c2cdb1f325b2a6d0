/*
 * Stand-in for XG push's XGIOperateCallback (not served by any registry): how the push service
 * answers an operation such as registerPush. Written from the app's callers.
 */
package com.tencent.android.tpush;

public interface XGIOperateCallback {

    void onSuccess(Object data, int iFlag);

    void onFail(Object data, int iErrCode, String strMsg);
}
