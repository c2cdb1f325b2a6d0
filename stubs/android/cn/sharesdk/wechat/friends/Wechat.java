/*
 * Stand-in for ShareSDK's Wechat platform (WeChat friends; not served by any registry): a share target
 * that reaches no real service (see Platform). Written from the app's callers.
 */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    public static class ShareParams extends Platform.ShareParams {
    }
}
