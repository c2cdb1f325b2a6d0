/*
 * Robolectric tests for the old team screen of a spread and the screens opened from it, run
 * against a backend that the tests seed directly through Store. setUp starts StandInServer and
 * creates an owner, a spread and that owner's team. Each test then logs a user in through myTeam,
 * clicks views, and checks both the rows read through Host and the state left in Store. Screens
 * opened by a click are picked up with Host.next. When such a screen finishes, returnResult hands
 * its result back to the caller by hand. Popups are found through shown or ShadowDialog, and
 * ShadowSharePlatform records every share in a static list.
 */
package com.oblevik.yqtui.team;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblevik.yqtui.Host;
import com.oblevik.yqtui.R;
import com.oblevik.yqtui.Wait;
import com.oblevik.yqtui.team.activity.VerifyDetailActivity;
import com.oblevik.yqtui.team.activity.VerifyFriendDetailActivity;
import com.oblevik.yqtui.team.activity.VerifyFriendEditActivity;
import com.oblevik.yqtui.team.activity.VerifyGroupCreateActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.FriendEndpoints;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.system.text.ShortMessage;
import backend.Spread;
import backend.StandInServer;
import backend.Store;
import backend.Team;
import backend.User;

import static com.oblevik.yqtui.Host.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/** My team of a spread (old screen) and what is reached from it: quit, members, invitations. */
@RunWith(RobolectricTestRunner.class)
public class TeamDetailJobsTest {

    /**
     * The team owner; it is the subject of every test here, and myTeam logs it in unless a member
     * is passed.
     */
    private User owner;
    private Spread spread;
    /**
     * The team that member adds people to; its strTeamNumber is also the text that invitations ask
     * people to search for.
     */
    private Team team;

    @Before
    public void setUp() {
        // The server must be running before Store and the screens can work with it; the call is
        // made in every setUp, so it is repeated on each test.
        StandInServer.ensureStarted();
        owner = Store.addUser(Store.newPhone(), "secret1", "团长");
        spread = Store.addSpread("团队推广");
        // Each test gets a fresh user with a new phone and a fresh spread, so data from another
        // test never shows in this team's lists.
        team = Store.addTeam(spread.iSpreadId, owner.iUserId);
    }

    /**
     * Creates a user with the test password and adds them to this team with the value 2; the tests
     * read the meaning of 2 only through the rows that later appear.
     */
    private User member(String strNick) {
        User user = Store.addUser(Store.newPhone(), "secret1", strNick);
        Store.addMember(team.strTeamNumber, user.iUserId, 2);
        return user;
    }

    /** The host starts the team screen of the spread for the logged-in user. */
    private Activity myTeam(User user) {
        // Logs in before the screen starts, so the screen loads the team as seen by this user.
        Host.login(user.strPhone, "secret1");
        Intent intent = new Intent(Host.app(), VerifyDetailActivity.class);
        intent.putExtra("spread_id", spread.iSpreadId);
        // The screen needs both extras: spread_id picks the spread, and bycode is always 1 in
        // these tests.
        intent.putExtra("bycode", 1);
        Activity activity = Host.start(intent);
        ListView list = (ListView) activity.findViewById(R.id.verify_group_data_content);
        // The rows arrive from the server after start, so the helper waits for the first row;
        // callers may then read the list at once.
        Wait.until(() -> Host.rows(list).size() > 0);
        return activity;
    }

    /** The member screen reached from the team screen's "团队管理". */
    private Activity members(Activity myTeam, int iRows) {
        // The team-management button opens the member screen; Host.next returns that newly started
        // activity.
        myTeam.findViewById(R.id.verify_detail_create_group).performClick();
        Activity members = Host.next();
        assertEquals(VerifyGroupCreateActivity.class, members.getClass());
        ListView list = (ListView) members.findViewById(R.id.verify_group_create_friends);
        // The exact row count is awaited, not just a first row, so a partly loaded list cannot
        // pass as complete.
        Wait.until(() -> Host.rows(list).size() == iRows);
        return members;
    }

    /** The shown view with this id in the newest window that has one (popups and dialogs too). */
    private static View shown(int iId) {
        // Every window root is scanned, so popup menus and dialogs are searched as well as
        // activity windows.
        List<View> lRoots = WindowManagerGlobal.getInstance().getWindowViews();
        // Walks from the last root back to the first, so the newest window wins when an older
        // window also holds this id.
        for (int i = lRoots.size() - 1; i >= 0; i--) {
            View view = lRoots.get(i).findViewById(iId);
            // A match must be on screen; a view with the id that sits in a hidden or dismissed
            // window is skipped.
            if (view != null && view.isShown()) {
                return view;
            }
        }
        throw new AssertionError("no window shows the view");
    }

    /** Hands the caller the result the finished screen set, as Android does when it closes. */
    private static void returnResult(Activity caller, Intent started, Activity finished) {
        // The finished screen must have called finish, otherwise its result code and intent would
        // not yet be final.
        assertTrue(finished.isFinishing());
        // Passes the exact intent that started the screen, so the caller's onActivityResult can
        // match it to its request.
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    @Test
    public void myTeamShowsTheTeamAndItsMembers() {
        User worker = member("组员甲");
        // The record's user, team number and verify time are filled in so that it counts for the
        // worker. With that one record, the worker's row reads 1 and 1, while the owner's own row
        // stays at 0 and 0.
        Store.addRecord(spread.iSpreadId, "810001", "顾客", 5).iUserId = worker.iUserId;
        Store.record(spread.iSpreadId, "810001").strTeamNumber = team.strTeamNumber;
        Store.record(spread.iSpreadId, "810001").lVerifyTime = Store.now();
        Activity activity = myTeam(owner);
        assertEquals("我的团队", Host.text(activity, R.id.app_title_back_title));
        List<List<String>> lRows = Host.rows((ListView) activity.findViewById(R.id.verify_group_data_content));
        assertEquals("[子账号, 我, 0, 0]", lRows.get(0).toString());
        assertEquals("[组员甲, 1, 1]", lRows.get(1).toString());
        assertEquals(2, lRows.size());
    }

    @Test
    public void aMemberQuitsTheTeamButTheOwnerOfATopTeamCannot() {
        // The worker quits first; only after that does the owner try, on a fresh screen.
        User worker = member("组员乙");
        Activity activity = myTeam(worker);
        activity.findViewById(R.id.app_title_myteam_more).performClick();
        shown(R.id.verify_detail_menu_quit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.custom_verify_quit_btn).performClick();
        // Once the quit succeeds the screen closes, and the membership is gone from Store.
        Wait.until(activity::isFinishing);
        assertNull(Store.member(worker.iUserId, spread.iSpreadId));

        Activity own = myTeam(owner);
        own.findViewById(R.id.app_title_myteam_more).performClick();
        shown(R.id.verify_detail_menu_quit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_verify_quit_btn).performClick();
        // The owner's quit is refused with this toast, so the screen stays open and the team still
        // exists.
        Wait.until(() -> "团队负责人不能退出团队".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(own.isFinishing());
        assertNotNull(Store.teamOf(owner.iUserId, spread.iSpreadId));
    }

    @Test
    public void membersAreListedCalledAndOpenedAndARemovedOneLeavesTheList() {
        User first = member("组员丙");
        User second = member("组员丁");
        // Only the second member becomes a friend of the owner; later that friendship is deleted
        // from the person screen.
        FriendEndpoints.befriend(owner, second, "丁", "团长");
        Activity screen = members(myTeam(owner), 2);
        ListView list = (ListView) screen.findViewById(R.id.verify_group_create_friends);
        assertEquals("[组员丙]", Host.rows(list).get(0).toString());
        assertEquals("需要审核", Host.text(screen, R.id.verify_group_create_auth_result));
        // the review row opens the choice; 不需要审核 turns the team's approval off
        screen.findViewById(R.id.verify_group_create_auth).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("tapping the review row shows no choice", dialog);
        ListView options = (ListView) dialog.findViewById(R.id.my_detail_info_set_detail);
        // Position 1 of the choice list is the no-review option; picking it sets the team's iCheck
        // to 2, updates the label and closes the dialog.
        options.performItemClick(Host.row(options, 1), 1, 1);
        Wait.until(() -> team.iCheck == 2);
        assertEquals("不需要审核", Host.text(screen, R.id.verify_group_create_auth_result));
        assertFalse(dialog.isShowing());

        // The op button on a member row dials that member: an ACTION_DIAL intent with a tel: URI
        // of their phone.
        Host.row(list, 0).findViewById(R.id.verify_group_create_list_item_op).performClick();
        Intent dial = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + first.strPhone, dial.getDataString());

        list.performItemClick(Host.row(list, 1), 1, 1);
        // Peek leaves the intent queued, so Host.next can still open the screen; the same intent
        // is kept for returnResult later.
        Intent started = shadowOf(Host.app()).peekNextStartedActivity();
        Activity person = Host.next();
        assertEquals(VerifyFriendDetailActivity.class, person.getClass());
        Wait.until(() -> Host.text(person, R.id.verify_friend_detail_phone).equals(second.strPhone));
        assertEquals("组员丁", Host.text(person, R.id.verify_friend_detail_nick));
        person.findViewById(R.id.app_title_right).performClick();
        // On the person screen the menu item with this id removes the friend, and the screen
        // closes.
        shown(R.id.verify_detail_menu_quit).performClick();
        Wait.until(person::isFinishing);
        assertFalse(Store.areFriends(owner.iUserId, second.iUserId));

        // After the result is handed back, the member screen reloads and the removed member is
        // gone; one row is left.
        returnResult(screen, started, person);
        assertEquals(1, Host.rows(list).size());
        assertEquals("[组员丙]", Host.rows(list).get(0).toString());
    }

    @Test
    public void theOwnerRemovesTickedMembers() {
        User first = member("组员戊");
        User second = member("组员己");
        Activity screen = members(myTeam(owner), 2);
        // On the member screen the share-icon button opens a menu whose item reuses the quit id
        // but reads 删除成员.
        screen.findViewById(R.id.app_title_share).performClick();
        TextView menu = (TextView) shown(R.id.verify_detail_menu_quit);
        assertEquals("删除成员", menu.getText().toString());
        menu.performClick();
        Intent started = shadowOf(Host.app()).peekNextStartedActivity();
        Activity edit = Host.next();
        assertEquals(VerifyFriendEditActivity.class, edit.getClass());
        ListView list = (ListView) edit.findViewById(R.id.verify_friend_edit_content);
        assertEquals("[[组员戊], [组员己]]", Host.rows(list).toString());

        // Only the first member is ticked, so the delete removes that one member and keeps the
        // other.
        Host.row(list, 0).findViewById(R.id.verify_friend_edit_type_del_select).performClick();
        edit.findViewById(R.id.verify_friend_edit_delete).performClick();
        Wait.until(edit::isFinishing);
        assertNull(Store.member(first.iUserId, spread.iSpreadId));
        assertNotNull(Store.member(second.iUserId, spread.iSpreadId));

        // The result from the edit screen makes the member screen reload; only 组员己 is left in the
        // list.
        returnResult(screen, started, edit);
        ListView members = (ListView) screen.findViewById(R.id.verify_group_create_friends);
        assertEquals("[[组员己]]", Host.rows(members).toString());
    }

    @Test
    public void theOwnerInvitesTickedFriendsAndNothingIsSentWithoutOne() {
        member("组员庚");
        User friend = Store.addUser(Store.newPhone(), "secret1", "好友辛");
        FriendEndpoints.befriend(owner, friend, "辛", "团长");
        // One member already exists and the friend is not a member, so the member list holds a
        // single row.
        Activity screen = members(myTeam(owner), 1);
        screen.findViewById(R.id.verify_group_create_content).performClick();
        Activity edit = Host.next();
        assertEquals("邀请成员", Host.text(edit, R.id.app_title_back_title));
        ListView list = (ListView) edit.findViewById(R.id.verify_friend_edit_content);
        Wait.until(() -> Host.rows(list).size() == 1);
        assertTrue(Host.rows(list).toString(), Host.rows(list).get(0).contains("辛"));

        // The send button is tapped with nothing ticked. idle() runs the pending work, and the
        // screen must stay open with no membership made.
        edit.findViewById(R.id.verify_friend_edit_delete).performClick();
        idle();
        assertFalse(edit.isFinishing());
        assertNull(Store.member(friend.iUserId, spread.iSpreadId));

        // After the friend is ticked, the send button invites them: the friend gets a membership
        // with iStatus 2 in this same team.
        Host.row(list, 0).findViewById(R.id.verify_friend_edit_type_del_select).performClick();
        edit.findViewById(R.id.verify_friend_edit_delete).performClick();
        Wait.until(edit::isFinishing);
        assertEquals(2, Store.member(friend.iUserId, spread.iSpreadId).iStatus);
        assertEquals(team, Store.teamOf(friend.iUserId, spread.iSpreadId));
    }

    /**
     * Watches the ShareSDK stand-in: each share that the app hands a platform is noted (platform
     * and what is shared), then the stand-in's own share runs.
     */
    @Implements(Platform.class)
    public static class ShadowSharePlatform {
        /**
         * The list is static and outlives each test, so the test that reads it clears it first.
         */
        static final List<String> lShares = new ArrayList<>();

        /**
         * Robolectric injects the real Platform instance here, so each note can carry the
         * platform's class name.
         */
        @RealObject
        private Platform platform;

        @Implementation
        protected void share(Platform.ShareParams sp) {
            // Only SMS shares carry an address. Other platforms record an empty middle field,
            // which is why the WeChat entry reads "Wechat||" followed by the text.
            String strAddress = sp instanceof ShortMessage.ShareParams ? ((ShortMessage.ShareParams) sp).address : "";
            lShares.add(platform.getClass().getSimpleName() + "|" + strAddress + "|" + sp.text);
            // The @Direct reflector calls the real share method and skips this shadow; calling
            // platform.share here would recurse back into this shadow.
            reflector(PlatformReflector.class, platform).share(sp);
        }
    }

    @ForType(Platform.class)
    interface PlatformReflector {
        @Direct
        void share(Platform.ShareParams sp);
    }

    /**
     * cn.sharesdk must be instrumented; otherwise Robolectric would not route Platform.share
     * through the shadow.
     */
    @Test
    @Config(shadows = ShadowSharePlatform.class, instrumentedPackages = "cn.sharesdk")
    public void invitationsGoByWeChatQQAndSmsToPhoneBookContacts() {
        // PhoneBook is registered as the provider for the contacts authority, so the phone-book
        // screen reads the two contacts added next.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        PhoneBook.contact(1, "邻居张", "13700000001");
        // This number is stored with dashes, and the SMS that is sent goes to 13700000002 with no
        // dashes.
        PhoneBook.contact(2, "同事李", "137-0000-0002");
        ShadowSharePlatform.lShares.clear();
        Activity myTeam = myTeam(owner);
        myTeam.findViewById(R.id.app_title_myteam_add).performClick();
        Activity invite = Host.next();
        GridView grid = (GridView) invite.findViewById(R.id.verify_invite_friends_gv);
        // The grid has three entries. Position 0 opens the phone book, and positions 1 and 2 share
        // to WeChat and to QQ.
        assertEquals(3, grid.getAdapter().getCount());
        // The text of the WeChat and QQ shares ends with a space. The SMS text checked below has
        // no trailing space.
        String strText = "我正在推广团队推广。快来下载易企推，搜索团队编号" + team.strTeamNumber + "，加入团队一起赚钱吧。 ";
        // The item views come straight from the adapter, because a grid that has not been laid out
        // has no child views to click.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        // The first two notes are the WeChat and QQ shares, in click order, each with no address.
        assertEquals(Arrays.asList("Wechat||" + strText, "QQ||" + strText), ShadowSharePlatform.lShares);

        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Activity phoneBook = Host.next();
        assertEquals("通讯录邀请", Host.text(phoneBook, R.id.app_title_back_title));
        ListView list = (ListView) phoneBook.findViewById(R.id.verify_friend_edit_content);
        Wait.until(() -> Host.rows(list).size() == 2);
        assertEquals("[邻居张, 13700000001, 邀请]", Host.rows(list).get(0).toString());
        // The SMS button on the second contact's row sends a third share; it is read at index 2 of
        // the list.
        Host.row(list, 1).findViewById(R.id.verify_friend_edit_type_invite_sms_btn).performClick();
        assertEquals("ShortMessage|13700000002|我正在推广团队推广。快来下载易企推，搜索团队编号" + team.strTeamNumber
                + "，加入团队一起赚钱吧。", ShadowSharePlatform.lShares.get(2));
    }
}
