/*
 * Runs the app's own auth tasks directly against StandInServer, without screens, to pin down the
 * codes and the shared state that log-in and registration leave behind. Result is handed to a task
 * as its listener, and await polls until notifyChange has stored a code. The tests show a code of
 * 1 for success and 99 when the server stays silent, so each assertion is on the raw code.
 * tearDown clears StandInServer.bSilent so that a silent server cannot leak into later tests.
 */
package com.oblevik.yqtui.auth.task;

import com.oblevik.yqtui.Wait;
import com.oblevik.yqtui.global.bean.UserInfoDataStruct;
import com.oblevik.yqtui.global.interfaces.INotifyCommon;
import com.oblevik.yqtui.yqtuiApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.StandInServer;
import backend.Store;
import backend.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The rules that log-in and register rest on, through the app's own tasks against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AuthTasksTest {

    /** Keeps what a task hands its listener. */
    static class Result implements INotifyCommon {
        /**
         * Boxed so that null means the listener has not been called yet, which is what await waits
         * on.
         */
        Integer iCode;
        String strMessage;

        @Override
        public void notifyChange(int iResultCode, String strMessage) {
            this.iCode = iResultCode;
            this.strMessage = strMessage;
        }

        Result await() {
            // Blocks the test until the task, which finishes asynchronously, has reported back.
            Wait.until(() -> iCode != null);
            return this;
        }
    }

    @Before
    public void setUp() {
        StandInServer.ensureStarted();
    }

    @After
    public void tearDown() {
        // bSilent is static, so it must be reset after every test, whether that test passed or
        // failed.
        StandInServer.bSilent = false;
    }

    private Result login(String strPhone, String strPassword) {
        Result result = new Result();
        new LoginAsyncTask(result, strPhone, strPassword).execute();
        // Every login call builds its own Result, so codes from an earlier login never satisfy
        // this one's wait.
        return result.await();
    }

    @Test
    public void loginFillsTheUserAndSetsTheAccountType() {
        User merchant = Store.addUser(Store.newPhone(), "secret1", "商户");
        // With iCredit 3 and no parent the account type comes out as 0; giving the user a parent
        // makes it 1; a user left as created gives -1.
        merchant.iCredit = 3;
        Result result = login(merchant.strPhone, "secret1");
        assertEquals(1, (int) result.iCode);
        UserInfoDataStruct userInfo = UserInfoDataStruct.getInstance();
        assertEquals(merchant.iUserId, userInfo.getUserId());
        assertEquals(merchant.strPhone, userInfo.getUserPhone());
        assertEquals("商户", userInfo.getUserNick());
        // The account type is global, and each login overwrites the previous one, which is why the
        // checks follow each login in order.
        assertEquals(0, yqtuiApplication.getAccountType());
        assertNotNull(yqtuiApplication.strUserSession);

        User kid = Store.addUser(Store.newPhone(), "secret2", "店员");
        kid.iParentUserId = merchant.iUserId;
        kid.iCredit = 3;
        assertEquals(1, (int) login(kid.strPhone, "secret2").iCode);
        assertEquals(1, yqtuiApplication.getAccountType());

        User plain = Store.addUser(Store.newPhone(), "secret3", "新人");
        assertEquals(1, (int) login(plain.strPhone, "secret3").iCode);
        assertEquals(-1, yqtuiApplication.getAccountType());
    }

    @Test
    public void aWrongPasswordGivesTheServersCodeAndInfo() {
        User user = Store.addUser(Store.newPhone(), "right1", "用户");
        Result result = login(user.strPhone, "wrong1");
        // The refusal code is neither 1 nor 2, and the message passed on is the server's own
        // refusal text.
        assertNotEquals(1, (int) result.iCode);
        assertNotEquals(2, (int) result.iCode);
        assertTrue(result.strMessage, result.strMessage.contains("密码"));
    }

    @Test
    public void registerNeedsTheCodeThatWasSent() {
        String strPhone = Store.newPhone();
        Result sent = new Result();
        new SendVerifyCodeAsyncTask(sent, strPhone, 1).execute();
        // Sending the code must succeed before Store holds a code to read back.
        assertEquals(1, (int) sent.await().iCode);
        String strCode = Store.lastCode(strPhone);

        // Picks whichever of two fixed strings differs from the real code, so the wrong code never
        // matches even if "00000" was the one sent.
        String strWrong = strCode.equals("00000") ? "11111" : "00000";
        Result refused = new Result();
        new RegisterAsyncTask(refused, strPhone, "secret1", strWrong, "").execute();
        assertNotEquals(1, (int) refused.await().iCode);
        // A refused code creates no user in Store.
        assertEquals(null, Store.userByPhone(strPhone));

        Result registered = new Result();
        new RegisterAsyncTask(registered, strPhone, "secret1", strCode, "").execute();
        assertEquals(1, (int) registered.await().iCode);
        assertNotNull(Store.userByPhone(strPhone));
        // A successful register also fills the local user record, just as a login does.
        assertEquals(strPhone, UserInfoDataStruct.getInstance().getUserPhone());
    }

    @Test
    public void noAnswerGives99() {
        StandInServer.bSilent = true;
        // No user with this number is needed, because a silent server never looks it up; the task
        // gives up and reports 99.
        assertEquals(99, (int) login("13800000001", "123456").iCode);
    }
}
