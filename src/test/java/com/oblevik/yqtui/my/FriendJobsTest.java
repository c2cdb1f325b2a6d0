/*
 * Drives the friend screens under Robolectric against the backend package's Store and
 * FriendEndpoints, which each test seeds before it starts an activity through Host. The tests read
 * list rows with Host.rows, tap rows or buttons inside them, and check each dial action as the
 * next started intent. The detail screen is started for a result, and its intent is kept in
 * detailRequest so a test can hand the detail's result back to the list. Tests that set
 * StandInServer.bSilent reset it in a finally block so later tests get answers again.
 */
package com.oblevik.yqtui.my;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblevik.yqtui.Host;
import com.oblevik.yqtui.R;
import com.oblevik.yqtui.Wait;
import com.oblevik.yqtui.my.activity.MyFriendListActivity;
import com.oblevik.yqtui.my.activity.MyFriendRequestActivity;
import com.oblevik.yqtui.team.activity.VerifyFriendDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import backend.FriendEndpoints;
import backend.StandInServer;
import backend.Store;
import backend.User;

import static com.oblevik.yqtui.Host.loggedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My friends (A–Z, dial), friend requests (pass, clear), a person's detail, deleting a friend. */
@RunWith(RobolectricTestRunner.class)
public class FriendJobsTest {

    @Before
    public void setUp() {
        // Runs before every test, so the backend can be reached whichever test runs first.
        StandInServer.ensureStarted();
    }

    private static User newUser(String strNick) {
        // Every user gets the same password, "secret1"; only the phone number from Store.newPhone
        // and the nick differ.
        return Store.addUser(Store.newPhone(), "secret1", strNick);
    }

    private static ListView list(Activity activity, int iId) {
        return (ListView) activity.findViewById(iId);
    }

    /** Taps the list's row at index i (header rows not counted), as a finger on the row would. */
    private static void tapRow(ListView list, int i) {
        // Adapter positions include header rows, so row index 0 becomes getHeaderViewsCount().
        // With one header, i = 2 taps adapter position 3.
        int iPosition = list.getHeaderViewsCount() + i;
        // The row view is built fresh from the adapter instead of being taken from the laid-out
        // children, so the row does not need to be on screen. The position is also passed as the
        // row id.
        list.performItemClick(list.getAdapter().getView(iPosition, null, list), iPosition, iPosition);
    }

    private static View rowView(ListView list, int i) {
        // Builds the row off-screen in the same way tapRow does, so a button inside it can be
        // clicked and its listener runs as it would on a shown row.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    private static String shownText(Activity activity, int iId) {
        TextView tv = (TextView) activity.findViewById(iId);
        return tv.getText().toString();
    }

    /** The intent that opened the last detail screen. */
    private Intent detailRequest;

    private Activity openDetailOfRow(Activity from, ListView list, int i) {
        tapRow(list, i);
        // Peeking leaves the intent queued. Reading it as a for-result start shows the list
        // expects an answer back, and the intent is stored for the later receiveResult.
        detailRequest = shadowOf(from).peekNextStartedActivityForResult().intent;
        assertEquals(VerifyFriendDetailActivity.class.getName(), detailRequest.getComponent().getClassName());
        Activity detail = Host.next();
        // The detail turns its content view visible only after the person has loaded, so reading
        // fields before this point would see empty views.
        Wait.until(() -> detail.findViewById(R.id.verify_friend_detail_content).getVisibility() == View.VISIBLE);
        return detail;
    }

    @Test
    public void myFriendsAreListedFromAToZAndDialled() {
        User user = loggedIn("通讯录用户");
        User zhang = newUser("张伟");
        User li = newUser("李娜");
        User wang = newUser("王强");
        FriendEndpoints.befriend(user, zhang, "", "");
        FriendEndpoints.befriend(user, li, "", "");
        // The third argument is a remark. 王强 is listed and sorted under it (阿强, under A), ahead of
        // 李娜 (L) and 张伟 (Z).
        FriendEndpoints.befriend(user, wang, "阿强", "");

        Activity friends = Host.start(new Intent(Host.app(), MyFriendListActivity.class));
        ListView list = list(friends, R.id.my_friend_list_content);
        // Rows arrive after the list loads, so the test polls until all three are present before
        // reading them.
        Wait.until(() -> Host.rows(list).size() == 3);
        assertEquals("通讯录", shownText(friends, R.id.app_title_back_title));
        assertEquals(Arrays.asList(Arrays.asList("A", "阿强"), Arrays.asList("L", "李娜"), Arrays.asList("Z", "张伟")),
                Host.rows(list));
        assertEquals(View.VISIBLE, friends.findViewById(R.id.sidebar).getVisibility());

        // Index 2 is 张伟, the last of the three sorted rows. His row button starts a dial intent
        // carrying his phone number.
        rowView(list, 2).findViewById(R.id.verify_group_create_list_item_op).performClick();
        Intent dial = shadowOf(friends).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + zhang.strPhone, dial.getDataString());
    }

    @Test
    public void aFriendsDetailShowsThePersonAndDialsAndMoreDeletesTheFriend() {
        User user = loggedIn("删除好友用户");
        User li = newUser("李娜");
        // iSex 2 is expected to show as 女 on the detail screen, and 1 is set for the other user.
        li.iSex = 2;
        User zhang = newUser("张伟");
        zhang.iSex = 1;
        FriendEndpoints.befriend(user, li, "娜娜", "");
        FriendEndpoints.befriend(user, zhang, "", "");

        Activity friends = Host.start(new Intent(Host.app(), MyFriendListActivity.class));
        ListView list = list(friends, R.id.my_friend_list_content);
        Wait.until(() -> Host.rows(list).size() == 2);
        // 娜娜 sorts under N, 张伟 under Z.
        Activity detail = openDetailOfRow(friends, list, 0);
        assertEquals("个人详情", shownText(detail, R.id.app_title_back_title));
        assertEquals("李娜", shownText(detail, R.id.verify_friend_detail_nick));
        assertEquals("女", shownText(detail, R.id.verify_friend_detail_sex));
        assertEquals("娜娜", shownText(detail, R.id.verify_friend_detail_mark_name));
        // A remark was set, so the remark field holds 娜娜 and its row is visible.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.verify_friend_detail_lmarkname).getVisibility());
        assertEquals(li.strPhone, shownText(detail, R.id.verify_friend_detail_phone));
        detail.findViewById(R.id.verify_friend_detail_op).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + li.strPhone, dial.getDataString());

        // The title's right button opens a PopupWindow menu, and its quit item deletes the friend.
        detail.findViewById(R.id.app_title_right).performClick();
        PopupWindow menu = shadowOf(Host.app()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.verify_detail_menu_quit).performClick();
        Wait.until(detail::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // The deletion is checked in both directions of the friendship in Store.
        assertFalse(Store.areFriends(user.iUserId, li.iUserId));
        assertFalse(Store.areFriends(li.iUserId, user.iUserId));

        // The list learns of the deletion only when the detail's result is delivered with the
        // stored request; after that it holds only 张伟.
        shadowOf(friends).receiveResult(detailRequest, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        assertEquals(Arrays.asList(Arrays.asList("Z", "张伟")), Host.rows(list));
    }

    @Test
    public void friendRequestsArePassedOpenedAndCleared() {
        User user = loggedIn("请求用户");
        User zhao = newUser("赵六");
        User qian = newUser("钱七");
        FriendEndpoints.ask(zhao, user, "我是赵六");
        FriendEndpoints.ask(qian, user, "我是钱七");

        Activity requests = Host.start(new Intent(Host.app(), MyFriendRequestActivity.class));
        ListView list = list(requests, R.id.verify_group_request_list);
        Wait.until(() -> Host.rows(list).size() == 2);
        assertEquals("好友请求", shownText(requests, R.id.app_title_back_title));
        int iZhao = Host.rows(list).indexOf(Arrays.asList("赵六", "我是赵六", "通过"));
        int iQian = Host.rows(list).indexOf(Arrays.asList("钱七", "我是钱七", "通过"));
        // Both rows must be found. With two rows their indexes are 0 and 1 in some order, so they
        // sum to 1; a missing row gives -1 and the assertion fails.
        assertEquals(1, iZhao + iQian);

        rowView(list, iZhao).findViewById(R.id.my_friend_request_list_item_op).performClick();
        // The reply to the pass arrives asynchronously, so the test polls until the row's button
        // text becomes 已通过.
        Wait.until(() -> Host.rows(list).get(iZhao).contains("已通过"));
        assertTrue(Store.areFriends(user.iUserId, zhao.iUserId));
        assertTrue(Store.areFriends(zhao.iUserId, user.iUserId));

        // no answer from the server: the user is told and the request can still be passed
        StandInServer.bSilent = true;
        try {
            rowView(list, iQian).findViewById(R.id.my_friend_request_list_item_op).performClick();
            Wait.until(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // bSilent is static, so it is reset in finally even if the wait times out; otherwise
            // every later test would get no answers.
            StandInServer.bSilent = false;
        }
        // After the unanswered pass, qian's button still reads 通过, so the request can be passed
        // again.
        assertEquals("通过", Host.rows(list).get(iQian).get(2));

        Activity detail = openDetailOfRow(requests, list, iQian);
        assertEquals("钱七", shownText(detail, R.id.verify_friend_detail_nick));
        assertEquals(qian.strPhone, shownText(detail, R.id.verify_friend_detail_phone));
        // Not a friend yet: deleting is refused.
        detail.findViewById(R.id.app_title_right).performClick();
        shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.verify_detail_menu_quit).performClick();
        Wait.until(() -> "对方不是您的好友".equals(ShadowToast.getTextOfLatestToast()));
        // The refused deletion leaves the detail open.
        assertFalse(detail.isFinishing());

        TextView tvClear = (TextView) requests.findViewById(R.id.app_title_right);
        assertEquals("清空", tvClear.getText().toString());
        tvClear.performClick();
        // Clearing empties the list and then hides the clear button.
        Wait.until(() -> tvClear.getVisibility() == View.GONE);
        assertEquals(0, Host.rows(list).size());
        assertEquals(0, FriendEndpoints.pendingApplies(user.iUserId).size());
        // Clearing drops the request without passing it, so qian stays a non-friend.
        assertFalse(Store.areFriends(user.iUserId, qian.iUserId));
    }

    @Test
    public void withNobodyTheListsSayTheyAreEmpty() {
        loggedIn("孤单用户");
        Activity friends = Host.start(new Intent(Host.app(), MyFriendListActivity.class));
        // With no friends, the load view shows 暂无好友 instead of rows.
        Wait.until(() -> Host.texts(friends.findViewById(R.id.my_friend_list_load)).contains("暂无好友"));

        Activity requests = Host.start(new Intent(Host.app(), MyFriendRequestActivity.class));
        // With no requests, the clear button is hidden and the list stays empty.
        Wait.until(() -> requests.findViewById(R.id.app_title_right).getVisibility() == View.GONE);
        assertEquals(0, Host.rows(list(requests, R.id.verify_group_request_list)).size());
    }
}
