/*
 * Tests the main screen under Robolectric: switching pages by the title buttons and by a swipe,
 * the unread badge fed by push broadcasts and per-user cache counters, and how back behaves. Each
 * test starts from a guest with no session and a blank cached password. When a test needs a
 * logged-in user, it adds one to the backend Store and logs in through Host before launching.
 */
package com.oblevik.yqtui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.oblevik.yqtui.global.bean.UserInfoDataStruct;
import com.oblevik.yqtui.utils.BasicCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.StandInServer;
import backend.Spread;
import backend.Store;
import backend.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** On the main screen: switch tabs, the unread badge, leave the app. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {

    @Before
    public void setUp() {
        StandInServer.ensureStarted();
        UserInfoDataStruct.getInstance().logout();
        yqtuiApplication.strUserSession = null;
        // bIsScHomepage is a static that the code panel test sets, so it is reset here to keep a
        // leftover value from changing the back-key behaviour.
        yqtuiApplication.bIsScHomepage = false;
        // The app's cache keeps the first context it was given, so it outlives each test's app.
        BasicCache.getInstance(Host.app()).WriteSharedPreferences("CACHE_USER_PASSWORD", "");
    }

    /**
     * The current page index of the main ViewPager, which is how these tests tell which tab is
     * showing.
     */
    private static int tab(Activity main) {
        return ((ViewPager) main.findViewById(R.id.main_content)).getCurrentItem();
    }

    private static String title(Activity main) {
        return ((TextView) main.findViewById(R.id.app_title_back_title)).getText().toString();
    }

    private static void back(Activity main) {
        // Back is sent as a down event followed by an up event, the way a hardware key arrives.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** A push as the push service hands it to the app's receiver. */
    private static void push(int iType, String strPhone) {
        // The intent carries the action, the "type" extra and the JSON "custom_content" that the
        // app's push receiver reads. Here type 12 is sent for the current user's phone.
        Intent intent = new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE");
        intent.putExtra("type", "notification");
        intent.putExtra("custom_content",
                "{\"custom_content\":{\"type\":" + iType + ",\"phone_number\":\"" + strPhone + "\"}}");
        Host.app().sendBroadcast(intent);
    }

    @Test
    public void theTitlesAndASwipeSwitchTheTabs() {
        Activity main = Host.settle(Host.launch());
        // A guest lands on page 1, titled "推广".
        assertEquals(1, tab(main));
        assertEquals("推广", title(main));

        main.findViewById(R.id.main_title_my_content).performClick();
        assertEquals(2, tab(main));
        assertEquals("我的", title(main));
        main.findViewById(R.id.main_title_spread).performClick();
        // Clicking main_title_spread selects page 0, titled "团队", and main_title_team selects page
        // 1.
        assertEquals(0, tab(main));
        assertEquals("团队", title(main));
        main.findViewById(R.id.main_title_team).performClick();
        assertEquals(1, tab(main));

        // A swipe ends in the pager selecting the next page.
        ((ViewPager) main.findViewById(R.id.main_content)).setCurrentItem(2, true);
        // An animated page change completes only as the looper runs, so the test waits for the
        // title. The settle then checks that the swipe started no other activity.
        Wait.until(() -> "我的".equals(title(main)));
        assertEquals(main, Host.settle(main));
    }

    @Test
    public void theBadgeCountsUnreadMessagesAndTeamNoticesOnTheTeamTab() {
        User user = Store.addUser(Store.newPhone(), "secret1", "角标");
        BasicCache cache = BasicCache.getInstance(Host.app());
        // Both counters are keyed by the user's phone, so zeroing them for this new user starts
        // the badge from nothing.
        cache.WriteSharedPreferences("CACHE_USER_UNREAD_MESSAGE_NUM" + user.strPhone, 0);
        cache.WriteSharedPreferences("CACHE_USER_TEAM_REQUEST_NUM" + user.strPhone, 0);
        Host.login(user.strPhone, "secret1");
        Activity main = Host.settle(Host.launch());
        TextView badge = (TextView) main.findViewById(R.id.app_title_message_unread);
        main.findViewById(R.id.main_title_spread).performClick();
        assertEquals(View.GONE, badge.getVisibility());

        // A team-request notice counts as an unread message and as a notice (the badge takes the
        // notice when the tab is shown again).
        push(12, user.strPhone);
        // The push arrives as a broadcast handled on the main looper, so the test waits until the
        // badge becomes visible.
        Wait.until(() -> badge.getVisibility() == View.VISIBLE);
        main.findViewById(R.id.main_title_team).performClick();
        // While page 1 is showing, the badge is not visible.
        assertTrue(badge.getVisibility() != View.VISIBLE);
        main.findViewById(R.id.main_title_spread).performClick();
        assertEquals(View.VISIBLE, badge.getVisibility());
        // On returning to page 0, one push has counted once as an unread message and once as a
        // notice, giving 2.
        assertEquals("2", badge.getText().toString());

        cache.WriteSharedPreferences("CACHE_USER_UNREAD_MESSAGE_NUM" + user.strPhone, 120);
        push(12, user.strPhone);
        // With the unread counter set to 120 before a second push, the badge shows "99", the
        // largest count it displays.
        Wait.until(() -> "99".equals(badge.getText().toString()));
    }

    @Test
    public void backTwiceWithinTwoSecondsLeavesAndOnTheTeamTabFirstClosesTheCodePanel() {
        User user = Store.addUser(Store.newPhone(), "secret1", "离开");
        Spread spread = Store.addSpread("离开测试推广");
        Store.addTeam(spread.iSpreadId, user.iUserId);
        Host.login(user.strPhone, "secret1");
        Activity main = Host.settle(Host.launch());
        // A user in a spread's team lands on page 0 rather than page 1.
        assertEquals(0, tab(main));
        View inputBox = main.findViewById(R.id.verify_homepage_input_ll);
        // The input box becomes clickable only after the page has loaded its data, so clicking
        // earlier would do nothing.
        Wait.until(inputBox::isClickable);
        inputBox.performClick();
        assertTrue(yqtuiApplication.bIsScHomepage);
        assertEquals(View.VISIBLE, main.findViewById(R.id.verify_sc_homepage_top_ll).getVisibility());

        back(main);
        Wait.until(() -> !yqtuiApplication.bIsScHomepage);
        assertEquals(View.GONE, main.findViewById(R.id.verify_sc_homepage_top_ll).getVisibility());
        // The first back only closes the code panel. No toast appears, so a null latest toast
        // proves no exit prompt was shown.
        assertNull(ShadowToast.getTextOfLatestToast());

        back(main);
        // The second back only warns with a toast. The third, sent right after it, finishes the
        // activity.
        assertEquals("再按一次，退出应用！", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }
}
