/*
 * Tests the audit-log screen of a spread and its reopen button. authLog starts MySpreadActivity
 * directly, finds the row that holds the spread's name, clicks it and waits until the log's title
 * shows that name. Each test first puts a member record with a chosen status into Store. The
 * refusal-only test then changes that status under the already open screen, to see how the server
 * answers a reopen. The button changes role after a successful reopen: a first click reopens, a
 * second starts the spread's screen.
 */
package com.oblevik.yqtui.spread;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.oblevik.yqtui.Host;
import com.oblevik.yqtui.R;
import com.oblevik.yqtui.Wait;
import com.oblevik.yqtui.my.activity.MySpreadActivity;
import com.oblevik.yqtui.spread.activity.SpreadActivity;
import com.oblevik.yqtui.spread.activity.SpreadAuthLogActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.Member;
import backend.Spread;
import backend.StandInServer;
import backend.Store;
import backend.User;

import static com.oblevik.yqtui.Host.loggedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A spread's audit log, reached from my spreads (which the host starts), and reopening it. */
@RunWith(RobolectricTestRunner.class)
public class SpreadAuthLogTest {

    @Before
    public void setUp() {
        StandInServer.ensureStarted();
    }

    /** The audit log of the spread, opened from its row in my spreads. */
    private static Activity authLog(Spread spread) {
        // MySpreadActivity is started the way the host would start it, not reached through the
        // main screen.
        Activity mine = Host.start(new Intent(Host.app(), MySpreadActivity.class));
        ListView list = mine.findViewById(R.id.my_spread_activity_content);
        Wait.until(() -> Host.rows(list).toString().contains(spread.strName));
        // The wait above ensures some row's joined text holds the name. The loop then takes the
        // first row whose texts include the name as an entry.
        int iRow = 0;
        while (!Host.rows(list).get(iRow).contains(spread.strName)) {
            iRow++;
        }
        list.performItemClick(null, list.getHeaderViewsCount() + iRow, iRow);
        Activity log = Host.next();
        assertEquals(SpreadAuthLogActivity.class, log.getClass());
        Wait.until(() -> spread.strName.equals(Host.text(log, R.id.spread_auth_log_activity_title_content_title)));
        return log;
    }

    @Test
    public void refusedApplicationShowsItsLogAndIsReopened() {
        User user = loggedIn("被拒绝");
        Spread spread = Store.spread(2);
        // Status 3 puts the user in team 100002 of spread 2 as refused, which is the only state in
        // which the reopen button shows.
        Store.addMember("100002", user.iUserId, 3);

        Activity log = authLog(spread);
        assertEquals("推广状态", Host.text(log, R.id.app_title_back_title));
        assertEquals(spread.strPlace, Host.text(log, R.id.spread_auth_log_activity_detail_loc));
        List<List<String>> lLog = Host.rows((ListView) log.findViewById(R.id.spread_auth_log_activity_log_content));
        assertTrue(lLog.toString(), lLog.toString().contains("审核未通过"));
        TextView tvState = log.findViewById(R.id.spread_auth_log_activity_log_state);
        assertEquals("确定", tvState.getText().toString());

        // The first click reopens: the member record is removed, the spread status returns to 0,
        // and the same view becomes the apply button.
        tvState.performClick();
        Wait.until(() -> "立即申请".equals(tvState.getText().toString()));
        assertNull(Store.member(user.iUserId, spread.iSpreadId));
        assertEquals(0, Store.spreadStatus(user, spread));

        // after reopening the button leads to the spread, to apply again
        tvState.performClick();
        // After the reopen, the same view starts SpreadActivity with the spread's id as the
        // spread_id extra.
        Intent intent = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(SpreadActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(spread.iSpreadId, intent.getIntExtra("spread_id", 0));
    }

    @Test
    public void onlyARefusalOffersReopeningAndTheServerRefusesOtherStates() {
        User user = loggedIn("待审核");
        Member member = Store.addMember("100002", user.iUserId, 1);
        Activity log = authLog(Store.spread(2));
        // With a waiting member (status 1) the whole reopen area is hidden, not just its button.
        assertEquals(View.GONE, log.findViewById(R.id.spread_auth_log_activity_log_state_content).getVisibility());

        // refused when the screen opened, let in by the time the user taps 确定
        member.iStatus = 3;
        log = authLog(Store.spread(2));
        TextView tvState = log.findViewById(R.id.spread_auth_log_activity_log_state);
        assertEquals("确定", tvState.getText().toString());
        // The screen was built while the status was 3, so the button still offers a reopen. The
        // server sees status 2 and refuses, so the label and the record stay unchanged.
        member.iStatus = 2;
        tvState.performClick();
        Wait.until(() -> "当前状态不能重新开启".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("确定", tvState.getText().toString());
        assertEquals(2, Store.member(user.iUserId, 2).iStatus);
    }
}
