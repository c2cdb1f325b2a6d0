/*
 * Stand-in for ShareSDK's ShortMessage platform (SMS; not served by any registry): a share
 * target that reaches no real service, no SMS is sent (see Platform). Written from the app's
 * callers, which fill the public fields text (inherited) and address.
 */
package cn.sharesdk.system.text;

import cn.sharesdk.framework.Platform;

public class ShortMessage extends Platform {

    public static final String NAME = "ShortMessage";

    public static class ShareParams extends Platform.ShareParams {
        /** Receivers' numbers, separated by ';'. */
        public String address;
    }
}
