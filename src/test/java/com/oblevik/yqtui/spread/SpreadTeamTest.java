/*
 * Covers the team side of a spread: the team tab with income and members, the join-request list,
 * the review screen for one request, and a member's view of the team owner. Each test builds its
 * own owner, spread and team in Store and adds members with a chosen status through members. It
 * then opens the spread's detail through myTeam, which waits until the team's member list has
 * rows. Status 1 is a waiting request, 2 an accepted member and 3 a refused one, as the review
 * test shows by reading Store after each button.
 */
package com.oblevik.yqtui.spread;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.oblevik.yqtui.Host;
import com.oblevik.yqtui.R;
import com.oblevik.yqtui.Wait;
import com.oblevik.yqtui.global.event.XieyiAuthSucced;
import com.oblevik.yqtui.spread.activity.SpreadShanghuApplyDetailActivity;
import com.oblevik.yqtui.spread.activity.SpreadShanghuRequestActivity;
import com.oblevik.yqtui.spread.fragment.SpreadMainFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Spread;
import backend.StandInServer;
import backend.Store;
import backend.Team;
import backend.User;
import de.greenrobot.event.EventBus;

import static com.oblevik.yqtui.Host.footer;
import static com.oblevik.yqtui.Host.pullDown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My team of a spread, its join requests and reviewing one. */
@RunWith(RobolectricTestRunner.class)
public class SpreadTeamTest {

    @Before
    public void setUp() {
        StandInServer.ensureStarted();
    }

    /** A new account, logged in. */
    private static User user(String strNick) {
        // Every account here gets iCredit 3 before logging in.
        User user = Store.addUser(Store.newPhone(), "secret1", strNick);
        user.iCredit = 3;
        Host.login(user.strPhone, "secret1");
        return user;
    }

    /** iCount new accounts in the team with the given state, named strNick plus a number. */
    private static List<User> members(Team team, String strNick, int iCount, int iStatus) {
        // Only the accounts are returned; the member records stay in Store under the team number.
        // Nicks run from strNick1 to strNickN, so 队员 with iCount 11 ends at 队员11.
        List<User> lUsers = new ArrayList<>();
        for (int i = 1; i <= iCount; i++) {
            User member = Store.addUser(Store.newPhone(), "secret1", strNick + i);
            Store.addMember(team.strTeamNumber, member.iUserId, iStatus);
            lUsers.add(member);
        }
        return lUsers;
    }

    private static String shown(ListView list) {
        return Host.rows(list).toString();
    }

    /**
     * The spread's detail, from its row in the home list (the 推广 tab: a user with a team lands
     * on the team tab); it opens on the "我的团队" tab.
     */
    private static Activity myTeam(Spread spread) {
        // Taps the team title in the main screen first, then takes the home ListView from the
        // SpreadMainFragment found among the support fragments. If none is found, home stays null.
        Activity main = Host.settle(Host.launch());
        main.findViewById(R.id.main_title_team).performClick();
        ListView home = null;
        for (Fragment fragment : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SpreadMainFragment) {
                home = fragment.getView().findViewById(R.id.main_app_fragment_list_content);
            }
        }
        ListView list = home;
        // The row is headers, then module rows, then the spread's index in Store.spreads. For
        // example, 1 header, 3 modules and the spread at index 12 give row 16.
        int iRow = home.getHeaderViewsCount() + Store.modules("spread").size() + Store.spreads().indexOf(spread);
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > iRow + list.getFooterViewsCount());
        home.getAdapter().getView(iRow, null, home).performClick();
        Activity detail = Host.next();
        // The detail counts as ready once the team member list has rows.
        Wait.until(() -> detail.findViewById(R.id.verify_group_data_content) != null
                && !Host.rows(detail.findViewById(R.id.verify_group_data_content)).isEmpty());
        return detail;
    }

    /** The request list, from the team header's request button. */
    private static Activity requests(Activity detail) {
        detail.findViewById(R.id.verify_detail_create_group).performClick();
        Activity requests = Host.next();
        assertEquals(SpreadShanghuRequestActivity.class, requests.getClass());
        return requests;
    }

    @Test
    public void myTeamShowsIncomeAndMembersRefreshesAndLoadsMore() {
        User owner = user("团长");
        Spread spread = Store.addSpread("团队推广" + owner.iUserId);
        Team team = Store.addTeam(spread.iSpreadId, owner.iUserId);
        List<User> lMembers = members(team, "队员", 11, 2);
        // One income record of 5.0 for the owner, which the header shows both as total and as
        // today's income.
        Store.addIncome(owner.iUserId, spread.iSpreadId, 9, 5.0, "核销奖励", "队员1");

        Activity detail = myTeam(spread);
        assertEquals("总收入(元)\n5.0", Host.text(detail, R.id.verify_detail_yesterday_num));
        assertEquals("5.0\n今日收入", Host.text(detail, R.id.verify_detail_today_num));
        ListView list = detail.findViewById(R.id.verify_group_data_content);
        // the owner as 我, then the members, 10 rows a page
        assertEquals(10, Host.rows(list).size());
        assertEquals(Arrays.asList("子账号", "我", "0", "0"), Host.rows(list).get(0));
        assertTrue(shown(list), shown(list).contains(lMembers.get(8).strNick));
        assertFalse(shown(list), shown(list).contains(lMembers.get(9).strNick));

        footer(list).performClick();
        // The footer appends the remaining 2 rows, giving 12.
        Wait.until(() -> Host.rows(list).size() == 12);
        assertTrue(shown(list), shown(list).contains(lMembers.get(10).strNick));

        // a new member joins; a pull shows the first page again with what changed
        lMembers.get(0).strNick = "改名队员";
        SwipeRefreshLayout sr = detail.findViewById(R.id.verify_group_data_content_sr);
        pullDown(sr);
        Wait.until(() -> shown(list).contains("改名队员"));
        assertEquals(10, Host.rows(list).size());
        assertFalse(sr.isRefreshing());
    }

    @Test
    public void requestListLoadsMoreClearsAndShowsNewRequestsAfterwards() {
        User owner = user("收请求");
        Spread spread = Store.addSpread("请求推广" + owner.iUserId);
        Team team = Store.addTeam(spread.iSpreadId, owner.iUserId);
        // 12 waiting applicants fill a first page of 10 and leave 2 for page 2.
        List<User> lApplicants = members(team, "申请人", 12, 1);

        Activity requests = requests(myTeam(spread));
        assertEquals("团队请求", Host.text(requests, R.id.app_title_back_title));
        ListView list = requests.findViewById(R.id.verify_group_request_list);
        Wait.until(() -> Host.rows(list).size() == 10);
        assertTrue(shown(list), Host.rows(list).get(0).containsAll(Arrays.asList(spread.strName, "审核")));

        // ten or more: the footer loads the next page and appends it
        assertTrue(Host.texts(footer(list)).contains("查看更多"));
        footer(list).performClick();
        Wait.until(() -> Host.rows(list).size() == 12);
        assertTrue(shown(list), shown(list).contains(lApplicants.get(11).strNick));

        // 清空: the list goes, waiting requests are dropped
        requests.findViewById(R.id.app_title_right).performClick();
        Wait.until(() -> requests.findViewById(R.id.rl_no_data).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
        assertTrue(Store.members(team.strTeamNumber).isEmpty());

        // a new request comes in; the next reload (another screen posts XieyiAuthSucced, as a
        // default-spread switch does) shows it
        User late = members(team, "后来者", 1, 1).get(0);
        // Posting XieyiAuthSucced on the default EventBus makes the still-open request screen
        // reload, which brings the late applicant in.
        EventBus.getDefault().post(new XieyiAuthSucced());
        Wait.until(() -> list.getVisibility() == View.VISIBLE && shown(list).contains(late.strNick));
        assertEquals(View.GONE, requests.findViewById(R.id.rl_no_data).getVisibility());
    }

    @Test
    public void ownerAcceptsOrRefusesARequestAndCanCallTheApplicant() {
        User owner = user("审核人");
        Spread spread = Store.addSpread("审核推广" + owner.iUserId);
        Team team = Store.addTeam(spread.iSpreadId, owner.iUserId);
        List<User> lApplicants = members(team, "待审", 2, 1);

        Activity requests = requests(myTeam(spread));
        ListView list = requests.findViewById(R.id.verify_group_request_list);
        Wait.until(() -> Host.rows(list).size() == 2);

        // accept the first
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Activity review = Host.next();
        assertEquals(SpreadShanghuApplyDetailActivity.class, review.getClass());
        // The order of the two applicants is not assumed; the one shown in row 0 is worked out
        // from that row's texts.
        User applicant = lApplicants.get(Host.rows(list).get(0).contains(lApplicants.get(0).strNick) ? 0 : 1);
        Wait.until(() -> applicant.strPhone.equals(Host.text(review, R.id.tv_phone_number)));
        assertEquals(applicant.strNick, Host.text(review, R.id.tv_co_name));
        assertEquals(spread.strName, Host.text(review, R.id.tv_spread_name));
        // The call button starts ACTION_DIAL with a tel URI built from the applicant's phone.
        review.findViewById(R.id.btn_call).performClick();
        Intent dial = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + applicant.strPhone, dial.getDataString());

        // Accepting sets status 2, turns the accept button into the 已通过 label and hides refuse.
        // The request list underneath also updates its row, without being reopened.
        review.findViewById(R.id.btn_accept).performClick();
        Wait.until(() -> "已通过".equals(Host.text(review, R.id.btn_accept)));
        assertEquals(View.GONE, review.findViewById(R.id.btn_refuse).getVisibility());
        assertEquals(2, Store.member(applicant.iUserId, spread.iSpreadId).iStatus);
        assertTrue(shown(list), Host.rows(list).get(0).contains("已通过"));
        assertEquals(2, Store.spreadStatus(applicant, spread));

        // refuse the second
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 1);
        Activity review2 = Host.next();
        // other is whichever applicant was not accepted above.
        User other = lApplicants.get(lApplicants.get(0) == applicant ? 1 : 0);
        Wait.until(() -> other.strPhone.equals(Host.text(review2, R.id.tv_phone_number)));
        review2.findViewById(R.id.btn_refuse).performClick();
        Wait.until(() -> "已拒绝".equals(Host.text(review2, R.id.btn_refuse)));
        assertEquals(3, Store.member(other.iUserId, spread.iSpreadId).iStatus);
        assertTrue(shown(list), Host.rows(list).get(1).contains("已拒绝"));

        // a handled request opens without working buttons
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Activity handled = Host.next();
        assertEquals("已通过", Host.text(handled, R.id.btn_accept));
        assertEquals(View.GONE, handled.findViewById(R.id.btn_refuse).getVisibility());
        assertFalse(handled.findViewById(R.id.btn_accept).hasOnClickListeners());
    }

    @Test
    public void memberSeesTheTeamOwnerAsMerchantOfTheParentButton() {
        User owner = Store.addUser(Store.newPhone(), "secret1", "上级老板");
        Spread spread = Store.addSpread("上级推广" + owner.iUserId);
        Team team = Store.addTeam(spread.iSpreadId, owner.iUserId);
        // The logged-in user is the member; status 2 makes them an accepted member of the owner's
        // team.
        User member = user("下属");
        Store.addMember(team.strTeamNumber, member.iUserId, 2);

        Activity detail = myTeam(spread);
        assertEquals("上级老板", Host.text(detail, R.id.tv_parent_name));
        // The parent button opens the owner's info screen, which loads the owner's phone and keeps
        // view_spread hidden.
        detail.findViewById(R.id.btn_parent_info).performClick();
        Activity parent = Host.next();
        Wait.until(() -> owner.strPhone.equals(Host.text(parent, R.id.tv_phone_number)));
        assertEquals("上级老板", Host.text(parent, R.id.tv_nickname));
        assertEquals(View.GONE, parent.findViewById(R.id.view_spread).getVisibility());
    }
}
