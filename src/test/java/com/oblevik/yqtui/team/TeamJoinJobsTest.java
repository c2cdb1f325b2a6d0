/*
 * Robolectric tests for finding and joining a team and for setting a responsible person, driven
 * through real screens against a backend seeded with Store. setUp creates an owner with a team in
 * a fresh spread. Each test then logs in another user with loggedIn and works either from Main's
 * join icon or by starting a screen directly with Host.start. Screens opened by clicks are taken
 * with Host.next, and results of finished screens are delivered with returnResult. The tests check
 * what the screens show and the state left behind in Store, TeamEndpoints and toasts.
 */
package com.oblevik.yqtui.team;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.oblevik.yqtui.Host;
import com.oblevik.yqtui.MainActivity;
import com.oblevik.yqtui.R;
import com.oblevik.yqtui.Wait;
import com.oblevik.yqtui.team.activity.ContactChooseActivity;
import com.oblevik.yqtui.team.activity.SetParentActivity;
import com.oblevik.yqtui.team.activity.SetParentConfirmActivity;
import com.oblevik.yqtui.team.activity.SetParentDetailActivity;
import com.oblevik.yqtui.team.activity.VerifyGroupDetailActivity;
import com.oblevik.yqtui.team.activity.VerifyGroupSearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Contract;
import backend.Spread;
import backend.StandInServer;
import backend.Store;
import backend.Team;
import backend.TeamEndpoints;
import backend.User;

import static com.oblevik.yqtui.Host.idle;
import static com.oblevik.yqtui.Host.loggedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Finding and joining teams, the responsible person, and scanning QR codes. */
@RunWith(RobolectricTestRunner.class)
public class TeamJoinJobsTest {

    private User owner;
    private Spread spread;
    private Team team;

    @Before
    public void setUp() {
        // The server must be running before the screens load data; each test's data lives in a
        // fresh spread, so tests do not see each other's teams.
        StandInServer.ensureStarted();
        owner = Store.addUser(Store.newPhone(), "secret1", "团长");
        spread = Store.addSpread("加入推广");
        team = Store.addTeam(spread.iSpreadId, owner.iUserId);
    }

    /** Hands the caller the result the finished screen set, as Android does when it closes. */
    private static void returnResult(Activity caller, Intent started, Activity finished) {
        // The contact chooser must already have finished, so its result code and intent are final
        // when they are passed on.
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** The search screen, opened from Main's title-bar join icon. */
    private static Activity searchFromMain() {
        // Host.settle waits for the launched app to reach its main screen, which must be
        // MainActivity with the join icon visible.
        Activity main = Host.settle(Host.launch());
        assertEquals(MainActivity.class, main.getClass());
        View join = main.findViewById(R.id.app_title_team_join);
        assertTrue(join.isShown());
        join.performClick();
        Activity search = Host.next();
        assertEquals(VerifyGroupSearchActivity.class, search.getClass());
        return search;
    }

    /**
     * Fills the keyword box and taps search; the helper does not wait, so callers wait for the
     * list or call idle().
     */
    private static void search(Activity search, String strKeyword) {
        ((EditText) search.findViewById(R.id.verify_add_group_edit)).setText(strKeyword);
        search.findViewById(R.id.verify_add_group_search).performClick();
    }

    @Test
    public void searchFindsATeamKeepsItInTheHistoryAndClearsIt() {
        User user = loggedIn("新人甲");
        Activity search = searchFromMain();
        ListView list = (ListView) search.findViewById(R.id.verify_add_group_list);
        // With no history for a new user, the list stays GONE after the screen loads.
        idle();
        assertEquals(View.GONE, list.getVisibility());

        // An empty keyword must not be stored, so the history stays empty after the search.
        search(search, "");
        idle();
        assertTrue(TeamEndpoints.history(user.iUserId).isEmpty());
        search(search, team.strTeamNumber);
        Wait.until(() -> list.isShown() && Host.rows(list).size() == 1);
        // The found team row shows the spread name, owner nick, member count (the owner only, 1)
        // and the join button text.
        assertEquals("[加入推广, 负责人：, 团长, 团队人数：, 1, 加入团队]", Host.rows(list).get(0).toString());

        // Opening search again lists the earlier team from the history, without a new search.
        Activity again = searchFromMain();
        ListView history = (ListView) again.findViewById(R.id.verify_add_group_list);
        Wait.until(() -> history.isShown() && Host.rows(history).size() == 1);
        assertEquals("[加入推广, 负责人：, 团长, 团队人数：, 1, 加入团队]", Host.rows(history).get(0).toString());
        View clear = again.findViewById(R.id.verify_add_group_clear);
        assertTrue(clear.isShown());
        // Clearing empties the history on the server and hides both the list and the clear button.
        clear.performClick();
        Wait.until(() -> !history.isShown());
        assertFalse(clear.isShown());
        assertTrue(TeamEndpoints.history(user.iUserId).isEmpty());
    }

    @Test
    public void aFoundTeamIsOpenedAndJoined() {
        User user = loggedIn("新人乙");
        Activity search = searchFromMain();
        search(search, team.strTeamNumber);
        ListView list = (ListView) search.findViewById(R.id.verify_add_group_list);
        Wait.until(() -> Host.rows(list).size() == 1);
        // Tapping the found row opens the team detail, which loads the team's number, owner, phone
        // and count.
        list.performItemClick(Host.row(list, 0), 0, 0);
        Activity detail = Host.next();
        assertEquals(VerifyGroupDetailActivity.class, detail.getClass());
        TextView op = (TextView) detail.findViewById(R.id.verify_group_detail_op);
        Wait.until(() -> Host.text(detail, R.id.verify_group_detail_group_code_value).equals(team.strTeamNumber));
        assertEquals("加入推广", Host.text(detail, R.id.verify_group_detail_info_title));
        assertEquals("团长", Host.text(detail, R.id.verify_group_owner_info_name_value));
        assertEquals(owner.strPhone, Host.text(detail, R.id.verify_group_owner_info_mobile_value));
        assertEquals("1人", Host.text(detail, R.id.verify_group_detail_group_number_value));
        assertEquals("加入团队", op.getText().toString());

        // The call button next to the owner's phone starts a tel: intent for that phone.
        detail.findViewById(R.id.verify_group_owner_info_mobile_call).performClick();
        assertEquals("tel:" + owner.strPhone, shadowOf(Host.app()).getNextStartedActivity().getDataString());

        op.performClick();
        // After a join, the button reads 验证中 and can no longer be clicked, and the user's
        // membership has iStatus 1 in this team.
        Wait.until(() -> op.getText().toString().equals("验证中"));
        assertEquals("已成功加入团队", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Store.member(user.iUserId, spread.iSpreadId).iStatus);
        assertEquals(team.strTeamNumber, Store.member(user.iUserId, spread.iSpreadId).strTeamNumber);
        assertFalse(op.isClickable());
    }

    @Test
    public void aTeamOwnerMakesAnotherTeamsOwnerTheirResponsiblePerson() {
        User user = loggedIn("小团长");
        // The user already owns a team in the same spread. Joining another team from the detail
        // screen then makes that team the parent of the user's team, instead of adding a
        // membership.
        Team mine = Store.addTeam(spread.iSpreadId, user.iUserId);
        Intent intent = new Intent(Host.app(), VerifyGroupDetailActivity.class);
        intent.putExtra("team_number", team.strTeamNumber);
        Activity detail = Host.start(intent);
        TextView op = (TextView) detail.findViewById(R.id.verify_group_detail_op);
        Wait.until(() -> Host.text(detail, R.id.verify_group_detail_group_code_value).equals(team.strTeamNumber));
        assertEquals("加入团队", op.getText().toString());
        op.performClick();
        // The detail screen closes with a success toast, and mine.strParentTeamNumber now holds
        // the joined team's number.
        Wait.until(detail::isFinishing);
        assertEquals("设置负责人成功", ShadowToast.getTextOfLatestToast());
        assertEquals(team.strTeamNumber, mine.strParentTeamNumber);
    }

    /**
     * Starts the choose screen for the spread and taps the staff button when strButton is "staff",
     * otherwise the boss button; it returns the detail screen that opens.
     */
    private static Activity setParent(Spread spread, String strButton) {
        Intent intent = new Intent(Host.app(), SetParentActivity.class);
        intent.putExtra("spread_id", spread.iSpreadId);
        Activity choose = Host.start(intent);
        choose.findViewById(strButton.equals("staff") ? R.id.btn_staff : R.id.btn_boss).performClick();
        Activity detail = Host.next();
        assertEquals(SetParentDetailActivity.class, detail.getClass());
        return detail;
    }

    @Test
    public void aStaffPicksTheResponsiblePersonByPhoneFromTheContactsAndConfirms() {
        // PhoneBook is registered as the contacts provider; one contact carries the owner's phone
        // and the other an unregistered number.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        PhoneBook.contact(1, "团长本人", owner.strPhone);
        PhoneBook.contact(2, "路人", "13700000009");
        User user = loggedIn("推广员");
        Team mine = Store.addTeam(spread.iSpreadId, user.iUserId);
        Activity detail = setParent(spread, "staff");
        assertEquals("我是推广员", Host.text(detail, R.id.app_title_back_title));

        detail.findViewById(R.id.btn_next).performClick();
        // An empty phone is rejected at once with 不能为空; no wait is needed, so the check runs on
        // the screen itself.
        assertEquals("不能为空", Host.text(detail, R.id.tv_error));

        detail.findViewById(R.id.btn_contact).performClick();
        // The start intent is peeked before Host.next, so returnResult can later hand the chosen
        // contact back under the same request.
        Intent started = shadowOf(Host.app()).peekNextStartedActivity();
        Activity contacts = Host.next();
        assertEquals(ContactChooseActivity.class, contacts.getClass());
        ListView list = (ListView) contacts.findViewById(R.id.lv);
        assertEquals("[[团长本人, " + owner.strPhone + "], [路人, 13700000009]]", Host.rows(list).toString());
        list.performItemClick(Host.row(list, 0), 0, 0);
        // The chosen contact's phone comes back as the result and fills the code field.
        returnResult(detail, started, contacts);
        assertEquals(owner.strPhone, Host.text(detail, R.id.et_code));

        detail.findViewById(R.id.btn_next).performClick();
        Activity confirm = Host.next();
        assertEquals(SetParentConfirmActivity.class, confirm.getClass());
        assertEquals("团长", Host.text(confirm, R.id.verify_friend_detail_nick));
        assertEquals(owner.strPhone, Host.text(confirm, R.id.verify_friend_detail_phone));
        // Confirming sets the owner's team as parent of the user's team and closes both the
        // confirm screen and the detail screen.
        confirm.findViewById(R.id.verify_friend_detail_op).performClick();
        Wait.until(confirm::isFinishing);
        assertTrue(detail.isFinishing());
        assertEquals(team.strTeamNumber, mine.strParentTeamNumber);
    }

    @Test
    public void aStaffIsToldWhatIsWrongWithThePhone() {
        loggedIn("推广员乙");
        Activity detail = setParent(spread, "staff");
        ((EditText) detail.findViewById(R.id.et_code)).setText("13700000010");
        detail.findViewById(R.id.btn_next).performClick();
        // A well-formed phone that belongs to no user is rejected only by the server, so the test
        // waits for the error text.
        Wait.until(() -> Host.text(detail, R.id.tv_error).equals("该手机号未注册"));
    }

    @Test
    public void aMerchantBecomesResponsiblePersonByContractNumber() {
        User merchant = loggedIn("商户甲");
        // iCredit is changed before the second login, so the session the screens use is opened
        // after the change.
        merchant.iCredit = 3;
        Host.login(merchant.strPhone, "secret1");
        Spread seedSpread = Store.spread(3);
        Intent intent = new Intent(Host.app(), SetParentActivity.class);
        intent.putExtra("spread_id", seedSpread.iSpreadId);
        Activity choose = Host.start(intent);
        // For this merchant the btn_auth button is hidden; for the other user at the end of the
        // test it is visible on the same spread.
        assertEquals(View.GONE, choose.findViewById(R.id.btn_auth).getVisibility());
        choose.findViewById(R.id.btn_boss).performClick();
        Activity detail = Host.next();
        // The boss path asks for a contract number instead of a phone, so the contacts button is
        // hidden.
        assertEquals("合同编号", Host.text(detail, R.id.tv_title));
        assertEquals(View.GONE, detail.findViewById(R.id.btn_contact).getVisibility());

        ((EditText) detail.findViewById(R.id.et_code)).setText("HT0000000");
        detail.findViewById(R.id.btn_next).performClick();
        // An unknown contract number leaves the screen open and shows 合同编号不存在.
        Wait.until(() -> Host.text(detail, R.id.tv_error).equals("合同编号不存在"));
        ((EditText) detail.findViewById(R.id.et_code)).setText("HT2024003");
        detail.findViewById(R.id.btn_next).performClick();
        // A known contract number closes both the detail and the choose screens. The contract is
        // bound to the merchant, and the merchant now owns a team in that spread.
        Wait.until(detail::isFinishing);
        assertEquals("恭喜，您已成为负责人", ShadowToast.getTextOfLatestToast());
        assertTrue(choose.isFinishing());
        Contract contract = TeamEndpoints.contract("HT2024003");
        assertEquals(merchant.iUserId, contract.iUserId);
        assertEquals(merchant.iUserId, Store.teamOf(merchant.iUserId, seedSpread.iSpreadId).iUserId);

        loggedIn("推广员丙");
        // The same intent is started again for a newly logged-in user.
        Activity other = Host.start(intent);
        assertEquals(View.VISIBLE, other.findViewById(R.id.btn_auth).getVisibility());
    }
}
