/*
 * Stand-in for ShareSDK's PlatformActionListener (not served by any registry): the callback a
 * Platform answers a share through. Written from the app's callers.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

    void onComplete(Platform platform, int iAction, HashMap<String, Object> mResult);

    void onError(Platform platform, int iAction, Throwable throwable);

    void onCancel(Platform platform, int iAction);
}
