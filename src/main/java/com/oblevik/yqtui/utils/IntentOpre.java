/*
 * Starts the app's screens. Each method builds an explicit Intent for one activity and puts in the
 * extras that screen reads under fixed keys. Methods that take a Context go through the private
 * startActivity, which adds FLAG_ACTIVITY_NEW_TASK for non-Activity contexts. startLogout also
 * clears user state before showing the login screen.
 */
package com.oblevik.yqtui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.oblevik.yqtui.MainActivity;
import com.oblevik.yqtui.auth.activity.LoginActivity;
import com.oblevik.yqtui.base.AppManager;
import com.oblevik.yqtui.global.bean.UserInfoDataStruct;
import com.oblevik.yqtui.my.activity.MyAccountBelongActivity;
import com.oblevik.yqtui.my.activity.MyAuthActivity;
import com.oblevik.yqtui.my.activity.MyDetailInfoModifyNickActivity;
import com.oblevik.yqtui.my.activity.MyFriendListActivity;
import com.oblevik.yqtui.my.activity.MyIncomeActivity;
import com.oblevik.yqtui.my.activity.MyIncomeDetailActivity;
import com.oblevik.yqtui.my.activity.MyIncomeListActivity;
import com.oblevik.yqtui.my.activity.MyKidAccountDetailActivity;
import com.oblevik.yqtui.my.activity.MyKidAccountListActivity;
import com.oblevik.yqtui.my.activity.MyWalletActivity;
import com.oblevik.yqtui.spread.activity.SpreadActivity;
import com.oblevik.yqtui.spread.activity.SpreadApplyActivity;
import com.oblevik.yqtui.spread.activity.SpreadApplyDetailActivity;
import com.oblevik.yqtui.spread.activity.SpreadShanghuRequestActivity;
import com.oblevik.yqtui.spread.bean.SpreadListItemDataStruct;
import com.oblevik.yqtui.team.activity.SetParentActivity;
import com.oblevik.yqtui.team.activity.SetParentDetailActivity;
import com.oblevik.yqtui.team.activity.VerifyCodeCheckActivity1;
import com.oblevik.yqtui.team.activity.VerifyGroupDataMyActivity;
import com.oblevik.yqtui.team.activity.VerifyGroupDateDetailMyActivity;
import com.oblevik.yqtui.team.activity.VerifyGroupDetailActivity;
import com.oblevik.yqtui.ui.cityselector.CitySelectActivity;

import java.io.Serializable;

/**
 * 页面跳转：各页面的启动入口，带上目标页面读取的参数
 */
public class IntentOpre {

    // 非Activity的Context启动页面需要新任务标志
    private static void startActivity(Context context, Intent intent) {
        // Android refuses to start an activity from a non-Activity context, such as an Application
        // or a Service, unless the intent carries FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // 主页面
    public static void startMainActivity(Activity activity) {
        // Takes an Activity, so no new-task flag is needed and the screen joins the caller's task.
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
    }

    // 登录页面
    public static void startLogin(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        startActivity(context, intent);
    }

    // 退出登录：清空用户信息和密码，关闭所有页面，回到登录页面
    public static void startLogout(Context context, String strMessage) {
        UserInfoDataStruct userInfo = UserInfoDataStruct.getInstance();
        // The order matters. User data is cleared first, then the saved password, then every
        // tracked Activity is finished. The login screen starts last so it is not among the
        // activities just finished.
        userInfo.logout();

        // 清空用户名密码
        BasicCache.getInstance(context).WriteSharedPreferences("CACHE_USER_PASSWORD", "");

        // 清空所有Activity
        AppManager.getAppManager().finishAllActivity();

        Intent intent = new Intent(context, LoginActivity.class);
        startActivity(context, intent);
    }

    // 修改昵称，type 1 为注册后设置昵称
    public static void startNodifyNick(Activity activity, int iType) {
        Intent intent = new Intent(activity, MyDetailInfoModifyNickActivity.class);
        // The target reads the "type" extra; 1 means the nickname is being set right after
        // registration.
        intent.putExtra("type", iType);
        activity.startActivity(intent);
    }

    // 好友列表
    public static void startFriendsList(Context context) {
        Intent intent = new Intent(context, MyFriendListActivity.class);
        startActivity(context, intent);
    }

    // 拨打电话
    public static void startCall(Activity activity, String strPhone) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // ACTION_DIAL only opens the dialler with the number filled in. The user must press call,
        // so no call permission is needed.
        intent.setData(Uri.parse("tel:" + strPhone));
        activity.startActivity(intent);
    }

    // 推广详情
    public static void startSpreadDetail(Context context, int iSpreadId) {
        Intent intent = new Intent(context, SpreadActivity.class);
        // The "spread_id" key is shared by many screens below; a receiving activity must read it
        // with getIntExtra.
        intent.putExtra("spread_id", iSpreadId);
        startActivity(context, intent);
    }

    // 推广核销（验证）
    public static void startSpreadCheck(Context context, int iSpreadId, int iMyToday, String strTitle, String strDate) {
        Intent intent = new Intent(context, VerifyCodeCheckActivity1.class);
        intent.putExtra("spread_id", iSpreadId);
        intent.putExtra("my_today", iMyToday);
        intent.putExtra("title", strTitle);
        // The date is passed under the short key "d", which startMyDataDetail uses too.
        intent.putExtra("d", strDate);
        startActivity(context, intent);
    }

    // 申请推广：选择商户
    public static void startSpreadApply(Context context, SpreadListItemDataStruct data) {
        Intent intent = new Intent(context, SpreadApplyActivity.class);
        // The putExtra overload is chosen from the static type of data; the target must read the
        // extra back under "data" with the matching getter.
        intent.putExtra("data", data);
        startActivity(context, intent);
    }

    // 申请推广详情：type 0 直接签约（推广数据），type 1 向商户申请（商户数据）
    public static void startSpreadApplyDetail(Context context, Serializable data, int iType) {
        Intent intent = new Intent(context, SpreadApplyDetailActivity.class);
        intent.putExtra("type", iType);
        // Passed through the Serializable overload. "type" tells the target which kind of object
        // is in "data": 0 for spread data, 1 for merchant data.
        intent.putExtra("data", data);
        startActivity(context, intent);
    }

    // 团队/商户申请列表
    public static void startGourpRequest(Context context, int iSpreadId) {
        Intent intent = new Intent(context, SpreadShanghuRequestActivity.class);
        intent.putExtra("spread_id", iSpreadId);
        startActivity(context, intent);
    }

    // 设置上级
    public static void startSetParent(Context context, int iSpreadId) {
        Intent intent = new Intent(context, SetParentActivity.class);
        intent.putExtra("spread_id", iSpreadId);
        startActivity(context, intent);
    }

    // 设置上级详情
    public static void startSetParentDetail(Activity activity, int iType, int iSpreadId) {
        Intent intent = new Intent(activity, SetParentDetailActivity.class);
        // "type" is passed through unchanged; SetParentDetailActivity decides what its values
        // mean.
        intent.putExtra("type", iType);
        intent.putExtra("spread_id", iSpreadId);
        activity.startActivity(intent);
    }

    // 加入团队
    public static void startJoinTeam(Activity activity, String strTeamNumber) {
        Intent intent = new Intent(activity, VerifyGroupDetailActivity.class);
        // The team number is a String extra, unlike the int IDs used elsewhere.
        intent.putExtra("team_number", strTeamNumber);
        activity.startActivity(intent);
    }

    // 成员的每日数据
    public static void startGroupDataDetail(Context context, int iByCode, int iSpreadId, int iUserId,
                                            int iParentUserId, int iTeam, int iAccountType) {
        Intent intent = new Intent(context, VerifyGroupDataMyActivity.class);
        // "bycode", "team" and "account_type" are ints passed through as given; the target screen
        // interprets them.
        intent.putExtra("bycode", iByCode);
        intent.putExtra("spread_id", iSpreadId);
        intent.putExtra("user_id", iUserId);
        intent.putExtra("parent_user_id", iParentUserId);
        intent.putExtra("team", iTeam);
        intent.putExtra("account_type", iAccountType);
        startActivity(context, intent);
    }

    // 某一天的数据详情
    public static void startMyDataDetail(Context context, String strTitle, String strDate, int iCount,
                                         int iSpreadId, int iUserId, int iByCode, int iTeam) {
        Intent intent = new Intent(context, VerifyGroupDateDetailMyActivity.class);
        intent.putExtra("title", strTitle);
        intent.putExtra("d", strDate);
        // "count" goes along with the title and date so the detail screen has the day's total
        // without a new request.
        intent.putExtra("count", iCount);
        intent.putExtra("spread_id", iSpreadId);
        intent.putExtra("user_id", iUserId);
        intent.putExtra("bycode", iByCode);
        intent.putExtra("team", iTeam);
        startActivity(context, intent);
    }

    // 商户认证
    public static void startMyAuth(Context context) {
        Intent intent = new Intent(context, MyAuthActivity.class);
        startActivity(context, intent);
    }

    // 选择所在地区，结果由 UpdateCItyDesc 事件带回
    public static void startSelectCity(Activity activity) {
        // A plain start, not startActivityForResult: the chosen city comes back through the
        // UpdateCItyDesc event, so the caller must be subscribed to it.
        Intent intent = new Intent(activity, CitySelectActivity.class);
        activity.startActivity(intent);
    }

    // 我的钱包
    public static void startMyWallet(Context context) {
        Intent intent = new Intent(context, MyWalletActivity.class);
        startActivity(context, intent);
    }

    // 收支明细
    public static void startMyIncome(Activity activity) {
        Intent intent = new Intent(activity, MyIncomeActivity.class);
        activity.startActivity(intent);
    }

    // 收支详情
    public static void startMyIncomeDetails(Context context, int iType, int iId) {
        Intent intent = new Intent(context, MyIncomeDetailActivity.class);
        intent.putExtra("type", iType);
        intent.putExtra("id", iId);
        // "type" and "id" together identify one income record to the detail screen.
        startActivity(context, intent);
    }

    // 某推广的收入列表
    public static void startMyIncomeListActivity(Activity activity, int iSpreadId, double dIncomeTotal) {
        Intent intent = new Intent(activity, MyIncomeListActivity.class);
        intent.putExtra("spread_id", iSpreadId);
        // A double extra: the receiver must use getDoubleExtra, because getIntExtra would not find
        // it and would return the default.
        intent.putExtra("income_total", dIncomeTotal);
        activity.startActivity(intent);
    }

    // 子账号列表
    public static void startKidAccountList(Context context) {
        Intent intent = new Intent(context, MyKidAccountListActivity.class);
        startActivity(context, intent);
    }

    // 子账号详情
    public static void startKidAccountDetail(Context context, int iUserId) {
        Intent intent = new Intent(context, MyKidAccountDetailActivity.class);
        intent.putExtra("user_id", iUserId);
        startActivity(context, intent);
    }

    // 账号隶属
    public static void startMyAccountBelong(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, MyAccountBelongActivity.class);
        // Every entry of the bundle is copied in as an extra, so the caller decides which keys
        // MyAccountBelongActivity gets.
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
}
