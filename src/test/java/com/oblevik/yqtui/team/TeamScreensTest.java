/*
 * Starts team activities straight from intents, after setUp has created an owner with a spread and
 * a team and logged that owner in. The tests seed Store with records and members, then drive the
 * screens with the numeric keypad, a pull-down and footer taps, and read rows with Host.rows.
 * verified backdates a record's verify time by whole days, so the expected today, yesterday and
 * total counts follow directly from the seed data.
 */
package com.oblevik.yqtui.team;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblevik.yqtui.Host;
import com.oblevik.yqtui.R;
import com.oblevik.yqtui.Wait;
import com.oblevik.yqtui.team.activity.VerifyCodeCheckActivity;
import com.oblevik.yqtui.team.activity.VerifyGroupDataActivity;
import com.oblevik.yqtui.team.activity.VerifyGroupDataListActivity;
import com.oblevik.yqtui.team.activity.VerifyReadPhoneBookNoticeActivity;
import com.oblevik.yqtui.team.activity.VerifyReadPhoneBookResultActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Record;
import backend.Spread;
import backend.StandInServer;
import backend.Store;
import backend.Team;
import backend.User;

import static com.oblevik.yqtui.Host.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Team screens the host starts directly: the numeric code screen, team data, phone-book notices. */
@RunWith(RobolectricTestRunner.class)
public class TeamScreensTest {

    /**
     * setUp rebuilds these before each test, so every test gets its own owner, spread and team.
     */
    private User owner;
    private Spread spread;
    private Team team;

    @Before
    public void setUp() {
        StandInServer.ensureStarted();
        owner = Store.addUser(Store.newPhone(), "secret1", "团长");
        spread = Store.addSpread("数据推广");
        team = Store.addTeam(spread.iSpreadId, owner.iUserId);
        Host.login(owner.strPhone, "secret1");
    }

    /** A code of the spread that the user verified in the team, lDaysAgo days ago. */
    private Record verified(User user, String strCode, int iDaysAgo) {
        Record record = Store.addRecord(spread.iSpreadId, strCode, "顾客", 5);
        // The record is tied to this user and this team, which is how the team screens count it as
        // verified.
        record.iUserId = user.iUserId;
        record.strTeamNumber = team.strTeamNumber;
        // The start of the day n days back, plus 300, lands inside that day: 0 means today and 1
        // means yesterday.
        record.lVerifyTime = Store.dayStart(-iDaysAgo) + 300;
        return record;
    }

    /** A finger pulls the list down from its top. */
    private static void pullDown(View view) {
        // Idling first lets layout run, so getWidth is real and the touch lands in the middle of
        // the view.
        idle();
        long lNow = SystemClock.uptimeMillis();
        float fX = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow, MotionEvent.ACTION_DOWN, fX, 10, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of 40 each, 20 apart in time, carry the finger from y 10 to 410, a 400
            // pull, before it lifts at 300.
            view.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow + i * 20, MotionEvent.ACTION_MOVE, fX, 10 + i * 40, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow + 300, MotionEvent.ACTION_UP, fX, 410, 0));
    }

    /** Taps digits on the numeric keypad (a 1–9 grid and a separate 0). */
    private static void typeDigits(Activity screen, String strDigits) {
        GridView keypad = (GridView) screen.findViewById(R.id.verify_code_keyboard_gv);
        for (char c : strDigits.toCharArray()) {
            if (c == '0') {
                // 0 is a separate button outside the grid.
                screen.findViewById(R.id.number_zero).performClick();
            } else {
                // Digits 1 to 9 sit at grid positions 0 to 8, so '9' − '1' gives position 8.
                int iPosition = c - '1';
                keypad.performItemClick(keypad.getAdapter().getView(iPosition, null, keypad), iPosition, iPosition);
            }
        }
    }

    @Test
    public void keypadScreenVerifiesCodesAndReturnsHowMany() {
        Record good = Store.addRecord(spread.iSpreadId, "902001", "顾客丁", 3);
        Intent intent = new Intent(Host.app(), VerifyCodeCheckActivity.class);
        intent.putExtra("spread_id", spread.iSpreadId);
        intent.putExtra("title", "数据推广");
        Activity screen = Host.start(intent);
        assertEquals("数据推广", Host.text(screen, R.id.verify_detail_title_tv));
        TextView state = (TextView) screen.findViewById(R.id.verify_state_detail_tv);

        screen.findViewById(R.id.verify_code_submit_tv).performClick();
        idle();
        // Submitting with no digits leaves the state text empty.
        assertEquals("", state.getText().toString());
        typeDigits(screen, "902001");
        assertEquals("902001", Host.text(screen, R.id.verify_detail_code_tv));
        screen.findViewById(R.id.verify_code_submit_tv).performClick();
        Wait.until(() -> state.getText().toString().equals("核销成功查看详情>>"));
        // A successful verification gives the record to the owner and adds its value of 3 to the
        // owner's balance.
        assertEquals(owner.iUserId, good.iUserId);
        assertEquals(3, owner.dChargeMoney, 0.001);
        state.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("902001", ((TextView) dialog.findViewById(R.id.custom_verify_check_code_value)).getText().toString());
        assertEquals("团长", ((TextView) dialog.findViewById(R.id.custom_verify_check_person_value)).getText().toString());
        assertEquals("验证成功", ((TextView) dialog.findViewById(R.id.custom_verify_check_code_state_title)).getText().toString());

        screen.findViewById(R.id.verify_code_submit_tv).performClick();
        // Submitting the same code a second time fails, and its dialog says the code was already
        // used.
        Wait.until(() -> state.getText().toString().equals("核销失败查看详情>>"));
        state.performClick();
        Dialog usedDialog = ShadowDialog.getLatestDialog();
        assertEquals("验证码已被使用", ((TextView) usedDialog.findViewById(R.id.custom_verify_check_code_state_title)).getText().toString());
        screen.findViewById(R.id.verify_code_detel_img).performClick();
        typeDigits(screen, "9");
        screen.findViewById(R.id.verify_code_submit_tv).performClick();
        // After the delete key and a typed 9, the code is rejected as invalid.
        Wait.until(() -> state.getText().toString().equals("无效码"));
        // Only the first submit created an income.
        assertEquals(1, Store.incomes(owner.iUserId, spread.iSpreadId).size());

        screen.findViewById(R.id.verify_code_check_backkey).performClick();
        assertTrue(screen.isFinishing());
        // Back finishes with result code 1, and "result" carries the number of successful
        // verifications, here 1.
        assertEquals(1, shadowOf(screen).getResultCode());
        assertEquals(1, shadowOf(screen).getResultIntent().getIntExtra("result", 0));
    }

    @Test
    public void teamDataShowsTotalsAndAccountsAndARefreshShowsANewMember() {
        User worker = Store.addUser(Store.newPhone(), "secret1", "组员甲");
        Store.addMember(team.strTeamNumber, worker.iUserId, 2);
        verified(worker, "903001", 0);
        // The worker's code is from today and the owner's from three days ago, so today shows 1
        // and the total 2.
        verified(owner, "903002", 3);
        Intent intent = new Intent(Host.app(), VerifyGroupDataActivity.class);
        intent.putExtra("team_number", team.strTeamNumber);
        Activity screen = Host.start(intent);
        ListView list = (ListView) screen.findViewById(R.id.verify_group_data_content);
        Wait.until(() -> Host.rows(list).size() == 2);
        assertEquals("数据推广", Host.text(screen, R.id.verify_my_spread_name));
        assertEquals("进行中", Host.text(screen, R.id.verify_my_spread_status));
        assertEquals("负责人：团长", Host.text(screen, R.id.verify_group_data_owner));
        assertEquals("1\n今日数据", Host.text(screen, R.id.verify_group_data_today));
        assertEquals("2\n全部数据", Host.text(screen, R.id.verify_group_data_total));
        // The logged-in owner's row reads 我 and comes first; the rows are also passed as the
        // failure message.
        assertTrue(Host.rows(list).toString(), Host.rows(list).get(0).contains("我"));
        assertTrue(Host.rows(list).get(1).contains("组员甲"));

        User newcomer = Store.addUser(Store.newPhone(), "secret1", "组员乙");
        Store.addMember(team.strTeamNumber, newcomer.iUserId, 2);
        // The pull reloads the members, so the newcomer added after the first load appears.
        pullDown(list);
        Wait.until(() -> Host.rows(list).size() == 3);
        idle();
        // getCount includes header and footer views. Matching 3 plus those views shows the refresh
        // replaced the rows instead of adding to them.
        assertEquals(3 + list.getHeaderViewsCount() + list.getFooterViewsCount(), list.getCount());
        assertTrue(Host.rows(list).get(2).contains("组员乙"));
    }

    @Test
    public void teamCodeListShowsTheCodesPerMember() {
        User worker = Store.addUser(Store.newPhone(), "secret1", "组员丙");
        Store.addMember(team.strTeamNumber, worker.iUserId, 2);
        verified(worker, "904001", 0);
        verified(owner, "904002", 1);
        // Codes from 0, 1 and 5 days ago give today 1, yesterday 1 and total 3. The member count
        // (2) is the owner plus the worker.
        verified(owner, "904003", 5);
        Intent intent = new Intent(Host.app(), VerifyGroupDataListActivity.class);
        intent.putExtra("team_number", team.strTeamNumber);
        intent.putExtra("team_name", "团长的团队");
        Activity screen = Host.start(intent);
        ListView list = (ListView) screen.findViewById(R.id.verify_group_data_list_data_content);
        Wait.until(() -> Host.rows(list).size() == 3);
        assertEquals("团长的团队", Host.text(screen, R.id.verify_group_data_list_data_owner));
        assertEquals("(2)", Host.text(screen, R.id.verify_group_data_list_data_number));
        assertEquals("3", Host.text(screen, R.id.verify_group_data_list_data_count_value));
        assertEquals("今日核销：1", Host.text(screen, R.id.verify_group_data_list_data_count_today));
        assertEquals("昨日核销：1", Host.text(screen, R.id.verify_group_data_list_data_count_yesterday));
        assertTrue(Host.rows(list).toString(), Host.rows(list).get(0).containsAll(java.util.Arrays.asList("组员丙", "904001")));
        // Rows run newest first, so the five-day-old 904003 is last.
        assertTrue(Host.rows(list).get(2).containsAll(java.util.Arrays.asList("团长", "904003")));

        // more than ten codes: the footer loads the ones after the last shown
        for (int i = 0; i < 9; i++) {
            // Nine more codes, all from two days ago, bring the total to twelve.
            verified(owner, "90401" + i, 2);
        }
        // A fresh screen loads the first ten rows. The footer tap then loads the last two, leaving
        // the oldest, 904003, at index 11.
        ListView longList = (ListView) Host.start(intent).findViewById(R.id.verify_group_data_list_data_content);
        Wait.until(() -> Host.rows(longList).size() == 10);
        Host.footer(longList).performClick();
        Wait.until(() -> Host.rows(longList).size() == 12);
        assertTrue(Host.rows(longList).get(11).contains("904003"));
        assertTrue(Host.texts(Host.footer(longList)).contains("没有更多数据了"));
    }

    @Test
    public void phoneBookNoticeAndResultScreensTellTheUser() {
        Activity notice = Host.start(new Intent(Host.app(), VerifyReadPhoneBookNoticeActivity.class));
        assertTrue(Host.texts(notice.getWindow().getDecorView()).contains("读取通讯录"));
        Activity result = Host.start(new Intent(Host.app(), VerifyReadPhoneBookResultActivity.class));
        // The result screen tells the user the phone book could not be read.
        assertTrue(Host.texts(result.getWindow().getDecorView()).contains("未能读取通讯录"));
    }
}
