/*
 * Stand-in for ShareSDK's ShareSDK entry class (not served by any registry): hands out the
 * share targets by name. The targets reach no real service (see Platform).
 * Written from the app's callers; only the members they use.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

    /** The platform called strName, or null for a name no platform has. */
    public static Platform getPlatform(String strName) {
        if (QQ.NAME.equals(strName)) {
            return new QQ();
        } else if (Wechat.NAME.equals(strName)) {
            return new Wechat();
        } else if (WechatMoments.NAME.equals(strName)) {
            return new WechatMoments();
        } else if (ShortMessage.NAME.equals(strName)) {
            return new ShortMessage();
        }
        return null;
    }

    public static Platform getPlatform(Context context, String strName) {
        return getPlatform(strName);
    }
}
