package com.oblevik.yqtui.team;

import android.app.Activity;
import android.app.Dialog;
import android.inputmethodservice.Keyboard;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.oblevik.yqtui.Host;
import com.oblevik.yqtui.MainActivity;
import com.oblevik.yqtui.R;
import com.oblevik.yqtui.Wait;
import com.oblevik.yqtui.team.activity.VerifyGroupDateDetailMyActivity;
import com.oblevik.yqtui.ui.keyboard.MyKeyboardView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.Record;
import backend.Spread;
import backend.StandInServer;
import backend.Store;
import backend.Team;
import backend.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Team tab: dashboard, default spread, the code panel and the code screen, records. */
@RunWith(RobolectricTestRunner.class)
public class TeamMainJobsTest {

    private User user;
    private Spread spread;
    private Team team;

    @Before
    public void setUp() {
        StandInServer.ensureStarted();
    }

    /** A user who runs a team of a new spread (verified by codes), logged in. */
    private void teamUser(String strSpreadName) {
        user = Store.addUser(Store.newPhone(), "secret1", "核销员");
        spread = Store.addSpread(strSpreadName);
        team = Store.addTeam(spread.iSpreadId, user.iUserId);
        Host.login(user.strPhone, "secret1");
    }

    /** A code of the spread that the user verified today. */
    private Record verifiedToday(Spread spread, Team team, String strCode) {
        Record record = Store.addRecord(spread.iSpreadId, strCode, "顾客", 5);
        record.iUserId = team.iUserId;
        record.strTeamNumber = team.strTeamNumber;
        record.lVerifyTime = Store.dayStart(0) + 60;
        return record;
    }

    private static String text(Activity activity, int iId) {
        return ((TextView) activity.findViewById(iId)).getText().toString();
    }

    /** Main on the Team tab, loaded. */
    private Activity main() {
        Activity main = Host.settle(Host.launch());
        assertEquals(MainActivity.class, main.getClass());
        assertEquals(0, ((ViewPager) main.findViewById(R.id.main_content)).getCurrentItem());
        ListView list = (ListView) main.findViewById(R.id.main_app_fragment_list_content);
        Wait.until(() -> Host.rows(list).size() > 0);
        return main;
    }

    /** The shown view with this id in the newest window that has one (popups and dialogs too). */
    private static View shown(int iId) {
        List<View> lRoots = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = lRoots.size() - 1; i >= 0; i--) {
            View view = lRoots.get(i).findViewById(iId);
            if (view != null && view.isShown()) {
                return view;
            }
        }
        throw new AssertionError("no window shows the view");
    }

    /** The view of a list's row as the list shows it (headers not counted). */
    private static View row(ListView list, int iRow) {
        int iPosition = iRow + list.getHeaderViewsCount();
        View child = list.getChildAt(iPosition - list.getFirstVisiblePosition());
        return child != null ? child : list.getAdapter().getView(iPosition, null, list);
    }

    /** The list's footer ("查看更多"). */
    private static View footer(ListView list) {
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    /** A finger pulls the view down from its top. */
    private static void pullDown(View view) {
        long lNow = SystemClock.uptimeMillis();
        float fX = view.getWidth() / 2f;
        android.support.v4.widget.SwipeRefreshLayout srl = (android.support.v4.widget.SwipeRefreshLayout) view;
        System.out.println("SR " + srl.canChildScrollUp() + " " + srl.isEnabled() + " " + view.getWidth() + "x" + view.getHeight() + " shown " + view.isShown());
        view.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow, MotionEvent.ACTION_DOWN, fX, 10, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow + i * 20, MotionEvent.ACTION_MOVE, fX, 10 + i * 80, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow + 300, MotionEvent.ACTION_UP, fX, 810, 0));
        System.out.println("REFRESHING " + ((android.support.v4.widget.SwipeRefreshLayout) view).isRefreshing());
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        System.out.println("REFRESHING2 " + ((android.support.v4.widget.SwipeRefreshLayout) view).isRefreshing());
    }

    /** Taps the keys with these labels on the code keyboard, as a finger would. */
    private static void tap(MyKeyboardView keyboard, String... labels) {
        for (String strLabel : labels) {
            Keyboard.Key key = null;
            for (Keyboard.Key each : keyboard.getKeyboard().getKeys()) {
                if (strLabel.equals(String.valueOf(each.label))) {
                    key = each;
                }
            }
            float fX = key.x + key.width / 2f + keyboard.getPaddingLeft();
            float fY = key.y + key.height / 2f + keyboard.getPaddingTop();
            long lNow = SystemClock.uptimeMillis();
            keyboard.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow, MotionEvent.ACTION_DOWN, fX, fY, 0));
            keyboard.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow + 30, MotionEvent.ACTION_UP, fX, fY, 0));
        }
        Wait.until(() -> true);
    }

    /** Types the digits of a code and taps 核销. */
    private static void typeCode(MyKeyboardView keyboard, String strDigits) {
        for (char c : strDigits.toCharArray()) {
            tap(keyboard, String.valueOf(c));
        }
        tap(keyboard, "核销");
    }

    @Test
    public void dashboardShowsTheDefaultSpreadAndMySpreadsRefreshesAndLoadsMore() {
        teamUser("看板推广");
        verifiedToday(spread, team, "410001");
        Record old = verifiedToday(spread, team, "410002");
        old.lVerifyTime = Store.dayStart(-2);
        for (int i = 1; i <= 10; i++) {
            Store.addTeam(Store.addSpread("看板推广" + i).iSpreadId, user.iUserId);
        }
        Activity main = main();
        assertEquals("看板推广", text(main, R.id.verify_homepage_title_tv));
        assertEquals("1", text(main, R.id.verify_homepage_data_today_num));
        assertEquals("2", text(main, R.id.verify_homepage_data_total_num));
        ListView list = (ListView) main.findViewById(R.id.main_app_fragment_list_content);
        List<List<String>> lRows = Host.rows(list);
        assertEquals(10, lRows.size());
        assertTrue(lRows.get(0).toString(), lRows.get(0).contains("今日数据:1 | 全部数据:2"));
        assertTrue(lRows.get(0).contains("验证"));

        footer(list).performClick();
        Wait.until(() -> Host.rows(list).size() == 11);
        assertEquals("看板推广10", Host.rows(list).get(10).get(0));

        verifiedToday(spread, team, "410003");
        list.setSelection(0);
        Wait.until(() -> list.getFirstVisiblePosition() == 0);
        pullDown(main.findViewById(R.id.verify_homepage_sr));
        Wait.until(() -> text(main, R.id.verify_homepage_data_today_num).equals("2"));
        assertEquals("3", text(main, R.id.verify_homepage_data_total_num));
    }
}
