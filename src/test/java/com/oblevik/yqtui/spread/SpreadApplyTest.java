package com.oblevik.yqtui.spread;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.oblevik.yqtui.Host;
import com.oblevik.yqtui.R;
import com.oblevik.yqtui.Wait;
import com.oblevik.yqtui.auth.activity.LoginActivity;
import com.oblevik.yqtui.global.activity.WebContentActivity;
import com.oblevik.yqtui.global.bean.UserInfoDataStruct;
import com.oblevik.yqtui.my.activity.MyAuthActivity;
import com.oblevik.yqtui.spread.activity.SpreadApplyActivity;
import com.oblevik.yqtui.spread.activity.SpreadApplyDetailActivity;
import com.oblevik.yqtui.utils.BasicCache;
import com.oblevik.yqtui.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import backend.Member;
import backend.Spread;
import backend.StandInServer;
import backend.Store;
import backend.TeamEndpoints;
import backend.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A spread's detail, applying for it, the merchants to apply with and the request. */
@RunWith(RobolectricTestRunner.class)
public class SpreadApplyTest {

    @Before
    public void setUp() {
        StandInServer.ensureStarted();
    }

    /** A new account, logged in; iCredit 3 is a verified merchant. */
    private static User user(String strNick, int iCredit) {
        User user = Store.addUser(Store.newPhone(), "secret1", strNick);
        user.iCredit = iCredit;
        Host.login(user.strPhone, "secret1");
        return user;
    }

    /** The detail screen of the spread, opened from its row in the home list. */
    private static Activity detail(int iSpreadId) {
        Activity main = Host.settle(Host.launch());
        ListView list = main.findViewById(R.id.main_app_fragment_list_content);
        int iRow = list.getHeaderViewsCount() + Store.modules("spread").size();
        for (Spread spread : Store.spreads()) {
            if (spread.iSpreadId == iSpreadId) {
                break;
            }
            iRow++;
        }
        // The lambda needs an effectively final copy of iRow. The wait requires the adapter count
        // to exceed the row plus the footers, so the row clicked is a loaded spread and never a
        // footer.
        int iAt = iRow;
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > iAt + list.getFooterViewsCount());
        // Clicking the view that getView builds fires that row view's own click handling; it is
        // not a ListView item click.
        list.getAdapter().getView(iRow, null, list).performClick();
        Activity detail = Host.next();
        // The state label is filled in only once the spread has loaded, so non-empty text marks
        // the screen as ready for every assertion made against it.
        Wait.until(() -> detail.findViewById(R.id.spread_detail_state) != null
                && !Host.text(detail, R.id.spread_detail_state).isEmpty());
        return detail;
    }

    /** The merchant list of the apply screen, opened by the detail's apply button. */
    private static Activity applyScreen(Activity detail) {
        // Precondition: the detail must show the apply label. Otherwise the click leads elsewhere,
        // and the test fails here with the shown text rather than on the class check below.
        assertEquals("申请推广", Host.text(detail, R.id.spread_detail_state));
        detail.findViewById(R.id.spread_detail_state).performClick();
        Activity apply = Host.next();
        assertEquals(SpreadApplyActivity.class, apply.getClass());
        ListView list = apply.findViewById(R.id.verify_add_group_list);
        // The helper returns only once merchant rows exist, so callers can look a row up by its
        // texts straight away.
        Wait.until(() -> !Host.rows(list).isEmpty());
        return apply;
    }

    /**
     * Each call consumes the oldest Intent that the application shadow recorded and that has not
     * been read yet. Clicks and calls must therefore stay in step, one Intent per click that
     * starts something.
     */
    private static Intent nextIntent() {
        Intent intent = shadowOf(Host.app()).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        return intent;
    }

    @Test
    public void detailShowsTheSpreadItsMerchantsAndItsDescription() {
        // The user has iCredit 0, and the labels are compared with Store's record of spread 1. The
        // price text is fixed, so it relies on spread 1 paying 5 per order.
        user("看详情", 0);
        Spread spread = Store.spread(1);
        Activity detail = detail(1);
        assertEquals(spread.strName, Host.text(detail, R.id.app_title_back_title));
        assertEquals("价格:5元/单", Host.text(detail, R.id.tv_spread_detail_price));
        assertEquals("推广地点:" + spread.strPlace, Host.text(detail, R.id.tv_spread_detail_address));
        assertEquals(spread.strCycle, Host.text(detail, R.id.tv_spread_detail_apply_time));
        assertEquals(spread.strName, Host.text(detail, R.id.tv_spread_name));
        assertEquals("正在推广", Host.text(detail, R.id.tv_spread_bussiness_count));
        ListView hot = detail.findViewById(R.id.list);
        // A hot-list row pairs the merchant's contact name with the spread's start day, formatted
        // by Store.day. The assertion message prints all rows if the pair is missing.
        assertTrue(Host.rows(hot).toString(), Host.rows(hot).contains(Arrays.asList("张老板", Store.day(spread.lStartTime))));
        // no team yet: one tab only, no check button
        assertEquals(View.GONE, detail.findViewById(R.id.btn_check).getVisibility());

        // Both links open WebContentActivity with the page path appended to Constants.HOST_NAME.
        // The second check reads only the url extra from the next Intent.
        detail.findViewById(R.id.btn_spread_detail).performClick();
        Intent intent = nextIntent();
        assertEquals(WebContentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Constants.HOST_NAME + spread.strDescriptionUrl, intent.getStringExtra("url"));
        detail.findViewById(R.id.spread_detail_op_guide).performClick();
        assertEquals(Constants.HOST_NAME + spread.strOperateUrl, nextIntent().getStringExtra("url"));
    }

    @Test
    public void applyButtonSendsGuestsToLogInAndUnverifiedUsersToVerification() {
        // a guest
        UserInfoDataStruct.getInstance().logout();
        // Both the in-memory user and the cached mobile number are cleared, so the detail screen
        // has neither to treat as a logged-in account.
        BasicCache.getInstance(Host.app()).WriteSharedPreferences("CACHE_USER_MOBILE", "");
        Activity detail = detail(1);
        detail.findViewById(R.id.spread_detail_state).performClick();
        assertEquals(LoginActivity.class.getName(), nextIntent().getComponent().getClassName());

        // not verified: the reminder, which leads to verification
        user("未认证", 0);
        detail = detail(1);
        detail.findViewById(R.id.spread_detail_state).performClick();
        // getLatestDialog returns the most recently shown dialog, so it must be read before
        // anything else opens one.
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("认证提醒", ((TextView) alert.findViewById(R.id.custom_alert_dialog_title)).getText().toString());
        alert.findViewById(R.id.custom_alert_dialog_ok).performClick();
        assertEquals(MyAuthActivity.class.getName(), nextIntent().getComponent().getClassName());

        // a kid account gets no apply button
        User kid = Store.addUser(Store.newPhone(), "secret1", "店员");
        // Setting iParentUserId to 1 makes the account a kid of user 1. The whole apply area is
        // expected GONE, not just the button.
        kid.iParentUserId = 1;
        Host.login(kid.strPhone, "secret1");
        detail = detail(1);
        assertEquals(View.GONE, detail.findViewById(R.id.spread_detail_state_content).getVisibility());
    }

    @Test
    public void verifiedUserPicksAMerchantFromTheHotList() {
        user("挑商户", 3);
        Activity apply = applyScreen(detail(1));
        ListView list = apply.findViewById(R.id.verify_add_group_list);
        List<List<String>> lRows = Host.rows(list);
        assertTrue(lRows.toString(), lRows.contains(Arrays.asList(
                "张记餐饮管理有限公司", "张老板", "擅长领域: 餐饮、零售", "推广地点: 北京市朝阳区建国路88号")));

        // The row is found by all four of its texts, so the click reaches that merchant whatever
        // the list order. performItemClick takes a position that counts headers, hence
        // getHeaderViewsCount is added to the row index.
        int iRow = lRows.indexOf(Arrays.asList(
                "张记餐饮管理有限公司", "张老板", "擅长领域: 餐饮、零售", "推广地点: 北京市朝阳区建国路88号"));
        list.performItemClick(null, list.getHeaderViewsCount() + iRow, iRow);
        Activity merchant = Host.next();
        assertEquals(SpreadApplyDetailActivity.class, merchant.getClass());
        assertEquals("商户信息", Host.text(merchant, R.id.app_title_back_title));
        assertEquals("张记餐饮管理有限公司", Host.text(merchant, R.id.tv_co_name));
        // The merchant's phone is expected masked: first three and last four digits kept, the
        // middle replaced by asterisks.
        assertEquals("138****0001", Host.text(merchant, R.id.tv_phone_number));
    }

    @Test
    public void searchFindsMerchantsByKeywordAndSendsNothingWithoutOne() {
        User user = user("搜商户", 3);
        Activity apply = applyScreen(detail(1));
        ListView list = apply.findViewById(R.id.verify_add_group_list);
        EditText etKey = apply.findViewById(R.id.et_shanghu_search);

        // empty keyword: nothing is sent
        apply.findViewById(R.id.btn_search).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertTrue(TeamEndpoints.history(user.iUserId).isEmpty());

        etKey.setText("张记");
        apply.findViewById(R.id.btn_search).performClick();
        Wait.until(() -> list.getVisibility() == View.VISIBLE);
        assertEquals("张记餐饮管理有限公司", Host.rows(list).get(0).get(0));
        assertEquals(1, Host.rows(list).size());
        // The history records the team number that the search matched (100001, the merchant's
        // team), not the keyword typed.
        assertEquals(Arrays.asList("100001"), TeamEndpoints.history(user.iUserId));

        etKey.setText("无此商户");
        apply.findViewById(R.id.btn_search).performClick();
        // A keyword with no match replaces the list with the no-result panel, which quotes the
        // keyword back in its text.
        Wait.until(() -> apply.findViewById(R.id.verify_add_group_search_no_result).getVisibility() == View.VISIBLE);
        assertEquals("未找到\"无此商户\"相关内容", Host.text(apply, R.id.verify_add_group_search_no_result_desc));
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void clearLinkClearsTheSearchHistoryAndBlanksTheList() {
        User user = user("清历史", 3);
        Activity apply = applyScreen(detail(1));
        ((EditText) apply.findViewById(R.id.et_shanghu_search)).setText("张老板");
        apply.findViewById(R.id.btn_search).performClick();
        // The clear link appears only once history exists, so the test waits for the server to
        // record the search before looking for it.
        Wait.until(() -> !TeamEndpoints.history(user.iUserId).isEmpty());

        View clear = apply.findViewById(R.id.verify_add_group_clear);
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        // The link hides itself once clearing has finished, and only then are the history and the
        // list checked.
        Wait.until(() -> clear.getVisibility() == View.GONE);
        assertTrue(TeamEndpoints.history(user.iUserId).isEmpty());
        assertEquals(View.GONE, apply.findViewById(R.id.verify_add_group_list).getVisibility());
    }

    @Test
    public void requestToAMerchantWaitsForReview() {
        User user = user("求加入", 3);
        Activity detail = detail(1);
        Activity apply = applyScreen(detail);
        ListView list = apply.findViewById(R.id.verify_add_group_list);
        int iRow = Host.rows(list).indexOf(Arrays.asList(
                "张记餐饮管理有限公司", "张老板", "擅长领域: 餐饮、零售", "推广地点: 北京市朝阳区建国路88号"));
        list.performItemClick(null, list.getHeaderViewsCount() + iRow, iRow);
        Activity merchant = Host.next();

        View btnApply = merchant.findViewById(R.id.btn_apply);
        btnApply.performClick();
        // The button is disabled as soon as it is clicked, before any reply, so no second request
        // can be sent while the first is pending.
        assertFalse(btnApply.isEnabled());
        // On success the merchant screen finishes and so does the apply screen under it. A member
        // record in team 100001 with status 1 is created, and the spread status for the user
        // becomes 1 as well.
        Wait.until(merchant::isFinishing);
        assertEquals("请求发送成功", ShadowToast.getTextOfLatestToast());
        assertTrue(apply.isFinishing());
        Member member = Store.member(user.iUserId, 1);
        assertEquals("100001", member.strTeamNumber);
        assertEquals(1, member.iStatus);
        assertEquals(1, Store.spreadStatus(user, Store.spread(1)));
        // the detail screen below now shows the request under review
        assertEquals("审核中", Host.text(detail, R.id.spread_detail_state));
    }

    @Test
    public void verifiedUserSignsTheSpreadDirectly() {
        User user = user("直签", 3);
        Activity apply = applyScreen(detail(2));
        // btn_apply_yqt skips the merchant list. The sign screen shows the spread's name where a
        // merchant's would be, and the label 直签 where the phone would be.
        apply.findViewById(R.id.btn_apply_yqt).performClick();
        Activity sign = Host.next();
        assertEquals("直签商户", Host.text(sign, R.id.app_title_back_title));
        assertEquals(Store.spread(2).strName, Host.text(sign, R.id.tv_nickname));
        assertEquals("直签", Host.text(sign, R.id.tv_phone_number));

        sign.findViewById(R.id.btn_apply).performClick();
        Wait.until(sign::isFinishing);
        assertEquals("请求发送成功", ShadowToast.getTextOfLatestToast());
        // A direct sign gives the user a team of spread 2 owned by themselves, and spread status
        // 2.
        assertEquals(user.iUserId, Store.teamOf(user.iUserId, 2).iUserId);
        assertEquals(2, Store.spreadStatus(user, Store.spread(2)));
    }

    @Test
    public void refusedRequestIsToldAndTheButtonWorksAgain() {
        User user = user("重复申请", 3);
        Activity apply = applyScreen(detail(3));
        apply.findViewById(R.id.btn_apply_yqt).performClick();
        Activity sign = Host.next();
        // meanwhile the user has asked to join a team of the spread
        Store.addMember("100003", user.iUserId, 1);

        View btnApply = sign.findViewById(R.id.btn_apply);
        btnApply.performClick();
        // The button coming back enabled marks the end of the refused reply. The screen then stays
        // open with the server's message, and no team exists.
        Wait.until(btnApply::isEnabled);
        assertEquals("您的申请正在审核中", ShadowToast.getTextOfLatestToast());
        assertFalse(sign.isFinishing());
        assertNull(Store.teamOf(user.iUserId, 3));
    }
}
