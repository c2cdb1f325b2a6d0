/*
 * Holds the shared helpers for reaching the My tab, plus tests for its header, its refreshes and
 * the settings, feedback and about screens. A test seeds a User in Store and writes phone and
 * encrypted password into BasicCache so the next Host.launch logs in. It then settles on
 * MainActivity and turns the ViewPager to the My tab. MyProfileJobsTest reuses myTab, clickRow and
 * myTabView. Server state is held in Store objects that tests change directly, and Wait.until
 * polls until asynchronous replies reach the views. Tests that change shared state (the Store's
 * version setting, StandInServer.bSilent) restore it in a finally block so later tests see the
 * defaults.
 */
package com.oblevik.yqtui.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.oblevik.yqtui.Host;
import com.oblevik.yqtui.MainActivity;
import com.oblevik.yqtui.R;
import com.oblevik.yqtui.Wait;
import com.oblevik.yqtui.auth.activity.LoginActivity;
import com.oblevik.yqtui.global.bean.UserInfoDataStruct;
import com.oblevik.yqtui.my.activity.MyAboutInfoActivity;
import com.oblevik.yqtui.my.activity.MyFeedbackActivity;
import com.oblevik.yqtui.my.activity.MySettingActivity;
import com.oblevik.yqtui.utils.Data;
import com.oblevik.yqtui.my.event.IncomeExpensesEvent;
import com.oblevik.yqtui.utils.BasicCache;
import com.oblevik.yqtui.utils.SecurityUtil;
import com.oblevik.yqtui.yqtuiApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import backend.MyEndpoints;
import backend.StandInServer;
import backend.Store;
import backend.Team;
import backend.User;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The My tab (我的): its header, the profile and counter refreshes, push switch, feedback and about. */
@RunWith(RobolectricTestRunner.class)
public class MyTabJobsTest {

    /**
     * Every user in these tests and in MyProfileJobsTest is created with this password, and
     * cacheLogin encrypts the same constant, so the cached log-in always matches the Store.
     */
    static final String PASSWORD = "secret1";

    @Before
    public void setUp() {
        StandInServer.ensureStarted();
    }

    /** Starts the app with the user's cached log-in (the start logs in) and switches to the My tab. */
    static Activity myTab(User user) {
        // The cache must be written before launch, because the start reads it to decide whether to
        // log in.
        cacheLogin(user);
        return openMyTab();
    }

    /** The log-in a phone keeps from an earlier start: Splash logs in with it. */
    static void cacheLogin(User user) {
        BasicCache cache = BasicCache.getInstance(Host.app());
        cache.WriteSharedPreferences("CACHE_USER_MOBILE", user.strPhone);
        // The password goes in through SecurityUtil.encrypt, the form the start reads back; the
        // logout test shows logging out overwrites this key with an empty string.
        cache.WriteSharedPreferences("CACHE_USER_PASSWORD", SecurityUtil.encrypt(PASSWORD.getBytes()));
    }

    static Activity openMyTab() {
        // Host.settle follows the launch through the splash to MainActivity; the class check
        // catches a start that stopped elsewhere.
        Activity main = Host.settle(Host.launch());
        assertEquals(MainActivity.class, main.getClass());
        ((ViewPager) main.findViewById(R.id.main_content)).setCurrentItem(2);
        // More than two children means the adapter's rows have been laid out, not just the list
        // created, so callers can click rows at once.
        Wait.until(() -> settingsList(main).getChildCount() > 2);
        return main;
    }

    static ListView settingsList(Activity main) {
        return (ListView) main.findViewById(R.id.main_my_settings);
    }

    /** Clicks the row at a list position as a tap on it would. */
    static void clickRow(ListView list, int iPosition) {
        // setSelection scrolls the row into view; it has no child view until it is laid out, so
        // the wait checks it lies between the first and last visible positions.
        list.setSelection(iPosition);
        Wait.until(() -> iPosition >= list.getFirstVisiblePosition() && iPosition <= list.getLastVisiblePosition());
        // Children are indexed from the first visible row, e.g. position 5 with first visible 2 is
        // child 3.
        View row = list.getChildAt(iPosition - list.getFirstVisiblePosition());
        // performItemClick calls the list's item listener with the row, position and id, just as a
        // real tap does.
        list.performItemClick(row, iPosition, list.getAdapter().getItemId(iPosition));
    }

    /** A view of the My tab (the other tabs use some of the same ids). */
    static View myTabView(Activity main, int iId) {
        // The settings list's grandparent is the My tab's root, so the id search stays inside that
        // tab.
        return ((View) settingsList(main).getParent().getParent()).findViewById(iId);
    }

    static String text(Activity main, int iId) {
        return ((TextView) myTabView(main, iId)).getText().toString();
    }

    @Test
    public void theHeaderShowsNameBalanceAndTheButtonsOfTheAccountType() {
        User merchant = Store.addUser(Store.newPhone(), PASSWORD, "商户甲");
        // With iCredit set to 3 the header shows the kid-account button and hides the auth button,
        // as the asserts below check.
        merchant.iCredit = 3;
        merchant.dChargeMoney = 123.45;
        Activity main = myTab(merchant);
        assertEquals("商户甲", text(main, R.id.tv_name));
        // The balance is shown with a yen sign and two decimals.
        assertEquals("¥123.45", text(main, R.id.tv_balance));
        assertEquals(View.VISIBLE, myTabView(main, R.id.btn_kid_account).getVisibility());
        assertEquals(View.GONE, myTabView(main, R.id.btn_auth).getVisibility());

        User plain = Store.addUser(Store.newPhone(), PASSWORD, "");
        main = myTab(plain);
        String strPhone = plain.strPhone;
        // Without a nickname the header masks the phone, e.g. 13912345678 becomes 139****5678:
        // first three characters, four stars, then everything from index 7.
        assertEquals(strPhone.substring(0, 3) + "****" + strPhone.substring(7), text(main, R.id.tv_name));
        assertEquals(View.VISIBLE, myTabView(main, R.id.btn_auth).getVisibility());
        assertEquals(View.GONE, myTabView(main, R.id.btn_kid_account).getVisibility());

        User kid = Store.addUser(Store.newPhone(), PASSWORD, "店员乙");
        // Linking to the merchant by iParentUserId makes the header show the kid background, the
        // kid's own name and the parent's nickname.
        kid.iParentUserId = merchant.iUserId;
        main = myTab(kid);
        assertEquals(View.VISIBLE, myTabView(main, R.id.view_bg_kid).getVisibility());
        assertEquals("店员乙", text(main, R.id.tv_kid_name));
        assertEquals("隶属于: 商户甲", text(main, R.id.tv_belong));
    }

    @Test
    public void aNewerVersionPutsTheDotOnTheMyTab() {
        // This JsonObject is shared Store state, so the edit below reaches every later request
        // until it is put back.
        JsonObject jsonVersion = Store.setting().getAsJsonObject("version");
        String strOld = jsonVersion.get("version_code").getAsString();
        // A version code higher than the app's makes the start report an update.
        jsonVersion.addProperty("version_code", "9.9.9");
        try {
            User user = Store.addUser(Store.newPhone(), PASSWORD, "看更新");
            cacheLogin(user);
            Activity splash = Host.launch();
            // The update dialog appears during the splash; the negative button dismisses it so the
            // start carries on to the main screen.
            Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            Activity main = Host.settle(splash);
            View dot = main.findViewById(R.id.main_title_my_notice);
            ((ViewPager) main.findViewById(R.id.main_content)).setCurrentItem(2);
            // The dot sits in the title bar and turns visible asynchronously once the newer
            // version is known.
            Wait.until(() -> dot.getVisibility() == View.VISIBLE);
        } finally {
            // Restoring in finally keeps the version check quiet for other tests even if the wait
            // above times out.
            jsonVersion.addProperty("version_code", strOld);
        }
        Activity main = myTab(Store.addUser(Store.newPhone(), PASSWORD, "最新版"));
        // With the original version code restored, a fresh start leaves the dot hidden.
        assertEquals(View.GONE, main.findViewById(R.id.main_title_my_notice).getVisibility());
    }

    @Test
    public void anIncomeEventReloadsTheProfileAndTheOfflineBarRetries() {
        User user = Store.addUser(Store.newPhone(), PASSWORD, "旧昵称");
        Activity main = myTab(user);
        View offline = myTabView(main, R.id.app_offline_view_content);
        // These server-side changes only show if the app reloads the profile.
        user.strNick = "新昵称";
        user.dChargeMoney = 8;
        // While bSilent is set, the reload that the posted event triggers ends with the offline
        // bar shown; it is cleared in finally so later requests get answers.
        StandInServer.bSilent = true;
        try {
            EventBus.getDefault().post(new IncomeExpensesEvent(2, 0));
            Wait.until(() -> offline.getVisibility() == View.VISIBLE);
        } finally {
            StandInServer.bSilent = false;
        }
        // The failed reload left the header on the old nickname.
        assertEquals("旧昵称", text(main, R.id.tv_name));
        // Tapping the offline bar retries; success hides the bar and shows the new nickname.
        offline.performClick();
        Wait.until(() -> offline.getVisibility() == View.GONE && "新昵称".equals(text(main, R.id.tv_name)));
        // A balance of 8 is formatted as ¥8.00.
        assertEquals("¥8.00", text(main, R.id.tv_balance));
    }

    @Test
    public void aMessageBroadcastRefreshesTheRequestCounters() {
        User owner = Store.addUser(Store.newPhone(), PASSWORD, "队长");
        Team team = Store.addTeam(Store.spreads().get(0).iSpreadId, owner.iUserId);
        Activity main = myTab(owner);
        // Waiting for the counter to reach 0 first makes sure the 1 checked below comes from the
        // broadcast and not from the initial load.
        Wait.until(() -> yqtuiApplication.globalState.iNewTeamApply == 0);
        User asker = Store.addUser(Store.newPhone(), PASSWORD, "申请人");
        Store.addMember(team.strTeamNumber, asker.iUserId, 1);
        // This broadcast makes the app re-query the counters, which now include the new member's
        // request.
        main.sendBroadcast(new Intent("com.dstore.new.message"));
        Wait.until(() -> yqtuiApplication.globalState.iNewTeamApply == 1);

        // a tapped push (XgProxyActivity) sends the clear broadcast: the tab keeps its rows
        List<List<String>> lRows = Host.rows(settingsList(main));
        main.sendBroadcast(new Intent("com.dstore.clear.message"));
        // Host.idle runs every pending task so any reaction to the clear broadcast has happened
        // before the rows are compared.
        Host.idle();
        assertEquals(lRows, Host.rows(settingsList(main)));
    }

    @Test
    public void thePushSwitchSendsOnlyAChange() {
        User user = Store.addUser(Store.newPhone(), PASSWORD, "推送");
        Activity main = myTab(user);
        ListView list = settingsList(main);
        // List position 2 opens the push dialog; option 1 in it switches push off, stored as
        // iMessageAllow 2.
        clickRow(list, 2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView options = (ListView) dialog.findViewById(R.id.my_detail_info_set_detail);
        clickRow(options, 1);
        Wait.until(() -> user.iMessageAllow == 2 && "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        Wait.until(() -> Host.rows(list).get(1).contains("关"));
        // The app's singleton also holds 2 after the change.
        assertEquals(2, UserInfoDataStruct.getInstance().getiAccept());

        // picking the current value again sends nothing
        user.iMessageAllow = 1;
        // Clearing the toasts ensures the toast checked below comes from this second pick.
        ShadowToast.reset();
        clickRow(list, 2);
        clickRow(options, 1);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The server value set to 1 above is untouched, so the app compared the pick with its own
        // stored 2 and sent no request, yet still showed the success toast.
        assertEquals(1, user.iMessageAllow);
    }

    @Test
    public void theSettingsScreenSwitchesPushClearsTheCacheAfterAskingAndLogsOut() {
        User user = Store.addUser(Store.newPhone(), PASSWORD, "设置");
        myTab(user);
        File cached = new File(Host.app().getCacheDir(), "i9_cached.bin");
        // A 2 MB file in the cache dir gives the cache-size row a value large enough to see it
        // drop.
        writeBytes(cached, 2 * 1024 * 1024);
        Activity settings = Host.start(new Intent(Host.app(), MySettingActivity.class));
        ListView list = (ListView) settings.findViewById(R.id.my_setting_activity_content);
        // Push starts switched on for a new user.
        assertTrue(Host.rows(list).get(0).contains("开"));
        clickRow(list, 0);
        clickRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.my_detail_info_set_detail), 1);
        Wait.until(() -> user.iMessageAllow == 2);
        assertTrue(Host.rows(list).get(0).contains("关"));

        clickRow(list, 1);
        // Row 1 checks for updates; with the Store's normal version the app reports it is up to
        // date.
        Wait.until(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        // Row 3's second column holds the cache size with an "M" suffix, e.g. "2.0M" parses to
        // 2.0, and the wait lasts until the 2 MB file is counted.
        Wait.until(() -> Double.parseDouble(Host.rows(list).get(3).get(1).replace("M", "")) >= 2);
        clickRow(list, 3);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确认清理缓存吗？", ((TextView) confirm.findViewById(R.id.custom_alert_dialog_value)).getText().toString());
        // Opening the confirm dialog alone deletes nothing.
        assertTrue(cached.exists());
        confirm.findViewById(R.id.custom_alert_dialog_ok).performClick();
        // After OK the file is gone and the row reads exactly "0M".
        Wait.until(() -> !cached.exists() && Host.rows(list).get(3).get(1).equals("0M"));

        clickRow(list, 2);
        assertEquals(MyFeedbackActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        clickRow(list, 4);
        assertEquals(MyAboutInfoActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        settings.findViewById(R.id.my_setting_activity_logout).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertFalse(Data.isLogin());
        // Logging out blanks the cached password, so the next start will not log in again.
        assertEquals("", BasicCache.getInstance(Host.app()).ReadSharedPreferences("CACHE_USER_PASSWORD"));
    }

    private static void writeBytes(File file, int iSize) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[iSize]);
        } catch (IOException e) {
            // Wrapping the IOException in AssertionError fails the test at once without every
            // caller declaring the exception.
            throw new AssertionError(e);
        }
    }

    @Test
    public void feedbackIsSentAndEmptyTextIsRefused() {
        User user = Store.addUser(Store.newPhone(), PASSWORD, "反馈");
        Activity main = myTab(user);
        // Position 4 of the My tab list opens feedback for a logged-in user.
        clickRow(settingsList(main), 4);
        Activity feedback = Host.next();
        assertEquals(MyFeedbackActivity.class, feedback.getClass());
        feedback.findViewById(R.id.my_setting_feedback_submit).performClick();
        // Asserted without Wait: empty text is refused on the device before any request.
        assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());

        ((EditText) feedback.findViewById(R.id.my_setting_feedback_content)).setText("希望增加夜间模式");
        feedback.findViewById(R.id.my_setting_feedback_submit).performClick();
        Wait.until(feedback::isFinishing);
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
        // The newest feedback is the list's last entry, since the list keeps every submission.
        List<Map<String, Object>> lFeedbacks = MyEndpoints.feedbacks();
        Map<String, Object> mLast = lFeedbacks.get(lFeedbacks.size() - 1);
        assertEquals(user.iUserId, mLast.get("user_id"));
        assertEquals("希望增加夜间模式", mLast.get("detail"));
        // No contact was typed, and the server records the fixed placeholder shown here.
        assertEquals("无", mLast.get("contact_information"));
    }

    @Test
    public void aboutUsDialsTheServicePhone() {
        Activity main = myTab(Store.addUser(Store.newPhone(), PASSWORD, "关于"));
        clickRow(settingsList(main), 5);
        Activity about = Host.next();
        assertEquals(MyAboutInfoActivity.class, about.getClass());
        about.findViewById(R.id.btn_call).performClick();
        Intent dial = shadowOf(about).getNextStartedActivity();
        // ACTION_DIAL only opens the dialler with the number filled in, so no call is placed.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-55550100", dial.getDataString());
    }

    @Test
    public void aGuestIsSentToLogInButMayReadAboutUs() {
        // Logging out the singleton and blanking the cached password together make the next launch
        // start as a guest.
        UserInfoDataStruct.getInstance().logout();
        BasicCache.getInstance(Host.app()).WriteSharedPreferences("CACHE_USER_PASSWORD", "");
        Activity main = openMyTab();
        ListView list = settingsList(main);
        assertEquals("未登录", text(main, R.id.tv_name));
        // Positions 2 (push switch) and 4 (feedback) both send a guest to LoginActivity instead.
        for (int iPosition : new int[] {2, 4}) {
            clickRow(list, iPosition);
            assertEquals(LoginActivity.class.getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        myTabView(main, R.id.btn_my_info_shanghu).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // About us (position 5) stays open to guests.
        clickRow(list, 5);
        assertEquals(MyAboutInfoActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // A guest's push row shows its label but no on state.
        assertFalse(Host.rows(list).get(1).contains("开"));
        assertTrue(Host.rows(list).get(1).contains("推送开关"));
    }
}
