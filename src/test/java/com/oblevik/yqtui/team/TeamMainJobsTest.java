/*
 * Robolectric tests for the Team tab of Main and the screens it opens: the dashboard header and
 * spread list, switching the default spread, verifying codes on the inline panel or on the code
 * screen, and the per-day record lists. teamUser creates and logs in a user who owns a team in a
 * fresh spread and fills the shared fields that the tests and verifiedToday read. main launches
 * the app and waits until the tab's list has loaded. The remaining helpers act as a finger would
 * on views that Robolectric does not draw. pullDown drags a view and then runs its animations to
 * the end with endAnimations, while tap and typeCode press keys on the code keyboard by their
 * labels.
 */
package com.oblevik.yqtui.team;

import android.app.Activity;
import android.app.Dialog;
import android.inputmethodservice.Keyboard;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.oblevik.yqtui.Host;
import com.oblevik.yqtui.MainActivity;
import com.oblevik.yqtui.R;
import com.oblevik.yqtui.Wait;
import com.oblevik.yqtui.global.bean.UserInfoDataStruct;
import com.oblevik.yqtui.utils.BasicCache;
import com.oblevik.yqtui.team.activity.VerifyCodeCheckActivity1;
import com.oblevik.yqtui.team.activity.VerifyGroupDataMyActivity;
import com.oblevik.yqtui.team.activity.VerifyGroupDateDetailMyActivity;
import com.oblevik.yqtui.ui.keyboard.MyKeyboardView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.List;

import backend.Record;
import backend.Spread;
import backend.StandInServer;
import backend.Store;
import backend.Team;
import backend.User;

import static com.oblevik.yqtui.Host.footer;
import static com.oblevik.yqtui.Host.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Team tab: dashboard, default spread, the code panel and the code screen, records. */
@RunWith(RobolectricTestRunner.class)
public class TeamMainJobsTest {

    /**
     * Set by teamUser; every test except the guest one calls it first, so these fields are null
     * until then.
     */
    private User user;
    private Spread spread;
    private Team team;

    @Before
    public void setUp() {
        // Only the server is started here; each test makes its own user, or logs out in the guest
        // test.
        StandInServer.ensureStarted();
    }

    /** A user who runs a team of a new spread (verified by codes), logged in. */
    private void teamUser(String strSpreadName) {
        user = Store.addUser(Store.newPhone(), "secret1", "核销员");
        spread = Store.addSpread(strSpreadName);
        team = Store.addTeam(spread.iSpreadId, user.iUserId);
        // Logs in last, after the user, spread and team exist, so the first screen load already
        // sees them.
        Host.login(user.strPhone, "secret1");
    }

    /** A code of the spread that the user verified today. */
    private Record verifiedToday(Spread spread, Team team, String strCode) {
        // The record is created unverified; setting the user, team number and verify time below
        // makes it count as one of this user's verified codes.
        Record record = Store.addRecord(spread.iSpreadId, strCode, "顾客", 5);
        record.iUserId = team.iUserId;
        record.strTeamNumber = team.strTeamNumber;
        // The time is placed shortly after the start of today, so the record counts in today's
        // figure as well as in the total.
        record.lVerifyTime = Store.dayStart(0) + 60;
        return record;
    }

    /** Main on the Team tab, loaded. */
    private Activity main() {
        Activity main = Host.settle(Host.launch());
        assertEquals(MainActivity.class, main.getClass());
        // Main must open on page 0 of the pager, which is the Team tab these tests read.
        assertEquals(0, ((ViewPager) main.findViewById(R.id.main_content)).getCurrentItem());
        ListView list = (ListView) main.findViewById(R.id.main_app_fragment_list_content);
        // The spread list loads from the server after launch; waiting for a first row means the
        // header has data too.
        Wait.until(() -> Host.rows(list).size() > 0);
        return main;
    }

    /** The shown view with this id in the newest window that has one (popups and dialogs too). */
    private static View shown(int iId) {
        // Every window root is scanned, so the spread popup window is found as well as the
        // activity.
        List<View> lRoots = WindowManagerGlobal.getInstance().getWindowViews();
        // Searches from the newest root back, so a popup in front wins over the activity under it.
        for (int i = lRoots.size() - 1; i >= 0; i--) {
            View view = lRoots.get(i).findViewById(iId);
            if (view != null && view.isShown()) {
                return view;
            }
        }
        throw new AssertionError("no window shows the view");
    }

    /**
     * A finger pulls the view down from its top, then the view's animations run to their end (a
     * phone draws their frames; Robolectric draws none, so their end comes from here).
     */
    private static void pullDown(View view) {
        // idle() first lets layout finish, so getWidth is real and the touch lands inside the
        // view.
        idle();
        long lNow = SystemClock.uptimeMillis();
        float fX = view.getWidth() / 2f;
        // The finger goes down 10 pixels below the view's top, in its horizontal middle.
        view.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow, MotionEvent.ACTION_DOWN, fX, 10, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves, each 20 ms apart and 80 pixels lower, drag the finger from y 10 to y 810.
            // That pulls well past any refresh threshold.
            view.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow + i * 20, MotionEvent.ACTION_MOVE, fX, 10 + i * 80, 0));
        }
        // The lift comes at 300 ms, at the last move's position, which releases the pull and
        // starts the refresh.
        view.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow + 300, MotionEvent.ACTION_UP, fX, 810, 0));
        // The refresh view's reset animations would never finish without drawn frames, so they are
        // ended by hand.
        endAnimations(view);
    }

    /**
     * Runs the animations started on the view and its children to their end, as drawn frames
     * would: the last frame, then the view's own end (View.onAnimationEnd, which the parent calls
     * after that frame).
     */
    private static void endAnimations(View view) {
        Animation animation = view.getAnimation();
        // Only a running animation is finished; an ended one is skipped, so calling this twice
        // does no harm.
        if (animation != null && !animation.hasEnded()) {
            long lNow = AnimationUtils.currentAnimationTimeMillis();
            // The first call at the current time starts the animation if no start time is set yet.
            // The second call, a minute later, is past its end, so hasEnded becomes true and the
            // end listeners run.
            animation.getTransformation(lNow, new Transformation());
            animation.getTransformation(lNow + 60000, new Transformation());
            try {
                // onAnimationEnd is protected on View, so it is reached by reflection. Without
                // this call the view would keep its animation state.
                Method onAnimationEnd = View.class.getDeclaredMethod("onAnimationEnd");
                onAnimationEnd.setAccessible(true);
                onAnimationEnd.invoke(view);
            } catch (ReflectiveOperationException e) {
                // A failed reflective call fails the test at once, instead of leaving the view
                // half animated.
                throw new AssertionError(e);
            }
        }
        // Recurses into children, because the refresh header's animation may run on a child rather
        // than on the view that was pulled.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                endAnimations(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Taps the keys with these labels on the code keyboard, as a finger would. */
    private static void tap(MyKeyboardView keyboard, String... labels) {
        for (String strLabel : labels) {
            Keyboard.Key key = null;
            // Searches all keys and keeps the last one whose label matches; the label is compared
            // as a string, so digits and words like 核销 match the same way.
            for (Keyboard.Key each : keyboard.getKeyboard().getKeys()) {
                if (strLabel.equals(String.valueOf(each.label))) {
                    key = each;
                }
            }
            // The key rectangle is inside the keyboard's padding, so the padding is added to reach
            // the centre of the key in view coordinates.
            float fX = key.x + key.width / 2f + keyboard.getPaddingLeft();
            float fY = key.y + key.height / 2f + keyboard.getPaddingTop();
            long lNow = SystemClock.uptimeMillis();
            // A down and an up at the same point, 30 ms apart, count as one press of that key.
            keyboard.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow, MotionEvent.ACTION_DOWN, fX, fY, 0));
            keyboard.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow + 30, MotionEvent.ACTION_UP, fX, fY, 0));
        }
        Wait.until(() -> true);
    }

    /** Types the digits of a code and taps 核销. */
    private static void typeCode(MyKeyboardView keyboard, String strDigits) {
        // Each digit is a separate tap, and the digits are added to whatever the field already
        // holds. An empty string therefore taps only 核销, which resubmits the current field.
        for (char c : strDigits.toCharArray()) {
            tap(keyboard, String.valueOf(c));
        }
        tap(keyboard, "核销");
    }

    @Test
    public void dashboardShowsTheDefaultSpreadAndMySpreadsRefreshesAndLoadsMore() {
        teamUser("看板推广");
        // One code is verified today. The next one is moved back two days, so the header must read
        // 1 for today and 2 in all.
        verifiedToday(spread, team, "410001");
        Record old = verifiedToday(spread, team, "410002");
        old.lVerifyTime = Store.dayStart(-2);
        // Ten more teams bring the user to 11 spreads. The first page shows 10 rows, and the
        // eleventh only arrives through the footer's load-more.
        for (int i = 1; i <= 10; i++) {
            Store.addTeam(Store.addSpread("看板推广" + i).iSpreadId, user.iUserId);
        }
        Activity main = main();
        assertEquals("看板推广", Host.text(main, R.id.verify_homepage_title_tv));
        assertEquals("1", Host.text(main, R.id.verify_homepage_data_today_num));
        assertEquals("2", Host.text(main, R.id.verify_homepage_data_total_num));
        ListView list = (ListView) main.findViewById(R.id.main_app_fragment_list_content);
        List<List<String>> lRows = Host.rows(list);
        assertEquals(10, lRows.size());
        // Row 0 is the default spread and shows the same today and total figures as the header.
        assertTrue(lRows.get(0).toString(), lRows.get(0).contains("今日数据:1 | 全部数据:2"));
        assertTrue(lRows.get(0).contains("验证"));

        // A third code verified today only shows after the pull refresh: today 2 and total 3.
        verifiedToday(spread, team, "410003");
        pullDown(main.findViewById(R.id.verify_homepage_sr));
        Wait.until(() -> Host.text(main, R.id.verify_homepage_data_today_num).equals("2"));
        assertEquals("3", Host.text(main, R.id.verify_homepage_data_total_num));

        footer(list).performClick();
        Wait.until(() -> Host.rows(list).size() == 11);
        // After load-more, the eleventh row at index 10 is the last spread created, 看板推广10.
        assertEquals("看板推广10", Host.rows(list).get(10).get(0));
    }

    @Test
    public void aGuestSeesThePlaceholder() {
        // The user is cleared both in memory and in the cached password, so launching reaches Main
        // with no user.
        UserInfoDataStruct.getInstance().logout();
        BasicCache.getInstance(Host.app()).WriteSharedPreferences("CACHE_USER_PASSWORD", "");
        Activity main = Host.settle(Host.launch());
        ((ViewPager) main.findViewById(R.id.main_content)).setCurrentItem(0);
        idle();
        assertEquals("没有可验证的推广", Host.text(main, R.id.verify_homepage_title_tv));
        assertEquals("不可用", Host.text(main, R.id.verify_homepage_input_tv));
        assertEquals("0", Host.text(main, R.id.verify_homepage_data_today_num));
        assertEquals(0, Host.rows((ListView) main.findViewById(R.id.main_app_fragment_list_content)).size());
    }

    @Test
    public void switchingTheDefaultSpreadReloadsTheHeader() {
        teamUser("默认推广甲");
        Spread other = Store.addSpread("默认推广乙");
        Team otherTeam = Store.addTeam(other.iSpreadId, user.iUserId);
        // Only the second spread has a code verified today, so its popup row reads 今日数据:1 while
        // the first spread has none.
        verifiedToday(other, otherTeam, "420001");
        Activity main = main();
        assertEquals("默认推广甲", Host.text(main, R.id.verify_homepage_title_tv));

        main.findViewById(R.id.verify_homepage_title_ll).performClick();
        ListView choices = (ListView) shown(R.id.homepage_popupwindow_lv);
        Wait.until(() -> Host.rows(choices).size() == 2);
        assertTrue(Host.rows(choices).get(1).toString(), Host.rows(choices).get(1).contains("今日数据:1"));
        // Tapping the second choice's item layout switches the default spread: the header reloads
        // with that spread's name and count, and the user's iDefaultSpreadId is saved.
        Host.row(choices, 1).findViewById(R.id.main_list_item_ll).performClick();

        Wait.until(() -> Host.text(main, R.id.verify_homepage_title_tv).equals("默认推广乙"));
        assertEquals("1", Host.text(main, R.id.verify_homepage_data_today_num));
        assertEquals(other.iSpreadId, user.iDefaultSpreadId);
    }

    @Test
    public void codePanelVerifiesACodeAndShowsItsDetailsAndTheDaysRecords() {
        teamUser("面板推广");
        Record good = Store.addRecord(spread.iSpreadId, "731905", "顾客甲", 6.5);
        Activity main = main();
        // Tapping the input area opens the code panel and its keyboard inside Main.
        main.findViewById(R.id.verify_homepage_input_ll).performClick();
        MyKeyboardView keyboard = (MyKeyboardView) main.findViewById(R.id.keyboard_view);
        // A successful verify binds the record to this user and team and credits its 6.5 to the
        // user, both in dChargeMoney and as one income entry.
        typeCode(keyboard, "731905");
        Wait.until(() -> Host.text(main, R.id.verify_sc_homepage_result_tv).equals("验证成功，查看详情>>"));
        assertEquals("今日数据\n1", Host.text(main, R.id.verify_sc_homepage_today_mydata_tv));
        assertEquals(user.iUserId, good.iUserId);
        assertEquals(team.strTeamNumber, good.strTeamNumber);
        assertEquals(6.5, user.dChargeMoney, 0.001);
        assertEquals(6.5, Store.incomes(user.iUserId, spread.iSpreadId).get(0).dMoney, 0.001);

        // The result text opens a dialog that shows the verified code and the verifier's nick.
        main.findViewById(R.id.verify_sc_homepage_result_tv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("731905", ((TextView) dialog.findViewById(R.id.custom_verify_check_code_value)).getText().toString());
        assertEquals("核销员", ((TextView) dialog.findViewById(R.id.custom_verify_check_person_value)).getText().toString());
        dialog.findViewById(R.id.custom_verify_check_close).performClick();

        // Today's count on the panel opens the record list for today, which holds the one code
        // just verified.
        main.findViewById(R.id.verify_sc_homepage_today_mydata_tv).performClick();
        Activity records = Host.next();
        assertEquals(VerifyGroupDateDetailMyActivity.class, records.getClass());
        ListView list = (ListView) records.findViewById(R.id.verify_group_my_data_content);
        Wait.until(() -> Host.rows(list).size() == 1);
        assertTrue(Host.rows(list).toString(), Host.rows(list).get(0).contains("731905"));
        assertEquals(Store.today(), Host.text(records, R.id.verify_group_my_date));
    }

    @Test
    public void codePanelRefusesUsedUnknownAndEmptyCodesAndBackKeepsTheCount() {
        teamUser("规则推广");
        // 520001 is still unverified. 520002 was verified today by this team, so it counts as used
        // and the header starts at 1.
        Store.addRecord(spread.iSpreadId, "520001", "顾客乙", 5);
        verifiedToday(spread, team, "520002");
        Activity main = main();
        assertEquals("1", Host.text(main, R.id.verify_homepage_data_today_num));
        main.findViewById(R.id.verify_homepage_input_ll).performClick();
        MyKeyboardView keyboard = (MyKeyboardView) main.findViewById(R.id.keyboard_view);
        TextView result = (TextView) main.findViewById(R.id.verify_sc_homepage_result_tv);

        // Tapping 核销 on an empty field shows nothing at all, not an error.
        tap(keyboard, "核销");
        idle();
        assertEquals("", result.getText().toString());
        typeCode(keyboard, "520002");
        Wait.until(() -> result.getText().toString().equals("验证码已被使用，查看详情>>"));
        ((TextView) main.findViewById(R.id.verify_sc_code_et)).setText("");
        typeCode(keyboard, "999999");
        Wait.until(() -> result.getText().toString().equals("验证码错误，请重新输入"));
        ((TextView) main.findViewById(R.id.verify_sc_code_et)).setText("");
        typeCode(keyboard, "520001");
        Wait.until(() -> result.getText().toString().equals("验证成功，查看详情>>"));

        // Back closes the panel, and the header count is already 2 with no wait, so the panel's
        // success updated it directly.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("2", Host.text(main, R.id.verify_homepage_data_today_num));
        pullDown(main.findViewById(R.id.verify_homepage_sr));
        Wait.until(() -> Host.text(main, R.id.verify_homepage_data_total_num).equals("2"));
        main.findViewById(R.id.verify_homepage_input_ll).performClick();
        // Reopening the panel and closing it with the pull-down image must keep today's count at
        // 2.
        main.findViewById(R.id.verify_sc_homepage_pulldown_img).performClick();
        assertEquals("2", Host.text(main, R.id.verify_homepage_data_today_num));
    }

    @Test
    public void codeScreenFromARowVerifiesCodesAndLinksTheDaysRecords() {
        teamUser("输码推广");
        Record good = Store.addRecord(spread.iSpreadId, "630001", "顾客丙", 4);
        Activity main = main();
        ListView list = (ListView) main.findViewById(R.id.main_app_fragment_list_content);
        // The state button on row 0 opens the separate code screen for that row's spread, titled
        // with the spread's name.
        Host.row(list, 0).findViewById(R.id.verify_main_list_item_state).performClick();
        Activity screen = Host.next();
        assertEquals(VerifyCodeCheckActivity1.class, screen.getClass());
        assertEquals("输码推广", Host.text(screen, R.id.verify_sc_homepage_title_tv));
        MyKeyboardView keyboard = (MyKeyboardView) screen.findViewById(R.id.keyboard_view);
        TextView result = (TextView) screen.findViewById(R.id.verify_sc_homepage_result_tv);

        tap(keyboard, "核销");
        idle();
        assertEquals("", result.getText().toString());
        typeCode(keyboard, "630001");
        Wait.until(() -> result.getText().toString().equals("验证成功，查看详情>>"));
        assertEquals("今日数据\n1", Host.text(screen, R.id.verify_sc_homepage_today_mydata_tv));
        assertEquals(user.iUserId, good.iUserId);
        assertEquals(4, user.dChargeMoney, 0.001);
        // An empty typeCode taps only 核销, so the code still in the field is sent again and
        // reported as used. No second income is added.
        typeCode(keyboard, "");
        Wait.until(() -> result.getText().toString().equals("验证码已被使用，查看详情>>"));
        assertEquals(1, Store.incomes(user.iUserId, spread.iSpreadId).size());
        // 删除 removes the last digit and 2 replaces it, so the field becomes 630002, a code the
        // spread does not have.
        tap(keyboard, "删除", "2");
        typeCode(keyboard, "");
        Wait.until(() -> result.getText().toString().equals("验证码错误，请重新输入"));

        screen.findViewById(R.id.verify_sc_homepage_today_mydata_tv).performClick();
        Activity records = Host.next();
        ListView lRecords = (ListView) records.findViewById(R.id.verify_group_my_data_content);
        Wait.until(() -> Host.rows(lRecords).size() == 1);
        assertTrue(Host.rows(lRecords).get(0).contains("630001"));
    }

    @Test
    public void memberStatsListTheDaysAndADayListsItsCodes() {
        teamUser("统计推广");
        verifiedToday(spread, team, "740001");
        Record yesterday = verifiedToday(spread, team, "740002");
        // One code stays today. The second is moved to yesterday at +120 and the third to
        // yesterday at +180, so there are two on yesterday and three in all.
        yesterday.lVerifyTime = Store.dayStart(-1) + 120;
        verifiedToday(spread, team, "740003").lVerifyTime = Store.dayStart(-1) + 180;
        Activity main = main();
        main.findViewById(R.id.verify_homepage_data_ll).performClick();
        Activity spreadScreen = Host.next();
        // The spread screen builds its list view after loading, so the view's presence is awaited
        // before it is cast.
        Wait.until(() -> spreadScreen.findViewById(R.id.verify_group_data_content) != null);
        ListView members = (ListView) spreadScreen.findViewById(R.id.verify_group_data_content);
        Wait.until(() -> Host.rows(members).size() == 1);
        members.performItemClick(Host.row(members, 0), 2, 2);

        Activity stats = Host.next();
        assertEquals(VerifyGroupDataMyActivity.class, stats.getClass());
        ListView days = (ListView) stats.findViewById(R.id.verify_group_my_data_content);
        Wait.until(() -> Host.rows(days).size() == 2);
        // Days are listed newest first, each with its count: today 1, then yesterday 2.
        assertEquals("[" + Store.today() + ", 1个, >]", Host.rows(days).get(0).toString());
        assertEquals("[" + Store.day(Store.dayStart(-1)) + ", 2个, >]", Host.rows(days).get(1).toString());
        assertEquals("3\n全部数据", Host.text(stats, R.id.verify_my_data_type));

        days.performItemClick(Host.row(days, 1), 2, 2);
        Activity day = Host.next();
        assertEquals(VerifyGroupDateDetailMyActivity.class, day.getClass());
        assertEquals("2个", Host.text(day, R.id.verify_group_my_count));
        ListView codes = (ListView) day.findViewById(R.id.verify_group_my_data_content);
        Wait.until(() -> Host.rows(codes).size() == 2);
        // Within a day the codes are ordered by verify time, latest first: 740003 at +180 comes
        // before 740002 at +120.
        assertTrue(Host.rows(codes).toString(), Host.rows(codes).get(0).contains("740003"));
        assertTrue(Host.rows(codes).get(1).contains("740002"));
    }
}
