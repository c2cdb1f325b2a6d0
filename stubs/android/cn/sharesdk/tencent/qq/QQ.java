/*
 * Stand-in for ShareSDK's QQ platform (QQ; not served by any registry): a share target
 * that reaches no real service (see Platform). Written from the app's callers.
 */
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {

    public static final String NAME = "QQ";

    public static class ShareParams extends Platform.ShareParams {
    }
}
