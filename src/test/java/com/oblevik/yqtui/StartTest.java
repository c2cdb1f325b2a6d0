/*
 * Tests the start of the app, from the launcher through to where it settles, under each
 * combination of cached credentials and backend reachability. With nothing cached the app lands on
 * Main as a guest. A cached log-in that the backend accepts lands on Main as that user. The
 * remaining cases fall back to a guest or to LoginActivity, and the test reads the off_line extra
 * to tell offline from refused.
 */
package com.oblevik.yqtui;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.oblevik.yqtui.auth.activity.LoginActivity;
import com.oblevik.yqtui.global.bean.UserInfoDataStruct;
import com.oblevik.yqtui.utils.BasicCache;
import com.oblevik.yqtui.utils.SecurityUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import backend.StandInServer;
import backend.Store;
import backend.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The start: Splash, then Main as a guest or with the cached log-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        StandInServer.ensureStarted();
        UserInfoDataStruct.getInstance().logout();
        // The app's cache keeps the first context it was given, so it outlives each test's app.
        BasicCache.getInstance(Host.app()).WriteSharedPreferences("CACHE_USER_PASSWORD", "");
    }

    @After
    public void tearDown() {
        // bSilent is static on StandInServer, so it is reset after each test to keep a silent
        // server from leaking into the next one.
        StandInServer.bSilent = false;
    }

    private static int currentTab(Activity main) {
        return ((ViewPager) main.findViewById(R.id.main_content)).getCurrentItem();
    }

    @Test
    public void aGuestLandsOnTheSpreadTabWithTheSpreadsListed() {
        Activity main = Host.settle(Host.launch());
        assertEquals(MainActivity.class, main.getClass());
        assertEquals(1, currentTab(main));
        // -1 is the user id that UserInfoDataStruct holds when nobody is logged in.
        assertEquals(-1, UserInfoDataStruct.getInstance().getUserId());
        ListView list = (ListView) main.findViewById(R.id.main_app_fragment_list_content);
        // The rows load asynchronously. Waiting for two rows before reading them keeps the
        // contains checks from running against an empty list.
        Wait.until(() -> Host.rows(list).size() >= 2);
        String strRows = Host.rows(list).toString();
        assertTrue(strRows, strRows.contains(Store.spreads().get(0).strName));
        assertTrue(strRows, strRows.contains(Store.spreads().get(1).strName));
    }

    @Test
    public void cachedCredentialsLogInAndMainShowsTheUser() {
        User user = Store.addUser(Store.newPhone(), "secret1", "缓存用户");
        BasicCache cache = BasicCache.getInstance(Host.app());
        cache.WriteSharedPreferences("CACHE_USER_MOBILE", user.strPhone);
        // The password is cached in the Base64 form that SecurityUtil.encrypt produces, the same
        // form a real log-in writes.
        cache.WriteSharedPreferences("CACHE_USER_PASSWORD", SecurityUtil.encrypt("secret1".getBytes()));

        Activity main = Host.settle(Host.launch());
        assertEquals(MainActivity.class, main.getClass());
        assertEquals(user.iUserId, UserInfoDataStruct.getInstance().getUserId());
        assertEquals(1, currentTab(main));
        ((ViewPager) main.findViewById(R.id.main_content)).setCurrentItem(2);
        Wait.until(() -> Host.texts(main.findViewById(R.id.main_content)).contains("缓存用户"));
    }

    @Test
    public void theStartFallsBackToAGuestOrToLogIn() {
        User user = Store.addUser(Store.newPhone(), "secret1", "回退");
        BasicCache cache = BasicCache.getInstance(Host.app());
        cache.WriteSharedPreferences("CACHE_USER_MOBILE", user.strPhone);
        cache.WriteSharedPreferences("CACHE_USER_PASSWORD", SecurityUtil.encrypt("12345".getBytes()));
        // A cached password of "12345" still ends on Main with no user logged in.
        Activity guest = Host.settle(Host.launch());
        assertEquals(MainActivity.class, guest.getClass());
        assertEquals(-1, UserInfoDataStruct.getInstance().getUserId());

        cache.WriteSharedPreferences("CACHE_USER_PASSWORD", SecurityUtil.encrypt("wrong12".getBytes()));
        Activity refused = Host.settle(Host.launch());
        assertEquals(LoginActivity.class, refused.getClass());
        // The default of true means this passes only when off_line is present and false, and the
        // offline view stays hidden.
        assertFalse(refused.getIntent().getBooleanExtra("off_line", true));
        assertEquals(View.GONE, refused.findViewById(R.id.app_offline_view_content).getVisibility());
        assertEquals(-1, UserInfoDataStruct.getInstance().getUserId());

        // With the server silent, the same cached log-in lands on LoginActivity with off_line set
        // to true and the offline view visible.
        StandInServer.bSilent = true;
        Activity offline = Host.settle(Host.launch());
        assertEquals(LoginActivity.class, offline.getClass());
        assertTrue(offline.getIntent().getBooleanExtra("off_line", false));
        assertEquals(View.VISIBLE, offline.findViewById(R.id.app_offline_view_content).getVisibility());
    }
}
