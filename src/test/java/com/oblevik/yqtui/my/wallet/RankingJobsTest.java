/*
 * Robolectric tests for MyRankingActivity, the data and ability boards with their week, month and
 * total pages. verified seeds codes verified on chosen days, and rankings logs in and opens the
 * ranking screen from the My tab header. board reads one pager page through its fragment tag, and
 * clickTab switches pages through the tab strips. Each page's row 0 is the user's own row, which
 * carries a rank or "无". Rows from 1 on are the leaders. The rule dialog's text follows whichever
 * board tab is selected.
 */
package com.oblevik.yqtui.my.wallet;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblevik.yqtui.Host;
import com.oblevik.yqtui.R;
import com.oblevik.yqtui.Wait;
import com.oblevik.yqtui.my.activity.MyRankingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import backend.Record;
import backend.StandInServer;
import backend.Store;
import backend.Spread;
import backend.Team;
import backend.User;

import static org.junit.Assert.assertEquals;

/** The rankings: data and ability boards, week / month / total, with the user's own row; their rules. */
@RunWith(RobolectricTestRunner.class)
public class RankingJobsTest {

    /**
     * Every user added here gets this password, and Host.login sends it back.
     */
    private static final String PASSWORD = "secret1";

    @Before
    public void setUp() {
        StandInServer.ensureStarted();
    }

    /** Adds iCount codes of the spread, verified by the user in the team iDays days from today. */
    private static void verified(Spread spread, User user, Team team, int iCount, int iDays) {
        for (int i = 0; i < iCount; i++) {
            Record record = Store.addRecord(spread.iSpreadId, "R" + user.iUserId + "D" + iDays + "N" + i, "顾客", 1);
            record.iUserId = user.iUserId;
            record.strTeamNumber = team.strTeamNumber;
            record.lVerifyTime = Store.dayStart(iDays) + 60;
        }
    }

    /** My tab → header 排行榜. */
    private static Activity rankings(User user) {
        Host.login(user.strPhone, PASSWORD);
        Activity main = Host.settle(Host.launch());
        ((ViewPager) main.findViewById(R.id.main_content)).setCurrentItem(2);
        // The button only exists once the My page has been built, and it must be shown for the
        // click to count.
        Wait.until(() -> main.findViewById(R.id.btn_ranking) != null && main.findViewById(R.id.btn_ranking).isShown());
        main.findViewById(R.id.btn_ranking).performClick();
        Activity ranking = Host.next();
        assertEquals(MyRankingActivity.class, ranking.getClass());
        return ranking;
    }

    /** The rows page iPage of the pager iPagerId shows, once it has some: the own row first. */
    private static List<List<String>> board(Activity activity, int iPagerId, int iPage) {
        // FragmentPagerAdapter tags each page fragment "android:switcher:<pager id>:<position>";
        // the lookup depends on the pager using that adapter.
        String strTag = "android:switcher:" + iPagerId + ":" + iPage;
        // Waits for the fragment, its view and at least one row. A board with no rows at all would
        // keep this waiting.
        Wait.until(() -> {
            Fragment page = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(strTag);
            return page != null && page.getView() != null
                    && !Host.rows((ListView) page.getView().findViewById(R.id.list)).isEmpty();
        });
        View page = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(strTag).getView();
        return Host.rows((ListView) page.findViewById(R.id.list));
    }

    /** Clicks tab iTab of a tab strip (SlidingTabLayout keeps its tabs in an inner row, SegmentTabLayout directly). */
    private static void clickTab(View tabLayout, int iTab) {
        // A SlidingTabLayout is a HorizontalScrollView holding one row of tabs; any other layout
        // is taken to hold its tabs directly.
        ViewGroup tabs = tabLayout instanceof HorizontalScrollView
                ? (ViewGroup) ((ViewGroup) tabLayout).getChildAt(0) : (ViewGroup) tabLayout;
        tabs.getChildAt(iTab).performClick();
    }

    private static String ruleShown(Activity ranking) {
        // Opens the rule dialog, reads its text, then closes it with btn_quit, so the next call's
        // getLatestDialog returns the new dialog.
        ranking.findViewById(R.id.btn_rule).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String strRule = ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString().trim();
        dialog.findViewById(R.id.btn_quit).performClick();
        return strRule;
    }

    @Test
    public void theBoardsShowTheLeadersAndMyOwnRowAbove() {
        Spread spread = Store.addSpread("排行推广");
        User me = Store.addUser(Store.newPhone(), PASSWORD, "排行我");
        me.iCredit = 3;
        User leader = Store.addUser(Store.newPhone(), PASSWORD, "排行头");
        Team myTeam = Store.addTeam(spread.iSpreadId, me.iUserId);
        Store.addMember(myTeam.strTeamNumber, leader.iUserId, 2);
        // Worked numbers: the user has 40 codes today and 5 twenty days back, and the leader has
        // 50 today. The week page ranks the leader 50 first and the user 40 second, so the own row
        // reads "排名: 2".
        verified(spread, me, myTeam, 40, 0);
        verified(spread, me, myTeam, 5, -20);
        verified(spread, leader, myTeam, 50, 0);

        Activity ranking = rankings(me);
        List<List<String>> lWeek = board(ranking, R.id.vp, 0);
        assertEquals(Arrays.asList("排名: 2", "排行我", "40个"), lWeek.get(0));
        assertEquals(Arrays.asList("01", "排行头", "50个"), lWeek.get(1));
        assertEquals(Arrays.asList("02", "排行我", "40个"), lWeek.get(2));
        // Tab 1 of tl shows the month page. It includes the 5 older codes, so the user's own row
        // has 40 + 5 = 45.
        clickTab(ranking.findViewById(R.id.tl), 1);
        assertEquals(Arrays.asList("排名: 2", "排行我", "45个"), board(ranking, R.id.vp, 1).get(0));

        // the ability board counts the codes verified in the teams a user runs
        clickTab(ranking.findViewById(R.id.tl_1), 1);
        List<List<String>> lAbility = board(ranking, R.id.vp_1, 0);
        // The user runs myTeam, so the ability page counts 40 + 50 = 90; the 5 codes from twenty
        // days back are not counted on this page.
        assertEquals(Arrays.asList("排名: 1", "排行我", "90个"), lAbility.get(0));
        assertEquals(Arrays.asList("01", "排行我", "90个"), lAbility.get(1));
    }

    @Test
    public void aUserOffTheBoardSeesNoRankAndTheRulesFollowTheBoard() {
        Spread spread = Store.addSpread("上榜推广");
        User other = Store.addUser(Store.newPhone(), PASSWORD, "上榜者");
        // The other user's single code keeps the board non-empty, which board needs before it
        // returns. The user has no codes, so the own row shows "无" and "0个".
        verified(spread, other, Store.addTeam(spread.iSpreadId, other.iUserId), 1, 0);
        User me = Store.addUser(Store.newPhone(), PASSWORD, "未上榜");
        me.iCredit = 3;
        Activity ranking = rankings(me);
        List<List<String>> lWeek = board(ranking, R.id.vp, 0);
        assertEquals(Arrays.asList("排名: 无", "未上榜", "0个"), lWeek.get(0));

        assertEquals("数据榜按验证数量排名，分周榜、月榜和总榜。", ruleShown(ranking));
        // Switching tl_1 to the ability board changes the text of the same rule dialog.
        clickTab(ranking.findViewById(R.id.tl_1), 1);
        assertEquals("实力榜按团队规模与推广数量综合排名，每周一更新。", ruleShown(ranking));
    }
}
