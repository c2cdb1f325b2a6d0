/*
 * Serves the settings payload and the two code-sending paths, and holds the phone and password
 * checks that AuthEndpoints also uses. setting reshapes the JsonObject from Store.setting, passing
 * packet_address through Store.url. Each sender checks the phone format, then its type value, then
 * the account state, and calls Store.sendCode only when all checks pass. sendCode needs a
 * logged-in user, while sendVerifyCode does not.
 */
package backend;

import com.google.gson.JsonObject;
import com.oblevik.yqtui.utils.Constants;

/**
 * Stand-in for the app's backend (test code): settings and the "SMS" codes.
 * COMMON_SETTING, COMMON_SEND_VERIFY_CODE, COMMON_SEND_CODE.
 */
public final class CommonEndpoints {

    private CommonEndpoints() {
    }

    public static void register(StandInServer server) {
        server.route(Constants.COMMON_SETTING, CommonEndpoints::setting);
        server.route(Constants.COMMON_SEND_VERIFY_CODE, CommonEndpoints::sendVerifyCode);
        server.route(Constants.COMMON_SEND_CODE, CommonEndpoints::sendCode);
    }

    static boolean isPhone(String strPhone) {
        // String.matches needs the whole string to match: a 1 then exactly ten digits, so
        // "13812345678" passes and "+8613812345678" or a 10-digit number fails.
        return strPhone.matches("1\\d{10}");
    }

    static boolean isPassword(String strPassword) {
        // The length is counted in UTF-16 chars and both bounds are inclusive: 6 and 16 chars
        // pass, 5 or 17 fail.
        return strPassword.length() >= 6 && strPassword.length() <= 16;
    }

    private static Reply setting(Request request) {
        JsonObject jsonSetting = Store.setting();
        // If the setting has no version object or lacks a key read below, Gson yields null and the
        // reply throws NullPointerException.
        JsonObject jsonVersion = jsonSetting.getAsJsonObject("version");
        return Reply.ok(Reply.map(
                "register_description", jsonSetting.get("register_description").getAsString(),
                "withdraw_description", jsonSetting.get("withdraw_description").getAsString(),
                "gold_number", jsonSetting.get("gold_number").getAsInt(),
                "min_number", jsonSetting.get("min_number").getAsInt(),
                "invitation_description", jsonSetting.get("invitation_description").getAsString(),
                "version", Reply.map(
                        "version_code", jsonVersion.get("version_code").getAsString(),
                        "description", jsonVersion.get("description").getAsString(),
                        "packet_address", Store.url(jsonVersion.get("packet_address").getAsString()),
                        "force", jsonVersion.get("force").getAsInt())));
    }

    /** is_register 1: a number not registered yet (register, new mobile); 2: a registered one (reset, withdrawal). */
    private static Reply sendVerifyCode(Request request) {
        String strPhone = request.str("phone_number");
        if (!isPhone(strPhone)) {
            return Reply.fail(3, "手机号码格式不正确");
        }
        // The type is compared as a string, so "01" or " 1" falls to code 6. The phone is checked
        // first, so a bad phone with a bad type reports 3.
        String strType = request.str("is_register");
        // A single lookup whose result both branches read.
        boolean bRegistered = Store.userByPhone(strPhone) != null;
        if ("1".equals(strType)) {
            if (bRegistered) {
                return Reply.fail(4, "该手机号已注册");
            }
        } else if ("2".equals(strType)) {
            if (!bRegistered) {
                return Reply.fail(5, "该手机号未注册");
            }
        } else {
            return Reply.fail(6, "参数错误");
        }
        Store.sendCode(strPhone);
        return Reply.ok("发送成功", null);
    }

    /** type 2: to the kid's phone (bind a kid); 3 (delete a kid) and 4 (unbind): to the user's own phone. */
    private static Reply sendCode(Request request) {
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        String strPhone = request.str("phone_number");
        if (!isPhone(strPhone)) {
            return Reply.fail(3, "手机号码格式不正确");
        }
        String strType = request.str("type");
        if ("2".equals(strType)) {
            // A kid must already be registered, must not be the user, and must not already have a
            // parent, checked in that order with codes 5, 7, 8.
            User kid = Store.userByPhone(strPhone);
            if (kid == null) {
                return Reply.fail(5, "该手机号未注册");
            }
            if (kid.iUserId == user.iUserId) {
                return Reply.fail(7, "不能绑定自己");
            }
            if (kid.iParentUserId > 0) {
                return Reply.fail(8, "该账号已绑定主账号");
            }
        } else if ("3".equals(strType) || "4".equals(strType)) {
            // For delete and unbind, the phone must equal the session user's own phone exactly, or
            // the answer is code 9.
            if (!strPhone.equals(user.strPhone)) {
                return Reply.fail(9, "手机号码与当前账号不符");
            }
        } else {
            return Reply.fail(6, "参数错误");
        }
        Store.sendCode(strPhone);
        return Reply.ok("发送成功", null);
    }
}
