/*
 * Drives the account screens end to end under Robolectric against StandInServer. Each test adds a
 * user to Store, logs in through Host, walks the app by clicking real views, then checks both the
 * screens that follow and the records Store keeps. The helpers chain together: loggedInMain yields
 * the settled main screen, openProfile walks from it to the profile, and clickRow picks a shown
 * list row by its text. session() reads the session id the app holds, so a test can later ask
 * Store whether that session is still alive on the server side.
 */
package com.oblevik.yqtui.auth;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.oblevik.yqtui.Host;
import com.oblevik.yqtui.MainActivity;
import com.oblevik.yqtui.R;
import com.oblevik.yqtui.Wait;
import com.oblevik.yqtui.auth.activity.ChangePasswordActivity;
import com.oblevik.yqtui.auth.activity.LoginActivity;
import com.oblevik.yqtui.global.bean.UserInfoDataStruct;
import com.oblevik.yqtui.my.activity.MyDetailInfoActivity;
import com.oblevik.yqtui.my.activity.MySettingActivity;
import com.oblevik.yqtui.utils.BasicCache;
import com.oblevik.yqtui.yqtuiApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.StandInServer;
import backend.Store;
import backend.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Change the password, log out (server and local), the silent re-login. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Before
    public void setUp() {
        // Runs before every test, so each test can rely on the server answering. Host.guest()
        // gives each test the same starting point instead of whatever login the previous test
        // left.
        StandInServer.ensureStarted();
        Host.guest();
    }

    /** A new user, logged in; the app started to its main screen. */
    private static Activity loggedInMain(User user, String strPassword) {
        // The login goes in before the launch, so the app starts already logged in and goes
        // straight to MainActivity. The password is passed separately because User may hold a
        // different one later.
        Host.login(user.strPhone, strPassword);
        Activity main = Host.settle(Host.launch());
        assertEquals(MainActivity.class, main.getClass());
        return main;
    }

    /** Main → My tab → profile button → the profile screen. */
    private static Activity openProfile(Activity main) {
        main.findViewById(R.id.main_title_my_content).performClick();
        // The profile button exists only once the My tab's content has been built, and
        // findViewById returns null until then, so the test polls instead of clicking at once.
        Wait.until(() -> main.findViewById(R.id.btn_my_info_shanghu) != null);
        main.findViewById(R.id.btn_my_info_shanghu).performClick();
        // Host.next() returns the activity that the click just started.
        Activity profile = Host.next();
        assertEquals(MyDetailInfoActivity.class, profile.getClass());
        return profile;
    }

    /** Taps the shown row of a list whose texts include strLabel. */
    private static void clickRow(ListView list, String strLabel) {
        // Only rows that are currently attached are children, so a row scrolled out of view is
        // never found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Host.texts(list.getChildAt(i)).contains(strLabel)) {
                // A child index counts from the first shown row, so the adapter position adds
                // getFirstVisiblePosition(); with row 2 shown first, child 1 is position 3. The
                // first matching row wins.
                int iPosition = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), iPosition, list.getItemIdAtPosition(iPosition));
                return;
            }
        }
        // Lists the shown rows in the failure so a wrong label is easy to see.
        throw new AssertionError("no row " + strLabel + " in " + Host.rows(list));
    }

    private static String session() {
        // Strips the prefix by length only, without checking that it is there; an entry like
        // "SESSION=abc" gives "abc", which is the key Store.sessionUser expects.
        return yqtuiApplication.strUserSession[0].substring("SESSION=".length());
    }

    /**
     * setText fires the field's text watchers, so screens that enable their button from the typed
     * text update at once.
     */
    private static void type(Activity activity, int iId, String strText) {
        ((EditText) activity.findViewById(iId)).setText(strText);
    }

    @Test
    public void theUserChangesThePasswordFromTheProfile() {
        User user = Store.addUser(Store.newPhone(), "oldpass1", "改密码");
        Activity profile = openProfile(loggedInMain(user, "oldpass1"));
        clickRow((ListView) profile.findViewById(R.id.my_detail_info_content), "密码");
        Activity change = Host.next();
        assertEquals(ChangePasswordActivity.class, change.getClass());

        type(change, R.id.auth_change_old_password, "oldpass1");
        type(change, R.id.auth_change_new_password, "newpass1");
        change.findViewById(R.id.auth_change_btn).performClick();
        // The change is confirmed by the server after the click returns, so the test waits for the
        // screen to close before checking the toast and Store.
        Wait.until(change::isFinishing);
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
        // Store hands out the same User the server changes, so the new password shows up on the
        // test's own reference.
        assertEquals("newpass1", user.strPassword);
    }

    @Test
    public void changePasswordChecksBothFieldsAndTheOldPassword() {
        User user = Store.addUser(Store.newPhone(), "oldpass1", "改密码");
        Activity profile = openProfile(loggedInMain(user, "oldpass1"));
        clickRow((ListView) profile.findViewById(R.id.my_detail_info_content), "密码");
        Activity change = Host.next();

        type(change, R.id.auth_change_old_password, "oldpass1");
        // Five characters is one short of the six the length check needs, so the button stays
        // disabled.
        type(change, R.id.auth_change_new_password, "12345");
        assertFalse(change.findViewById(R.id.auth_change_btn).isEnabled());
        // performClick still runs the listener on a disabled view, so the local check fires and
        // its toast is there at once, with no wait.
        change.findViewById(R.id.auth_change_btn).performClick();
        assertEquals("请输入6-16位密码", ShadowToast.getTextOfLatestToast());

        // Seven characters pass the local check and enable the button, so this attempt reaches the
        // server, whose refusal arrives later and is polled for.
        type(change, R.id.auth_change_old_password, "wrong12");
        type(change, R.id.auth_change_new_password, "newpass1");
        assertTrue(change.findViewById(R.id.auth_change_btn).isEnabled());
        change.findViewById(R.id.auth_change_btn).performClick();
        Wait.until(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(change.isFinishing());
        assertEquals("oldpass1", user.strPassword);
    }

    @Test
    public void logOutFromTheProfileEndsTheSessionAndOpensLogIn() {
        User user = Store.addUser(Store.newPhone(), "secret1", "退出");
        Activity main = loggedInMain(user, "secret1");
        // Taken before logging out, because Store is asked afterwards whether this very session
        // was ended.
        String strSession = session();
        Activity profile = openProfile(main);
        profile.findViewById(R.id.my_setting_activity_logout).performClick();

        Activity login = Host.next();
        assertEquals(LoginActivity.class, login.getClass());
        assertTrue(profile.isFinishing());
        assertTrue(main.isFinishing());
        // A null here means the server no longer knows the session, unlike the settings logout in
        // the next test.
        assertNull(Store.sessionUser(strSession));
        assertEquals(-1, UserInfoDataStruct.getInstance().getUserId());
        // The cached password is emptied while the phone number is kept, which is why the login
        // screen comes up with the number filled in.
        assertEquals("", BasicCache.getInstance(Host.app()).ReadSharedPreferences("CACHE_USER_PASSWORD"));
        assertEquals(user.strPhone, ((EditText) login.findViewById(R.id.auth_login_mobile)).getText().toString());
    }

    @Test
    public void theSettingsScreenLogsOutLocallyOnly() {
        User user = Store.addUser(Store.newPhone(), "secret1", "本地退出");
        Activity main = loggedInMain(user, "secret1");
        String strSession = session();
        // Nothing in the app starts the settings screen: the host starts it.
        Activity settings = Host.start(new Intent(Host.app(), MySettingActivity.class));
        settings.findViewById(R.id.my_setting_activity_logout).performClick();

        Activity login = Host.next();
        assertEquals(LoginActivity.class, login.getClass());
        assertTrue(settings.isFinishing());
        assertTrue(main.isFinishing());
        assertEquals(-1, UserInfoDataStruct.getInstance().getUserId());
        assertEquals("", BasicCache.getInstance(Host.app()).ReadSharedPreferences("CACHE_USER_PASSWORD"));
        // The server still maps the old session to the user: this logout only clears the app's own
        // state.
        assertEquals(user, Store.sessionUser(strSession));
    }

    @Test
    public void anEndedSessionIsRenewedSilentlyWithTheCachedLogIn() {
        User user = Store.addUser(Store.newPhone(), "secret1", "续期");
        Activity main = loggedInMain(user, "secret1");
        String strOld = session();
        // Ends the user's sessions on the server only, so the app still holds a session id that is
        // now dead.
        Store.closeSessions(user.iUserId);

        // The My tab asks for the user's state; the stand-in answers 401 and the app logs in again.
        main.findViewById(R.id.main_title_my_content).performClick();
        // Both conditions are needed: the id must change and the new one must be live in Store, or
        // a half-finished login would pass.
        Wait.until(() -> !session().equals(strOld) && Store.sessionUser(session()) != null);
        assertEquals(user, Store.sessionUser(session()));
        // settle returning main itself shows no other screen, such as log-in, came up during the
        // renewal.
        assertEquals(main, Host.settle(main));
        assertFalse(main.isFinishing());
        assertEquals(user.iUserId, UserInfoDataStruct.getInstance().getUserId());
    }

    @Test
    public void anEndedSessionWhoseLogInNoLongerWorksLeadsToLogIn() {
        User user = Store.addUser(Store.newPhone(), "secret1", "失效");
        Activity main = loggedInMain(user, "secret1");
        Store.closeSessions(user.iUserId);
        // Changing the password in Store makes the app's cached login fail, so the renewal is
        // refused and the app falls back to the login screen.
        user.strPassword = "changed1";

        main.findViewById(R.id.main_title_my_content).performClick();
        Activity login = Host.next();
        assertEquals(LoginActivity.class, login.getClass());
        assertTrue(main.isFinishing());
        assertEquals(-1, UserInfoDataStruct.getInstance().getUserId());
    }
}
