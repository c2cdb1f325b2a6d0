/*
 * Walks a guest through log-in, registration with a nickname, and password reset on the real
 * screens, checking both the toasts the app shows and what StandInServer recorded in Store. Every
 * test reaches the login screen through guestToLogin, because a guest's profile button leads
 * there. Field checks that fail show their toast inside the click itself, so the test asserts them
 * at once; answers from the server arrive later, so awaitToast and Wait.until poll for them.
 * sessionUser maps the session the app holds to Store's user, which shows that the server accepted
 * the login.
 */
package com.oblevik.yqtui.auth;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.oblevik.yqtui.Host;
import com.oblevik.yqtui.MainActivity;
import com.oblevik.yqtui.R;
import com.oblevik.yqtui.Wait;
import com.oblevik.yqtui.auth.activity.LoginActivity;
import com.oblevik.yqtui.auth.activity.RegisterActivity;
import com.oblevik.yqtui.auth.activity.ResetPasswordActivity;
import com.oblevik.yqtui.global.bean.UserInfoDataStruct;
import com.oblevik.yqtui.my.activity.MyDetailInfoModifyNickActivity;
import com.oblevik.yqtui.utils.BasicCache;
import com.oblevik.yqtui.utils.SecurityUtil;
import com.oblevik.yqtui.yqtuiApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import backend.StandInServer;
import backend.Store;
import backend.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, register and set a nickname, reset the password, from a guest's main screen. */
@RunWith(RobolectricTestRunner.class)
public class AuthJobsTest {

    @Before
    public void setUp() {
        // Ensures the server runs before every test; Host.guest() makes each test start logged
        // out.
        StandInServer.ensureStarted();
        Host.guest();
    }

    /** A guest starts the app, opens the My tab and taps the profile button, which opens log-in. */
    private static Activity guestToLogin() {
        // A guest still lands on MainActivity; settle lets its start-up finish before views are
        // looked up.
        Activity main = Host.settle(Host.launch());
        main.findViewById(R.id.main_title_my_content).performClick();
        // The My tab builds its content after the click, so the button is polled for.
        Wait.until(() -> main.findViewById(R.id.btn_my_info_shanghu) != null);
        main.findViewById(R.id.btn_my_info_shanghu).performClick();
        Activity login = Host.next();
        assertEquals(LoginActivity.class, login.getClass());
        return login;
    }

    private static void type(Activity activity, int iId, String strText) {
        ((EditText) activity.findViewById(iId)).setText(strText);
    }

    private static void awaitToast(String strText) {
        // Compares against the latest toast only, so a later toast hides an earlier one; the wait
        // is for server answers, which come after the click returns.
        Wait.until(() -> strText.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static User sessionUser() {
        // Strips the "SESSION=" prefix by length from the first entry the app holds and looks the
        // rest up in Store; a null result means the server knows no such session.
        return Store.sessionUser(yqtuiApplication.strUserSession[0].substring("SESSION=".length()));
    }

    @Test
    public void aGuestLogsInAndLandsOnMainLoggedIn() {
        User user = Store.addUser(Store.newPhone(), "secret1", "登录用户");
        Activity login = guestToLogin();
        type(login, R.id.auth_login_mobile, user.strPhone);
        type(login, R.id.auth_login_password, "secret1");
        login.findViewById(R.id.auth_login_btn).performClick();

        Activity main = Host.next();
        assertEquals(MainActivity.class, main.getClass());
        // The login screen closes itself once main is open, so the back button does not return to
        // it.
        assertTrue(login.isFinishing());
        assertEquals(user.iUserId, UserInfoDataStruct.getInstance().getUserId());
        assertEquals(user, sessionUser());
        BasicCache cache = BasicCache.getInstance(Host.app());
        // The phone number is cached as typed.
        assertEquals(user.strPhone, cache.ReadSharedPreferences("CACHE_USER_MOBILE"));
        // The password is cached encrypted, and decrypting the bytes of the stored string gives
        // back the typed password.
        assertEquals("secret1", new String(SecurityUtil.decrypt(cache.ReadSharedPreferences("CACHE_USER_PASSWORD").getBytes())));
    }

    @Test
    public void logInChecksTheFieldsAndShowsTheServersRefusal() {
        User user = Store.addUser(Store.newPhone(), "secret1", "用户");
        Activity login = guestToLogin();
        // Seven digits fail the local phone check, so the toast appears within the click and no
        // request is sent.
        type(login, R.id.auth_login_mobile, "1380000");
        type(login, R.id.auth_login_password, "secret1");
        login.findViewById(R.id.auth_login_btn).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        type(login, R.id.auth_login_mobile, user.strPhone);
        // A correct number with a five-character password is stopped by the length check before
        // any request.
        type(login, R.id.auth_login_password, "12345");
        login.findViewById(R.id.auth_login_btn).performClick();
        assertEquals("请输入6-16位密码", ShadowToast.getTextOfLatestToast());

        // Six characters pass every local check, so only the server can refuse this one.
        type(login, R.id.auth_login_password, "wrong1");
        login.findViewById(R.id.auth_login_btn).performClick();
        awaitToast("密码错误");
        // A refused login starts no activity and leaves the local user id at -1.
        assertNull(shadowOf(Host.app()).peekNextStartedActivity());
        assertEquals(-1, UserInfoDataStruct.getInstance().getUserId());
    }

    @Test
    public void aNewUserRegistersWithTheSmsCodeThenSetsANickname() {
        String strPhone = Store.newPhone();
        Activity login = guestToLogin();
        login.findViewById(R.id.auth_login_register).performClick();
        Activity register = Host.next();
        assertEquals(RegisterActivity.class, register.getClass());

        type(register, R.id.auth_register_mobile, strPhone);
        register.findViewById(R.id.auth_register_verify_code_send).performClick();
        // The code is issued by the server, so the test waits until Store has recorded one for
        // this number and then types that same code.
        Wait.until(() -> Store.lastCode(strPhone) != null);
        type(register, R.id.auth_register_verify_code, Store.lastCode(strPhone));
        type(register, R.id.auth_register_password, "secret1");
        assertTrue(register.findViewById(R.id.auth_register_btn).isEnabled());
        register.findViewById(R.id.auth_register_btn).performClick();

        Activity nick = Host.next();
        assertEquals(MyDetailInfoModifyNickActivity.class, nick.getClass());
        // The nickname screen is opened with an int extra "type" of 1, and the test expects
        // exactly that value.
        assertEquals(1, nick.getIntent().getIntExtra("type", 0));
        User user = Store.userByPhone(strPhone);
        assertNotNull(user);
        // Registering also logs the new user in: the session the app holds already belongs to
        // them.
        assertEquals(user, sessionUser());

        type(nick, R.id.my_detail_modify_nick_new, "新");
        // A one-character nickname leaves the confirm button disabled.
        assertFalse(nick.findViewById(R.id.my_detail_modify_nick_confirm).isEnabled());
        type(nick, R.id.my_detail_modify_nick_new, "新来的推广员");
        nick.findViewById(R.id.my_detail_modify_nick_confirm).performClick();

        Activity main = Host.next();
        assertEquals(MainActivity.class, main.getClass());
        // The nickname reaches Store only after the server call, so the test polls; the local copy
        // in UserInfoDataStruct is checked after that.
        Wait.until(() -> "新来的推广员".equals(Store.userByPhone(strPhone).strNick));
        assertEquals("新来的推广员", UserInfoDataStruct.getInstance().getUserNick());
        main.findViewById(R.id.main_title_my_content).performClick();
        // The My tab shows the new nickname once its content is built.
        Wait.until(() -> Host.texts(main.findViewById(R.id.main_my_settings)).contains("新来的推广员"));
    }

    @Test
    public void registerChecksTheFieldsAndRefusesAKnownNumber() {
        User known = Store.addUser(Store.newPhone(), "secret1", "老用户");
        String strPhone = Store.newPhone();
        Activity login = guestToLogin();
        login.findViewById(R.id.auth_login_register).performClick();
        Activity register = Host.next();

        // Seven digits fail the local phone check, so no request goes out and the toast is there
        // at once.
        type(register, R.id.auth_register_mobile, "1390000");
        register.findViewById(R.id.auth_register_verify_code_send).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        type(register, R.id.auth_register_mobile, known.strPhone);
        register.findViewById(R.id.auth_register_verify_code_send).performClick();
        // A known number is refused by the server, and Store records no code for it.
        awaitToast("该手机号已注册");
        assertNull(Store.lastCode(known.strPhone));

        type(register, R.id.auth_register_mobile, strPhone);
        type(register, R.id.auth_register_verify_code, "1234");
        type(register, R.id.auth_register_password, "secret1");
        // A four-character code keeps the button disabled even when the other fields are valid.
        assertFalse(register.findViewById(R.id.auth_register_btn).isEnabled());
        type(register, R.id.auth_register_verify_code, "12345");
        // With a five-character code the invite code "ABC" is checked next and refused locally,
        // before any request, so no user is created.
        type(register, R.id.auth_register_request_code, "ABC");
        register.findViewById(R.id.auth_register_btn).performClick();
        assertEquals("请输入正确的邀请码", ShadowToast.getTextOfLatestToast());
        assertNull(Store.userByPhone(strPhone));
    }

    @Test
    public void aForgottenPasswordIsResetWithTheSmsCodeAndTheUserIsLoggedIn() {
        User user = Store.addUser(Store.newPhone(), "oldpass1", "忘记密码");
        Activity login = guestToLogin();
        type(login, R.id.auth_login_mobile, user.strPhone);
        // The typed number carries over to the reset screen.
        login.findViewById(R.id.auth_login_reset_pass).performClick();
        ShadowApplication shadowApp = shadowOf(Host.app());
        // The reset screen is started for a result, and the start shows up after the click, so the
        // test polls the recorded starts, takes the intent, and starts it through Host itself.
        Wait.until(() -> shadowApp.peekNextStartedActivity() != null);
        Intent request = shadowApp.getNextStartedActivity();
        Activity reset = Host.start(request);
        assertEquals(ResetPasswordActivity.class, reset.getClass());
        assertEquals(user.strPhone, ((EditText) reset.findViewById(R.id.auth_reset_mobile)).getText().toString());

        reset.findViewById(R.id.auth_reset_verify_code_send).performClick();
        Wait.until(() -> Store.lastCode(user.strPhone) != null);
        type(reset, R.id.auth_reset_verify_code, Store.lastCode(user.strPhone));
        type(reset, R.id.auth_reset_password, "newpass1");
        reset.findViewById(R.id.auth_reset_btn).performClick();
        // The reset closes its screen only after the server accepts the code, and Store's user
        // then holds the new password.
        Wait.until(reset::isFinishing);
        assertEquals("newpass1", user.strPassword);

        // Android hands the screen's result back to the log-in screen that asked for it.
        shadowOf(login).receiveResult(request, shadowOf(reset).getResultCode(), shadowOf(reset).getResultIntent());
        // Given that result, the login screen logs in with the new password and opens main.
        Activity main = Host.next();
        assertEquals(MainActivity.class, main.getClass());
        assertEquals(user.iUserId, UserInfoDataStruct.getInstance().getUserId());
        assertEquals(user, sessionUser());
    }

    @Test
    public void resetChecksTheFieldsAndRefusesAnUnknownNumber() {
        String strUnknown = Store.newPhone();
        Activity login = guestToLogin();
        type(login, R.id.auth_login_mobile, strUnknown);
        login.findViewById(R.id.auth_login_reset_pass).performClick();
        Activity reset = Host.next();

        // The number the test typed on login is unknown to Store, so the server refuses to send a
        // code and Store records none.
        reset.findViewById(R.id.auth_reset_verify_code_send).performClick();
        awaitToast("该手机号未注册");
        assertNull(Store.lastCode(strUnknown));

        type(reset, R.id.auth_reset_verify_code, "12345");
        type(reset, R.id.auth_reset_password, "12345");
        // A five-character password keeps the button disabled, and the click shows the length
        // toast at once.
        assertFalse(reset.findViewById(R.id.auth_reset_btn).isEnabled());
        reset.findViewById(R.id.auth_reset_btn).performClick();
        assertEquals("请输入6-16位密码", ShadowToast.getTextOfLatestToast());

        type(reset, R.id.auth_reset_password, "newpass1");
        reset.findViewById(R.id.auth_reset_btn).performClick();
        // Once the fields pass, the server is asked and refuses the unknown number again, so the
        // screen stays open.
        awaitToast("该手机号未注册");
        assertFalse(reset.isFinishing());
    }
}
