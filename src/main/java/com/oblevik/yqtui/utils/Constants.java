/*
 * Builds every backend URL once, at class load, by joining HOST_NAME with a fixed path. HTTPS_OPEN
 * is a plain constant flag, and the URLs are strings that the request helpers open directly. There
 * is no mutable state.
 */
package com.oblevik.yqtui.utils;

/**
 * The backend addresses. Every URL is built from HOST_NAME, the one setting of the backend address:
 * the system property "yqtui.host", on loopback by default.
 */
public class Constants {

    /**
     * Read once when the class initialises, so setting the "yqtui.host" property later does not
     * change any URL below. The value must end with "/" because every path is glued directly onto
     * it: a host H gives H + "app/list".
     */
    public static final String HOST_NAME = System.getProperty("yqtui.host", "http://127.0.0.1:18090/");

    /**
     * A compile-time constant, so the compiler copies it into the classes that read it; changing
     * it means recompiling them. HttpsUtils says it is used when this flag is true.
     */
    public static final boolean HTTPS_OPEN = false;

    /**
     * Because HOST_NAME comes from a method call, this and every URL below are computed at run
     * time during class initialisation and are not inlined into callers.
     */
    public static final String LOGO_URL = HOST_NAME + "static/logo.png";
    /**
     * Ends in "code=" so it is a prefix: the caller appends the code value, and that value is not
     * URL-encoded here.
     */
    public static final String MY_SHARE_URL = HOST_NAME + "share/index?code=";

    /**
     * Each constant is a complete URL, so it can be passed straight to new URL(...) in HttpUtils
     * or HttpsUtils without further joining.
     */
    public static final String APP_DETAIL = HOST_NAME + "app/detail";
    public static final String APP_LIST = HOST_NAME + "app/list";
    public static final String APP_NOTIFY = HOST_NAME + "app/notify";
    public static final String APP_TOPIC = HOST_NAME + "app/topic";
    /**
     * Paths are grouped by their first segment (app, common, my, spread, task, user, verify), and
     * the constant names follow the same order.
     */
    public static final String COMMON_SEND_CODE = HOST_NAME + "common/send_code";
    public static final String COMMON_SEND_VERIFY_CODE = HOST_NAME + "common/send_verify_code";
    public static final String COMMON_SETTING = HOST_NAME + "common/setting";
    /**
     * The my/ group starts here. Names are the path uppercased with "/" replaced by "_", so
     * MY_ACCOUNT_ADD maps to "my/account_add".
     */
    public static final String MY_ACCOUNT_ADD = HOST_NAME + "my/account_add";
    public static final String MY_ACCOUNT_DELETE = HOST_NAME + "my/account_delete";
    public static final String MY_ACCOUNT_EDIT = HOST_NAME + "my/account_edit";
    public static final String MY_ACCOUNT_INFO = HOST_NAME + "my/account_info";
    public static final String MY_ACCOUNT_LIST = HOST_NAME + "my/account_list";
    public static final String MY_CREDIT = HOST_NAME + "my/credit";
    public static final String MY_CREDIT_INFO = HOST_NAME + "my/credit_info";
    public static final String MY_DETAIL_MARKET_ADD_AREA = HOST_NAME + "my/detail_market_add_area";
    public static final String MY_DETAIL_MARKET_ADD_TYPE = HOST_NAME + "my/detail_market_add_type";
    public static final String MY_DETAIL_MARKET_TYPE_CONFIRM = HOST_NAME + "my/detail_market_type_confirm";
    public static final String MY_DETAIL_MARKET_TYPE_LIST = HOST_NAME + "my/detail_market_type_list";
    public static final String MY_DETAIL_MARKET_ZONE_CONFIRM = HOST_NAME + "my/detail_market_zone_confirm";
    public static final String MY_DETAIL_MARKET_ZONE_LIST = HOST_NAME + "my/detail_market_zone_list";
    public static final String MY_DRAWCASH = HOST_NAME + "my/drawcash";
    public static final String MY_EDIT_ACCEPT = HOST_NAME + "my/edit_accept";
    public static final String MY_EDIT_NICK = HOST_NAME + "my/edit_nick";
    public static final String MY_EDIT_PHONE = HOST_NAME + "my/edit_phone";
    public static final String MY_EDIT_PHOTO = HOST_NAME + "my/edit_photo";
    public static final String MY_EDIT_SEX = HOST_NAME + "my/edit_sex";
    public static final String MY_FEEDBACK = HOST_NAME + "my/feedback";
    public static final String MY_FRIEND_APPLY_CLEAR = HOST_NAME + "my/friend_apply_clear";
    public static final String MY_FRIEND_APPLY_DO = HOST_NAME + "my/friend_apply_do";
    public static final String MY_FRIEND_APPLY_LIST = HOST_NAME + "my/friend_apply_list";
    public static final String MY_FRIEND_LIST = HOST_NAME + "my/friend_list";
    public static final String MY_GOLD_APPLY = HOST_NAME + "my/gold_apply";
    public static final String MY_GOLD_LOG = HOST_NAME + "my/gold_log";
    public static final String MY_INCOME_DETAILS = HOST_NAME + "my/income_details";
    public static final String MY_INCOME_LIST = HOST_NAME + "my/income_list";
    public static final String MY_INFO = HOST_NAME + "my/info";
    public static final String MY_MESSAGE_LIST = HOST_NAME + "my/message_list";
    public static final String MY_RANKING_ABILITY_LIST = HOST_NAME + "my/ranking_ability_list";
    public static final String MY_RANKING_DATA_LIST = HOST_NAME + "my/ranking_data_list";
    public static final String MY_SPREAD_LIST = HOST_NAME + "my/spread_list";
    public static final String MY_STATE = HOST_NAME + "my/state";
    public static final String MY_TASK_LIST = HOST_NAME + "my/task_list";
    /**
     * The spread/ group. SPREAD_APPLY and the longer names that share its prefix are separate
     * endpoints, not parameters of one.
     */
    public static final String SPREAD_APPLY = HOST_NAME + "spread/apply";
    public static final String SPREAD_APPLY_BOSS = HOST_NAME + "spread/apply_boss";
    public static final String SPREAD_APPLY_HOT_LIST = HOST_NAME + "spread/apply_hot_list";
    public static final String SPREAD_APPLY_SHANGHU_INFO = HOST_NAME + "spread/apply_shanghu_info";
    public static final String SPREAD_AUTH_DETAIL = HOST_NAME + "spread/auth_detail";
    public static final String SPREAD_DETAIL = HOST_NAME + "spread/detail";
    public static final String SPREAD_LIST = HOST_NAME + "spread/list";
    public static final String SPREAD_RE_OPEN = HOST_NAME + "spread/re_open";
    public static final String SPREAD_SET_PARENT = HOST_NAME + "spread/set_parent";
    public static final String SPREAD_SET_PARENT_CONFIRM = HOST_NAME + "spread/set_parent_confirm";
    public static final String SPREAD_TOPIC = HOST_NAME + "spread/topic";
    /**
     * The task/ group mirrors several spread/ paths (apply, auth_detail, detail, list, re_open,
     * topic) under its own prefix.
     */
    public static final String TASK_APPLY = HOST_NAME + "task/apply";
    public static final String TASK_AUTH_DETAIL = HOST_NAME + "task/auth_detail";
    public static final String TASK_DETAIL = HOST_NAME + "task/detail";
    public static final String TASK_GET_GOLD = HOST_NAME + "task/get_gold";
    public static final String TASK_LIST = HOST_NAME + "task/list";
    public static final String TASK_RE_OPEN = HOST_NAME + "task/re_open";
    public static final String TASK_TOPIC = HOST_NAME + "task/topic";
    /**
     * The user/ group. Login, register and reset/change-password requests are the ones HttpUtils
     * treats as iType 1.
     */
    public static final String USER_ADD_KID_ACCOUNT = HOST_NAME + "user/add_kid_account";
    public static final String USER_ADD_KID_NAME = HOST_NAME + "user/add_kid_name";
    public static final String USER_CHANGE_PASS = HOST_NAME + "user/change_pass";
    public static final String USER_DEL_KID_ACCOUNT = HOST_NAME + "user/del_kid_account";
    public static final String USER_KID_ACCOUNT_DETAIL = HOST_NAME + "user/kid_account_detail";
    public static final String USER_KID_ACCOUNT_LIST = HOST_NAME + "user/kid_account_list";
    public static final String USER_LOGIN = HOST_NAME + "user/login";
    public static final String USER_LOGOUT = HOST_NAME + "user/logout";
    public static final String USER_REGISTER = HOST_NAME + "user/register";
    public static final String USER_RESET_PASS = HOST_NAME + "user/reset_pass";
    public static final String USRE_RELIEVE_KID_ACCOUNT = HOST_NAME + "usre/relieve_kid_account";
    /**
     * The bare "verify" path has no trailing segment. The constants after it add one, so VERIFY is
     * not a directory-style prefix for them.
     */
    public static final String VERIFY = HOST_NAME + "verify";
    public static final String VERIFY_APPLY = HOST_NAME + "verify/apply";
    public static final String VERIFY_APPLY_DO = HOST_NAME + "verify/apply_do";
    public static final String VERIFY_CHECK = HOST_NAME + "verify/check";
    public static final String VERIFY_CHECK_OK = HOST_NAME + "verify/check_ok";
    public static final String VERIFY_CODE_CHECK = HOST_NAME + "verify/code_check";
    public static final String VERIFY_CREATE = HOST_NAME + "verify/create";
    public static final String VERIFY_CREATE_SET_CHECK = HOST_NAME + "verify/create_set_check";
    public static final String VERIFY_DEFAULT_LIST = HOST_NAME + "verify/default_list";
    public static final String VERIFY_DEFAULT_SWITCH = HOST_NAME + "verify/default_switch";
    public static final String VERIFY_DEL_FRIEND = HOST_NAME + "verify/del_friend";
    public static final String VERIFY_DEL_TEAM_MEMBERS = HOST_NAME + "verify/del_team_members";
    public static final String VERIFY_DETAIL = HOST_NAME + "verify/detail";
    public static final String VERIFY_FRIEND_APPLY = HOST_NAME + "verify/friend_apply";
    public static final String VERIFY_FRIEND_DETAIL = HOST_NAME + "verify/friend_detail";
    public static final String VERIFY_GROUP_DETAIL = HOST_NAME + "verify/group_detail";
    public static final String VERIFY_LIST_DETAIL = HOST_NAME + "verify/list_detail";
    public static final String VERIFY_LIST_STATS = HOST_NAME + "verify/list_stats";
    public static final String VERIFY_MY_LIST = HOST_NAME + "verify/my_list";
    public static final String VERIFY_QUIT = HOST_NAME + "verify/quit";
    public static final String VERIFY_TEAM_APPLY_CLEAR = HOST_NAME + "verify/team_apply_clear";
    public static final String VERIFY_TEAM_APPLY_LIST = HOST_NAME + "verify/team_apply_list";
    public static final String VERIFY_TEAM_HISTORY = HOST_NAME + "verify/team_history";
    public static final String VERIFY_TEAM_HISTORY_CLEAR = HOST_NAME + "verify/team_history_clear";
    public static final String VERIFY_TEAM_JOIN = HOST_NAME + "verify/team_join";
    public static final String VERIFY_TEAM_LIST = HOST_NAME + "verify/team_list";
    /**
     * The last verify/ entry. To add an endpoint, build it the same way from HOST_NAME so it
     * follows the host setting.
     */
    public static final String VERIFY_TEAM_SEARCH = HOST_NAME + "verify/team_search";
}
