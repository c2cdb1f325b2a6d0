/*
 * Robolectric tests for push handling and the two message screens. An Events subscriber on the
 * default EventBus records every event a push makes the app post, plus any
 * SubscriberExceptionEvent, so a test can check which event each push type produced and that no
 * handler threw. A push is simulated by broadcasting the push service's message action with a JSON
 * custom_content and then idling the main looper. The tests then read the title-bar badge, the
 * local message store through the DAO session, and the rows of MyMessageDateActivity. Further
 * tests cover registration counts taken from log lines, the notification-tap proxy screen, each
 * stored message's link, clearing, and paging of server messages in MyMessageActivity.
 */
package com.oblevik.yqtui.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.oblevik.yqtui.Host;
import com.oblevik.yqtui.MainActivity;
import com.oblevik.yqtui.R;
import com.oblevik.yqtui.SplashActivity;
import com.oblevik.yqtui.Wait;
import com.oblevik.yqtui.XgProxyActivity;
import com.oblevik.yqtui.auth.activity.LoginActivity;
import com.oblevik.yqtui.global.bean.UserInfoDataStruct;
import com.oblevik.yqtui.global.event.AuthSucceed;
import com.oblevik.yqtui.global.event.DataUpdatePushEvent;
import com.oblevik.yqtui.global.event.SpreadVerifyPassPushEvent;
import com.oblevik.yqtui.my.activity.MyAuthActivity;
import com.oblevik.yqtui.my.activity.MyMessageActivity;
import com.oblevik.yqtui.my.activity.MyMessageDateActivity;
import com.oblevik.yqtui.my.event.DelKidEvent;
import com.oblevik.yqtui.my.event.IncomeExpensesEvent;
import com.oblevik.yqtui.my.event.RelieveKidEvent;
import com.oblevik.yqtui.spread.activity.SpreadActivity;
import com.oblevik.yqtui.spread.activity.SpreadShanghuRequestActivity;
import com.oblevik.yqtui.team.activity.VerifyGroupDataMyActivity;
import com.oblevik.yqtui.utils.BasicCache;
import com.oblevik.yqtui.yqtuiApplication;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.MyEndpoints;
import backend.StandInServer;
import backend.Store;
import backend.User;
import de.greenrobot.event.EventBus;
import de.greenrobot.event.SubscriberExceptionEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push registration, pushes, the notification tap, the stored messages and the server messages. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

    /** Keeps the events a push posts, as the app's screens receive them. */
    public static class Events {
        /**
         * Events are kept in posting order, and last() reads the newest one.
         */
        final List<Object> lEvents = new ArrayList<>();
        final List<Throwable> lFailures = new ArrayList<>();

        /**
         * This EventBus delivers by method name onEvent and by parameter type, so every event type
         * needs its own overload. Events of any other type are not recorded.
         */
        public void onEvent(SpreadVerifyPassPushEvent event) {
            lEvents.add(event);
        }

        public void onEvent(DataUpdatePushEvent event) {
            lEvents.add(event);
        }

        public void onEvent(IncomeExpensesEvent event) {
            lEvents.add(event);
        }

        public void onEvent(AuthSucceed event) {
            lEvents.add(event);
        }

        public void onEvent(DelKidEvent event) {
            lEvents.add(event);
        }

        public void onEvent(RelieveKidEvent event) {
            lEvents.add(event);
        }

        /** A screen's handler failed on an event (EventBus logs it and goes on). */
        public void onEvent(SubscriberExceptionEvent event) {
            lFailures.add(event.throwable);
        }

        Object last() {
            // Returns null while nothing has been recorded, so a cast of its result then yields
            // null.
            return lEvents.isEmpty() ? null : lEvents.get(lEvents.size() - 1);
        }
    }

    /**
     * JUnit makes a new test instance per test, so each test starts with empty lists.
     */
    private final Events events = new Events();

    @Before
    public void setUp() {
        StandInServer.ensureStarted();
        // The default bus is one instance for the whole process. Unregistering in tearDown stops
        // this instance from collecting events from later tests.
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
    }

    /** A new user, logged in, on the main screen's team tab (where the message icon is). */
    private static Activity mainOfNewUser(User user) {
        // Logs in before launching, so the main screen opens for this user; the tab clicked next
        // carries the message icon and badge.
        Host.login(user.strPhone, "secret1");
        Activity main = Host.settle(Host.launch());
        assertEquals(MainActivity.class, main.getClass());
        main.findViewById(R.id.main_title_spread).performClick();
        return main;
    }

    private static User newUser(String strNick) {
        return Store.addUser(Store.newPhone(), "secret1", strNick);
    }

    /** The push service shows a notification: its broadcast with the custom content. */
    private static void push(String strCustomContent) {
        // The push service's message action, carrying a notification type and the custom content
        // as a JSON string.
        Intent intent = new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE");
        intent.putExtra("type", "notification");
        intent.putExtra("custom_content", strCustomContent);
        Host.app().sendBroadcast(intent);
        // Idling runs the receiver and everything it posts to the main thread, so assertions made
        // right after a push see its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds {"custom_content":{"type":…,"phone_number":…,"info":…}} and adds the extras as key,
     * value pairs. For example, ("spread_id", 1) adds spread_id 1; an odd trailing element is
     * skipped by the i + 1 < length test.
     */
    private static void push(int iType, User user, String strInfo, Object... extra) {
        try {
            JSONObject custom = new JSONObject();
            custom.put("type", iType);
            custom.put("phone_number", user.strPhone);
            custom.put("info", strInfo);
            for (int i = 0; i + 1 < extra.length; i += 2) {
                custom.put((String) extra[i], extra[i + 1]);
            }
            push(new JSONObject().put("custom_content", custom).toString());
        } catch (JSONException e) {
            // Rethrown unchecked, so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    private static String badge(Activity main) {
        TextView tvBadge = (TextView) main.findViewById(R.id.app_title_message_unread);
        // A hidden badge reads as the empty string, whatever text it still holds.
        return tvBadge.getVisibility() == View.VISIBLE ? tvBadge.getText().toString() : "";
    }

    /** Opens the stored messages and waits until they are listed. */
    private static Activity openMessages() {
        Activity messages = Host.start(new Intent(Host.app(), MyMessageDateActivity.class));
        ListView list = (ListView) messages.findViewById(R.id.my_message_activity_content);
        // The adapter is set only once the stored messages have loaded, so its presence marks the
        // end of loading.
        Wait.until(() -> list.getAdapter() != null);
        return messages;
    }

    private static List<List<String>> messageRows(Activity messages) {
        ListView list = (ListView) messages.findViewById(R.id.my_message_activity_content);
        // The screen hides the list when there is nothing to show, so a hidden list counts as no
        // rows.
        return list.getVisibility() == View.VISIBLE ? Host.rows(list) : new ArrayList<List<String>>();
    }

    /** Taps the link at the end of the stored message that starts with strInfo. */
    private static void tapLink(Activity messages, String strInfo) {
        ListView list = (ListView) messages.findViewById(R.id.my_message_activity_content);
        // Walks only the data rows, skipping header and footer views.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            TextView tvContent = (TextView) list.getAdapter().getView(i, null, list)
                    .findViewById(R.id.my_message_activity_list_item_content);
            if (tvContent.getText().toString().startsWith(strInfo)) {
                Spanned text = (Spanned) tvContent.getText();
                // The first ClickableSpan in the text is the message's link, and it is invoked
                // directly. A message with no link fails here with an exception.
                text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(tvContent);
                return;
            }
        }
        throw new AssertionError("no message " + strInfo);
    }

    private static int registrations() {
        int iCount = 0;
        // Each successful push registration writes one log line under the tag yqtui starting with
        // this prefix. Counting those lines counts the registrations.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("yqtui")) {
            if (item.msg.startsWith("信鸽注册成功 本设备Token为：")) {
                iCount++;
            }
        }
        return iCount;
    }

    @Test
    public void mainRegistersForPushAtStartAndAgainAfterALogIn() {
        // Starts logged out, with no cached password, so the My tab leads to LoginActivity.
        UserInfoDataStruct.getInstance().logout();
        BasicCache.getInstance(Host.app()).WriteSharedPreferences("CACHE_USER_PASSWORD", "");
        User user = newUser("推送用户");

        Activity main = Host.settle(Host.launch());
        assertEquals(MainActivity.class, main.getClass());
        // Launching the main screen registers exactly once.
        assertEquals(1, registrations());

        main.findViewById(R.id.main_title_my_content).performClick();
        Wait.until(() -> main.findViewById(R.id.btn_my_info_shanghu) != null);
        main.findViewById(R.id.btn_my_info_shanghu).performClick();
        Activity login = Host.next();
        assertEquals(LoginActivity.class, login.getClass());
        ((EditText) login.findViewById(R.id.auth_login_mobile)).setText(user.strPhone);
        ((EditText) login.findViewById(R.id.auth_login_password)).setText("secret1");
        login.findViewById(R.id.auth_login_btn).performClick();
        // The login registers again. The main screen shown after it adds at least one more, hence
        // at least three in all.
        Wait.until(() -> registrations() >= 2);
        assertEquals(MainActivity.class, Host.next().getClass());
        assertTrue(registrations() >= 3);
    }

    @Test
    public void aPushCountsOnTheBadgeIsStoredAndListedNewestFirst() throws InterruptedException {
        User user = newUser("消息用户");
        Activity main = mainOfNewUser(user);
        assertEquals("", badge(main));

        // A type 7 push raises the badge from empty to 1 right away.
        push(7, user, "系统维护通知");
        assertEquals("1", badge(main));
        // The next one comes later.
        Wait.until(() -> ((yqtuiApplication) Host.app()).getDaoSession().getMyMessageDao().count() == 1);
        // The pause gives the second message a later stored time than the first, so newest-first
        // ordering is decided.
        Thread.sleep(5);
        push(5, user, "您的推广申请已通过。", "spread_id", 1);
        assertEquals("2", badge(main));

        // The message icon opens MyMessageDateActivity with the stored messages.
        main.findViewById(R.id.app_title_team_contact).performClick();
        Activity messages = Host.next();
        assertEquals(MyMessageDateActivity.class, messages.getClass());
        ListView list = (ListView) messages.findViewById(R.id.my_message_activity_content);
        Wait.until(() -> list.getAdapter() != null);
        List<List<String>> lRows = messageRows(messages);
        assertEquals(2, lRows.size());
        assertEquals("系统通知", lRows.get(0).get(0));
        // Column 0 is the title and column 2 the content. The type 5 message is listed first and
        // ends with the link text, while the type 7 one has no link.
        assertEquals("您的推广申请已通过。点击查看>>", lRows.get(0).get(2));
        assertEquals("系统维护通知", lRows.get(1).get(2));
        // Reading them clears the count.
        assertEquals("", badge(main));
    }

    @Test
    public void eachPushTypeUpdatesWhatItNamesEvenBeforeTheMyTabWasOpened() throws InterruptedException {
        User user = newUser("类型用户");
        Activity main = mainOfNewUser(user);

        // Type 3 sets credit type 1, credit state 3 and account type 0, and posts AuthSucceed with
        // credit type 1.
        push(3, user, "认证已通过。");
        assertEquals(1, UserInfoDataStruct.getInstance().getiUserCreditType());
        assertEquals(3, UserInfoDataStruct.getInstance().getUserCreditState());
        assertEquals(0, yqtuiApplication.getAccountType());
        assertEquals(1, ((AuthSucceed) events.last()).getiCreditType());
        // Type 4 sets credit type 0, credit state 2 and account type −1, and posts AuthSucceed
        // with credit type 0.
        push(4, user, "认证未通过。");
        assertEquals(0, UserInfoDataStruct.getInstance().getiUserCreditType());
        assertEquals(2, UserInfoDataStruct.getInstance().getUserCreditState());
        assertEquals(-1, yqtuiApplication.getAccountType());
        assertEquals(0, ((AuthSucceed) events.last()).getiCreditType());
        // Types 10 and 11 post SpreadVerifyPassPushEvent with the push's spread_id, passed for 10
        // and not passed for 11. Type 9 posts DataUpdatePushEvent.
        push(10, user, "推广已通过。", "spread_id", 2);
        assertEquals(2, ((SpreadVerifyPassPushEvent) events.last()).getiSpreadId());
        assertTrue(((SpreadVerifyPassPushEvent) events.last()).bPass);
        push(11, user, "推广未通过。", "spread_id", 3);
        assertEquals(3, ((SpreadVerifyPassPushEvent) events.last()).getiSpreadId());
        assertFalse(((SpreadVerifyPassPushEvent) events.last()).bPass);
        push(9, user, "数据已更新。", "spread_id", 1);
        assertEquals(1, ((DataUpdatePushEvent) events.last()).getiSpreadId());
        // Type 14 posts IncomeExpensesEvent of type 2 carrying the money as a double, 5.5 here.
        push(14, user, "到账5元。", "money", 5.5);
        assertEquals(2, ((IncomeExpensesEvent) events.last()).getType());
        assertEquals(5.5, ((IncomeExpensesEvent) events.last()).getMoney(), 0.001);
        push(16, user, "您已被主账号删除。");
        assertTrue(events.last() instanceof DelKidEvent);
        push(17, user, "已解除绑定。");
        assertTrue(events.last() instanceof RelieveKidEvent);
        // Types 16, 17 and 18 post DelKidEvent, RelieveKidEvent and RelieveKidEvent respectively.
        push(18, user, "已解除绑定。");
        assertTrue(events.last() instanceof RelieveKidEvent);
        // All nine pushes count on the badge.
        assertEquals("9", badge(main));

        // Any reload the pushes started comes back while the My tab was never opened.
        long lEnd = System.currentTimeMillis() + 1500;
        // For 1.5 s of real time, main-looper time is advanced in 50 ms steps with 20 ms real
        // pauses. This lets background reloads started by the pushes come back and run their
        // callbacks before handler failures are checked.
        while (System.currentTimeMillis() < lEnd) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // Any handler that threw while handling these events would appear here through
        // SubscriberExceptionEvent.
        assertEquals(new ArrayList<Throwable>(), events.lFailures);
        main.findViewById(R.id.main_title_my_content).performClick();
        // The My tab, opened only now, must still show this user's nick.
        Wait.until(() -> Host.texts(main.findViewById(R.id.main_content)).contains("类型用户"));
        // All nine pushes were stored as messages.
        assertEquals(9, messageRows(openMessages()).size());
    }

    @Test
    public void aTeamRequestPushIsCountedButNotStoredAndBrokenPushesAreIgnored() {
        User user = newUser("申请用户");
        Activity main = mainOfNewUser(user);
        // The notice count is held statically, so it is read as a baseline instead of being
        // assumed to be 0.
        int iNotices = yqtuiApplication.getiNoticeNumber();

        // A type 12 push raises the notice count and the badge by one, but it is not stored; the
        // message list below stays empty.
        push(12, user, "有新的入团申请。", "spread_id", 1);
        assertEquals(iNotices + 1, yqtuiApplication.getiNoticeNumber());
        assertEquals(String.valueOf(iNotices + 1), badge(main));

        // A push without a phone number, one without a type, and one that is not JSON are all
        // ignored, and the badge is unchanged.
        push("{\"custom_content\":{\"type\":7,\"info\":\"没有手机号\"}}");
        push("{\"custom_content\":{\"phone_number\":\"" + user.strPhone + "\",\"info\":\"没有类型\"}}");
        push("不是JSON");
        assertEquals(String.valueOf(iNotices + 1), badge(main));

        Activity messages = openMessages();
        assertEquals(0, messageRows(messages).size());
        // The messages screen shows the notice count on bv. Its team-request button opens
        // SpreadShanghuRequestActivity.
        TextView bv = (TextView) messages.findViewById(R.id.bv);
        assertEquals(View.VISIBLE, bv.getVisibility());
        assertEquals(String.valueOf(iNotices + 1), bv.getText().toString());
        messages.findViewById(R.id.btn_team_request).performClick();
        Intent request = shadowOf(messages).getNextStartedActivity();
        assertEquals(SpreadShanghuRequestActivity.class.getName(), request.getComponent().getClassName());
        // Resets the static count so later tests start from their own baseline.
        yqtuiApplication.clearNoticeCount();
    }

    @Test
    public void aTappedNotificationOpensTheMessagesWhenMainRunsElseTheStart() {
        // The tap is modelled by starting XgProxyActivity with type "clicked".
        Intent tap = new Intent(Host.app(), XgProxyActivity.class).putExtra("type", "clicked");
        // The app is not running yet.
        yqtuiApplication.bMain = false;
        // With bMain false, the proxy starts SplashActivity and finishes itself.
        Activity proxy = Host.start(tap);
        Intent next = shadowOf(proxy).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(proxy.isFinishing());

        User user = newUser("点击用户");
        mainOfNewUser(user);
        push(7, user, "点开的通知");
        // Once the main screen has been launched, the same tap opens MyMessageDateActivity
        // instead, and the proxy still finishes.
        proxy = Host.start(tap);
        next = shadowOf(proxy).getNextStartedActivity();
        assertEquals(MyMessageDateActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(proxy.isFinishing());
        // The started intent is run to confirm the pushed message is listed first.
        Activity messages = Host.start(next);
        ListView list = (ListView) messages.findViewById(R.id.my_message_activity_content);
        Wait.until(() -> list.getAdapter() != null);
        assertEquals("点开的通知", messageRows(messages).get(0).get(2));

        // Opened by other means than a tap, the screen just stays.
        proxy = Host.start(new Intent(Host.app(), XgProxyActivity.class));
        // Without the type extra, nothing is started and the proxy does not finish.
        assertNull(shadowOf(proxy).getNextStartedActivity());
        assertFalse(proxy.isFinishing());
    }

    @Test
    public void eachMessageLinkOpensItsScreen() {
        User user = newUser("链接用户");
        Activity main = mainOfNewUser(user);
        // One push of each linked type, so every message in the list below carries a link.
        push(3, user, "认证已通过。");
        push(4, user, "认证未通过。");
        push(5, user, "推广已通过。", "spread_id", 2);
        push(6, user, "推广未通过。", "spread_id", 3);
        push(9, user, "数据已更新。", "spread_id", 1);

        Activity messages = openMessages();
        // The type 3 link goes back to MainActivity and selects page 1 of the main screen's
        // ViewPager.
        tapLink(messages, "认证已通过。");
        assertEquals(MainActivity.class.getName(), shadowOf(messages).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, ((ViewPager) main.findViewById(R.id.main_content)).getCurrentItem());

        messages = openMessages();
        tapLink(messages, "认证未通过。");
        // The type 4 link opens MyAuthActivity and finishes the messages screen.
        assertEquals(MyAuthActivity.class.getName(), shadowOf(messages).getNextStartedActivity().getComponent().getClassName());
        assertTrue(messages.isFinishing());

        messages = openMessages();
        // Types 5 and 6 open SpreadActivity with the push's spread_id. Only the type 5 case is
        // checked for finishing.
        tapLink(messages, "推广已通过。");
        Intent next = shadowOf(messages).getNextStartedActivity();
        assertEquals(SpreadActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("spread_id", 0));
        assertTrue(messages.isFinishing());

        messages = openMessages();
        tapLink(messages, "推广未通过。");
        next = shadowOf(messages).getNextStartedActivity();
        assertEquals(SpreadActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("spread_id", 0));

        messages = openMessages();
        // The type 9 link opens VerifyGroupDataMyActivity with the spread_id and the logged-in
        // user's id.
        tapLink(messages, "数据已更新。");
        next = shadowOf(messages).getNextStartedActivity();
        assertEquals(VerifyGroupDataMyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("spread_id", 0));
        assertEquals(user.iUserId, next.getIntExtra("user_id", 0));
    }

    @Test
    public void clearingEmptiesTheStoredMessages() {
        User user = newUser("清空用户");
        mainOfNewUser(user);
        push(7, user, "第一条");
        push(7, user, "第二条");
        Activity messages = openMessages();
        assertEquals(2, messageRows(messages).size());

        TextView tvClear = (TextView) messages.findViewById(R.id.app_title_right);
        assertEquals("清空", tvClear.getText().toString());
        // Clearing empties the visible list at once.
        tvClear.performClick();
        assertEquals(0, messageRows(messages).size());
        // The next visit finds none.
        Wait.until(() -> messageRows(openMessages()).isEmpty());
    }

    @Test
    public void serverMessagesListTheNewestTenThenMore() {
        User user = newUser("服务器消息");
        // Twelve server-side messages are added before login, numbered 1 to 12 in the text.
        for (int i = 1; i <= 12; i++) {
            MyEndpoints.addMessage(user.iUserId, "系统消息", "第" + i + "条消息");
        }
        Host.login(user.strPhone, "secret1");
        Activity messages = Host.start(new Intent(Host.app(), MyMessageActivity.class));
        ListView list = (ListView) messages.findViewById(R.id.my_message_activity_content);
        // The first page holds the ten newest: row 0 is message 12 and row 9 is message 3.
        Wait.until(() -> Host.rows(list).size() == 10);
        assertEquals("系统消息", Host.rows(list).get(0).get(0));
        assertTrue(Host.rows(list).get(0).contains("第12条消息"));
        assertTrue(Host.rows(list).get(9).contains("第3条消息"));

        // The footer is the adapter's last item. Clicking it loads the next page, which adds
        // messages 2 and 1 at the end.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        footer.performClick();
        Wait.until(() -> Host.rows(list).size() == 12);
        assertTrue(Host.rows(list).get(11).contains("第1条消息"));
    }
}
