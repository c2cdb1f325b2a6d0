/*
 * Stand-in for ShareSDK's WechatMoments platform (WeChat Moments; not served by any
 * registry): a share target that reaches no real service (see Platform). Written from the app's callers.
 */
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {

    public static final String NAME = "WechatMoments";

    public static class ShareParams extends Platform.ShareParams {
    }
}
