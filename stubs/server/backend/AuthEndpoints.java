/*
 * Answers the five account paths once register has bound them on a StandInServer. Each handler
 * reads form values through Request.str, runs its checks in a fixed order and returns Reply.fail
 * with a numbered code at the first one that fails. Login, register and reset succeed with the
 * userData map plus the session Store.openSession gives for the user. Password changes and new
 * accounts change User objects kept by Store directly, so later requests see them at once.
 */
package backend;

import com.google.gson.JsonObject;
import com.oblevik.yqtui.utils.Constants;

import java.util.Map;

/**
 * Stand-in for the app's backend (test code): accounts and sessions. USER_LOGIN, USER_REGISTER,
 * USER_RESET_PASS (each opens a session: Set-Cookie SESSION), USER_CHANGE_PASS, USER_LOGOUT.
 */
public final class AuthEndpoints {

    private AuthEndpoints() {
    }

    public static void register(StandInServer server) {
        server.route(Constants.USER_LOGIN, AuthEndpoints::login);
        server.route(Constants.USER_REGISTER, AuthEndpoints::register);
        server.route(Constants.USER_RESET_PASS, AuthEndpoints::resetPass);
        server.route(Constants.USER_CHANGE_PASS, AuthEndpoints::changePass);
        server.route(Constants.USER_LOGOUT, AuthEndpoints::logout);
    }

    /** The user as USER_LOGIN gives it; USER_REGISTER, USER_RESET_PASS and MY_INFO read subsets of it. */
    static Map<String, Object> userData(User user) {
        // Only a positive parent id is looked up; zero, or a lookup that gives null, leaves parent
        // null, and the four parent_* values fall back to 0 or empty strings.
        User parent = user.iParentUserId > 0 ? Store.user(user.iParentUserId) : null;
        // Gson's JsonObject.get returns null for a missing member, so a rule object without either
        // rank-rule key makes userData throw NullPointerException.
        JsonObject jsonRule = Store.rule();
        return Reply.map(
                "user_id", user.iUserId,
                "head_address", Store.url(user.strHead),
                "phone_number", user.strPhone,
                "nick_name", user.strNick,
                "charge_money", user.dChargeMoney,
                "sex", user.iSex,
                "code", user.strCode,
                "gold_balance", user.iGold,
                "is_credit", user.iCredit,
                "credit_type", user.iCreditType,
                "message_allow", user.iMessageAllow,
                "team_count", Store.teamCount(user.iUserId),
                "parent_user_id", parent == null ? 0 : parent.iUserId,
                "parent_user_name", parent == null ? "" : parent.strNick,
                "parent_phone_number", parent == null ? "" : parent.strPhone,
                "parent_user_head", parent == null ? "" : Store.url(parent.strHead),
                "market_ereas", user.strMarketZones,
                "market_types", user.strMarketTypes,
                "rule", Reply.map(
                        "shili_rank_rule", jsonRule.get("shili_rank_rule").getAsString(),
                        "data_rank_rule", jsonRule.get("data_rank_rule").getAsString()));
    }

    private static Reply login(Request request) {
        // An unknown phone fails with code 3 before any password is compared.
        User user = Store.userByPhone(request.str("phone_number"));
        if (user == null) {
            return Reply.fail(3, "该手机号未注册");
        }
        // Plain exact string comparison against the stored password; a wrong password gives code
        // 4.
        if (!user.strPassword.equals(request.str("password"))) {
            return Reply.fail(4, "密码错误");
        }
        return Reply.ok("登录成功", userData(user)).withSession(Store.openSession(user));
    }

    /** Needs the code COMMON_SEND_VERIFY_CODE (is_register 1) sent to the phone; the invite code is optional. */
    private static Reply register(Request request) {
        // Checks run in this order, so a request failing several reports the first: for
        // "13800000000" already registered with password "abc12", the answer is 4, not 5.
        String strPhone = request.str("phone_number");
        String strPassword = request.str("password");
        String strInvite = request.str("invited_code");
        if (!CommonEndpoints.isPhone(strPhone)) {
            return Reply.fail(3, "手机号码格式不正确");
        }
        if (Store.userByPhone(strPhone) != null) {
            return Reply.fail(4, "该手机号已注册");
        }
        if (!CommonEndpoints.isPassword(strPassword)) {
            return Reply.fail(5, "密码长度应为6-16位");
        }
        // An empty invite code means no inviter; a non-empty one must match some user's code or
        // registration fails with 7.
        User inviter = strInvite.isEmpty() ? null : Store.userByCode(strInvite);
        if (!strInvite.isEmpty() && inviter == null) {
            return Reply.fail(7, "邀请码不存在");
        }
        // The verify code is checked only after every field check passes, so a request rejected
        // earlier never reaches Store.useCode.
        if (!Store.useCode(strPhone, request.str("verify_code"))) {
            return Reply.fail(6, "验证码错误");
        }
        User user = Store.addUser(strPhone, strPassword, "");
        // Stays 0 when no invite code was given.
        user.iInvitedBy = inviter == null ? 0 : inviter.iUserId;
        return Reply.ok("注册成功", userData(user)).withSession(Store.openSession(user));
    }

    /** Needs the code COMMON_SEND_VERIFY_CODE (is_register 2) sent to the phone; answers as a login. */
    private static Reply resetPass(Request request) {
        String strPhone = request.str("phone_number");
        String strPassword = request.str("new_password");
        if (!CommonEndpoints.isPhone(strPhone)) {
            return Reply.fail(3, "手机号码格式不正确");
        }
        User user = Store.userByPhone(strPhone);
        if (user == null) {
            return Reply.fail(4, "该手机号未注册");
        }
        if (!CommonEndpoints.isPassword(strPassword)) {
            return Reply.fail(5, "密码长度应为6-16位");
        }
        // As in register, the code comes last, after the phone and password checks.
        if (!Store.useCode(strPhone, request.str("verify_code"))) {
            return Reply.fail(6, "验证码错误");
        }
        // The password is replaced before the session opens, so the new session belongs to a user
        // already holding the new password.
        user.strPassword = strPassword;
        return Reply.ok("密码重置成功", userData(user)).withSession(Store.openSession(user));
    }

    private static Reply changePass(Request request) {
        // Without a logged-in user, no password is compared and the expired reply is returned.
        User user = request.user();
        if (user == null) {
            return Reply.expired();
        }
        // The old password is checked before the new one, so a wrong old password with a too-short
        // new one gives 3.
        if (!user.strPassword.equals(request.str("old_password"))) {
            return Reply.fail(3, "原密码错误");
        }
        String strPassword = request.str("new_password");
        if (!CommonEndpoints.isPassword(strPassword)) {
            return Reply.fail(5, "密码长度应为6-16位");
        }
        user.strPassword = strPassword;
        // No session is opened or closed here, so the caller keeps the session it already has.
        return Reply.ok("修改成功", null);
    }

    /** Ends the request's session; without one there is nothing to end and the answer is the same. */
    private static Reply logout(Request request) {
        Store.closeSession(request.strSession);
        return Reply.ok("退出成功", null);
    }
}
