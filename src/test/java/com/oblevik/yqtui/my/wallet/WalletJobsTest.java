/*
 * Exercises the wallet end to end. Each test seeds a merchant, incomes and payout accounts through
 * Store and WalletEndpoints, logs in through Host, launches the main screen and reaches the wallet
 * from the My tab's withdraw button. The helpers myTab and wallet wrap that path and wait for each
 * screen to finish loading before any assertion runs. Assertions read shown text, the latest toast
 * or dialog, and the Store user or income records to confirm what the backend changed. Tests that
 * silence StandInServer or change the default locale restore them in finally blocks.
 */
package com.oblevik.yqtui.my.wallet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.oblevik.yqtui.Host;
import com.oblevik.yqtui.R;
import com.oblevik.yqtui.Wait;
import com.oblevik.yqtui.auth.activity.LoginActivity;
import com.oblevik.yqtui.global.bean.UserInfoDataStruct;
import com.oblevik.yqtui.my.activity.MyIncomeActivity;
import com.oblevik.yqtui.my.activity.MyIncomeDetailActivity;
import com.oblevik.yqtui.my.activity.MyIncomeListActivity;
import com.oblevik.yqtui.my.activity.MyWalletActivity;
import com.oblevik.yqtui.spread.activity.SpreadActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import backend.Income;
import backend.StandInServer;
import backend.Store;
import backend.Spread;
import backend.User;
import backend.WalletEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wallet, withdrawals, the statement, one record and one spread's income. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {

    /**
     * One password is shared by every merchant, so myTab can log any of them in.
     */
    private static final String PASSWORD = "secret1";

    @Before
    public void setUp() {
        StandInServer.ensureStarted();
    }

    /** A verified merchant with the balance (the wallet is theirs only). */
    private static User merchant(String strPhone, String strNick, double dBalance) {
        User user = Store.addUser(strPhone, PASSWORD, strNick);
        // With iCredit 3 the wallet opens. theWalletIsForVerifiedMerchantsOnly sets it to 1 and
        // gets the merchant-verification toast instead.
        user.iCredit = 3;
        // dChargeMoney is the balance the wallet shows; for example, 256.5 is shown as ¥256.50.
        user.dChargeMoney = dBalance;
        return user;
    }

    /** Starts the app (logged in when user is not null) and opens the My tab. */
    private static Activity myTab(User user) {
        if (user != null) {
            Host.login(user.strPhone, PASSWORD);
        } else {
            // a guest: no user in the app's statics, no cached log-in (the cache outlives each test's app)
            Host.guest();
        }
        Activity main = Host.settle(Host.launch());
        ((ViewPager) main.findViewById(R.id.main_content)).setCurrentItem(2);
        // Page 2 of the pager is the My tab. Its views appear only after the page switch, so the
        // test polls until the withdraw button exists.
        Wait.until(() -> main.findViewById(R.id.btn_withdraw) != null);
        return main;
    }

    /** My tab → header 提现 → the wallet, once it shows the account. */
    private static Activity wallet(User user) {
        Activity main = myTab(user);
        main.findViewById(R.id.btn_withdraw).performClick();
        Activity wallet = Host.next();
        assertEquals(MyWalletActivity.class, wallet.getClass());
        // The scroll view becomes visible only after the account data has loaded; when the backend
        // gives no answer, the error view shows instead.
        Wait.until(() -> wallet.findViewById(R.id.scrollview).getVisibility() == View.VISIBLE);
        return wallet;
    }

    private static String text(View root, int iId) {
        return ((TextView) root.findViewById(iId)).getText().toString();
    }

    private static String text(Activity activity, int iId) {
        // Searches the window's decor view, so the View overload also serves dialog windows.
        return text(activity.getWindow().getDecorView(), iId);
    }

    private static String toast() {
        // String.valueOf turns a missing toast into the text "null", so comparisons fail cleanly
        // instead of throwing.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** Clicks the list row at a position (headers count) as a tap would. */
    private static void clickRow(ListView list, int iPosition) {
        // getChildAt counts only laid-out children, starting from the first visible position, so
        // the test polls until the wanted position has a child. Position 3 with first visible 0
        // needs at least four children.
        Wait.until(() -> list.getChildCount() > iPosition - list.getFirstVisiblePosition());
        View row = list.getChildAt(iPosition - list.getFirstVisiblePosition());
        // Passes the real laid-out row and the adapter's own item id, so the click matches a
        // finger tap.
        list.performItemClick(row, iPosition, list.getAdapter().getItemId(iPosition));
    }

    /** The list of page iPage of an income screen's pager. */
    private static ListView incomePage(Activity activity, int iPage) {
        // Builds the tag a support FragmentPagerAdapter gives its page fragments, from the pager
        // id and page index. For example, page 2 on vp_1 gets "android:switcher:" + vp_1's id +
        // ":2".
        String strTag = "android:switcher:" + R.id.vp_1 + ":" + iPage;
        Wait.until(() -> {
            Fragment page = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(strTag);
            // A page fragment may be registered before its view is created, so both must exist
            // before its list is read.
            return page != null && page.getView() != null;
        });
        return (ListView) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(strTag)
                .getView().findViewById(R.id.list);
    }

    /** Clicks tab iTab of a SlidingTabLayout. */
    private static void clickTab(View tabLayout, int iTab) {
        ((ViewGroup) ((ViewGroup) tabLayout).getChildAt(0)).getChildAt(iTab).performClick();
    }

    @Test
    public void theWalletShowsBalanceIncomesAndBothPayoutAccounts() {
        User user = merchant(Store.newPhone(), "钱包甲", 256.5);
        Store.addIncome(user.iUserId, 1, 9, 5.5, "验证收入", "顾客甲");
        Store.addIncome(user.iUserId, 1, 9, 4, "验证收入", "顾客乙");
        Income old = Store.addIncome(user.iUserId, 1, 9, 100, "验证收入", "顾客丙");
        // Moving this record about 400 days back keeps it out of today and this month but not out
        // of the total. Today and month come to 5.5 + 4 = 9.50, and the total to 9.5 + 100 =
        // 109.50.
        old.lTime = Store.dayStart(-400);
        // The type-3 account fills the bank fields checked below, and the type-1 account fills the
        // Alipay field.
        WalletEndpoints.addAccount(user.iUserId, 3, "6222020200001111", "钱包甲").strCardName = "工商银行";
        WalletEndpoints.addAccount(user.iUserId, 1, "jia@example.com", "钱包甲");

        Activity wallet = wallet(user);
        assertEquals("¥256.50", text(wallet, R.id.tv_balance));
        assertEquals("9.50", text(wallet, R.id.tv_income_today));
        assertEquals("9.50", text(wallet, R.id.tv_income_month));
        assertEquals("109.50", text(wallet, R.id.tv_income_total));
        assertEquals("jia@example.com", text(wallet, R.id.tv_alipay_num));
        assertEquals("工商银行", text(wallet, R.id.tv_bank_type));
        assertEquals("6222020200001111", text(wallet, R.id.tv_bank_num));
        // Both payout choices are offered, with the Alipay panel shown at first. Choosing the bank
        // radio swaps which panel is visible.
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.rb_bank).getVisibility());
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.bg_alipay).getVisibility());
        wallet.findViewById(R.id.rb_bank).performClick();
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.bg_bank).getVisibility());
        assertEquals(View.GONE, wallet.findViewById(R.id.bg_alipay).getVisibility());

        // a comma-decimal locale shows the balance with a comma
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.GERMANY);
            // The wallet is opened again under the new locale, and Germany's decimal comma turns
            // 256.5 into ¥256,50.
            assertEquals("¥256,50", text(wallet(user), R.id.tv_balance));
        } finally {
            // Restored in finally, so a failed assertion cannot leave the German locale in place
            // for other tests.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void theWalletIsForVerifiedMerchantsOnly() {
        Activity main = myTab(null);
        main.findViewById(R.id.btn_withdraw).performClick();
        // A guest tapping withdraw is sent to LoginActivity.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        User plain = merchant(Store.newPhone(), "未认证", 50);
        plain.iCredit = 1;
        main = myTab(plain);
        main.findViewById(R.id.btn_withdraw).performClick();
        assertEquals("打开失败,请先进行商户认证", toast());
        // The refusal starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aWithdrawalWithTheSmsCodeLowersTheBalanceByTheAmountTyped() {
        User user = merchant(Store.newPhone(), "提现甲", 100);
        WalletEndpoints.addAccount(user.iUserId, 1, "tixian@example.com", "提现甲");
        Activity wallet = wallet(user);

        ((EditText) wallet.findViewById(R.id.et_withdraw_money)).setText("12.3");
        wallet.findViewById(R.id.btn_apply).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog names the payout type and repeats the amount exactly as it was typed.
        assertEquals("支付宝", text(dialog.getWindow().getDecorView(), R.id.tv_bank_type));
        assertEquals("12.3", text(dialog.getWindow().getDecorView(), R.id.tv_money));
        dialog.findViewById(R.id.btn_code).performClick();
        // The code is sent asynchronously, so the test polls Store until a code for this phone
        // exists, then types it in.
        Wait.until(() -> Store.lastCode(user.strPhone) != null);
        ((EditText) dialog.findViewById(R.id.et_code)).setText(Store.lastCode(user.strPhone));
        View btnOk = dialog.findViewById(R.id.btn_ok);
        btnOk.performClick();
        // a second tap before the reply does nothing
        assertFalse(btnOk.isEnabled());
        Wait.until(() -> !dialog.isShowing());

        assertEquals("提现申请已提交", toast());
        assertEquals(87.7, user.dChargeMoney, 0);
        // The balance falls by the typed amount, 100 − 12.3 = 87.7, both on the Store user and in
        // the app's UserInfoDataStruct; the screen shows ¥87.70.
        assertEquals(100 - 12.3, UserInfoDataStruct.getInstance().getdBalance(), 0);
        assertEquals("¥87.70", text(wallet, R.id.tv_balance));
        // The withdrawal is stored as a negative amount with status 1 and a remark naming the
        // payout account.
        Income income = Store.incomes(user.iUserId, 0).get(0);
        assertEquals(-12.3, income.dMoney, 0);
        assertEquals(1, income.iStatus);
        assertEquals("提现至支付宝 tixian@example.com", income.strRemark);
    }

    @Test
    public void aWithdrawalIsRefusedLocallyOrByTheServerWithAToast() {
        User user = merchant(Store.newPhone(), "提现乙", 50);
        Activity wallet = wallet(user);
        EditText etMoney = (EditText) wallet.findViewById(R.id.et_withdraw_money);
        View btnApply = wallet.findViewById(R.id.btn_apply);
        btnApply.performClick();
        // The toasts show the order of the checks: first the amount (empty, or a lone dot), then
        // whether an account exists, and only after that the amount's range.
        assertEquals("请输入提现金额", toast());
        etMoney.setText("20");
        btnApply.performClick();
        assertEquals("您没有可提现的账户", toast());
        // a lone dot is no amount
        etMoney.setText(".");
        btnApply.performClick();
        assertEquals("请输入提现金额", toast());

        WalletEndpoints.addAccount(user.iUserId, 3, "6222020200002222", "提现乙").strCardName = "建设银行";
        // The wallet is opened again after the account is added, so the screen under test has
        // loaded it.
        wallet = wallet(user);
        etMoney = (EditText) wallet.findViewById(R.id.et_withdraw_money);
        btnApply = wallet.findViewById(R.id.btn_apply);
        etMoney.setText("50.01");
        btnApply.performClick();
        // 50.01 is one cent above the balance of 50, and 9.99 is one cent below the 10.0 minimum,
        // so each bound is tested at its edge.
        assertEquals("提现金额不能高于余额", toast());
        etMoney.setText("9.99");
        btnApply.performClick();
        assertEquals("提现金额不能低于10.0元", toast());

        etMoney.setText("20");
        btnApply.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("建设银行", text(dialog.getWindow().getDecorView(), R.id.tv_bank_type));
        dialog.findViewById(R.id.btn_ok).performClick();
        // Tapping OK with an empty code is refused before anything is sent.
        assertEquals("验证码不能为空", toast());
        dialog.findViewById(R.id.btn_code).performClick();
        Wait.until(() -> Store.lastCode(user.strPhone) != null);
        // Picks whichever of the two fixed codes differs from the one sent, so the typed code is
        // always wrong.
        String strWrong = "12345".equals(Store.lastCode(user.strPhone)) ? "54321" : "12345";
        ((EditText) dialog.findViewById(R.id.et_code)).setText(strWrong);
        dialog.findViewById(R.id.btn_ok).performClick();
        Wait.until(() -> !dialog.isShowing());
        assertEquals("验证码错误", toast());
        // A wrong code leaves the balance at 50 and adds no statement entry.
        assertEquals(50, user.dChargeMoney, 0);
        assertTrue(Store.incomes(user.iUserId, 0).isEmpty());

        // Seven fixed digits plus three random ones make a ten-digit number. The code request
        // refuses it with the invalid-mobile toast.
        User shortPhone = merchant("1390000" + String.format("%03d", (int) (Math.random() * 1000)), "短号", 50);
        WalletEndpoints.addAccount(shortPhone.iUserId, 1, "duan@example.com", "短号");
        wallet = wallet(shortPhone);
        ((EditText) wallet.findViewById(R.id.et_withdraw_money)).setText("20");
        wallet.findViewById(R.id.btn_apply).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_code).performClick();
        assertEquals(wallet.getString(R.string.auth_register_mobile_invalid), toast());
        // No code is stored for the refused number.
        assertNull(Store.lastCode(shortPhone.strPhone));
    }

    @Test
    public void theStatementListsAllIncomeAndWithdrawalsAndOpensARecord() {
        User user = merchant(Store.newPhone(), "明细甲", 30);
        Store.addIncome(user.iUserId, 1, 9, 6, "美味餐厅 验证收入", "顾客丁");
        Income drawn = Store.addIncome(user.iUserId, 0, 7, -20, "提现", "");
        // Status 1 on this negative entry is what the record screen later shows as 审核中.
        drawn.iStatus = 1;
        drawn.strRemark = "提现至支付宝 ding@example.com";
        Activity wallet = wallet(user);
        wallet.findViewById(R.id.btn_income_detail).performClick();
        Activity statement = Host.next();
        assertEquals(MyIncomeActivity.class, statement.getClass());

        ListView all = incomePage(statement, 0);
        Wait.until(() -> Host.rows(all).size() == 2);
        // The withdrawal comes first. Amounts show one decimal place, with a sign: -20.0 and +6.0.
        assertEquals("提现", Host.rows(all).get(0).get(0));
        assertEquals("-20.0", Host.rows(all).get(0).get(2));
        assertEquals(Arrays.asList("美味餐厅 验证收入", "+6.0"),
                Arrays.asList(Host.rows(all).get(1).get(0), Host.rows(all).get(1).get(2)));

        // Tab 1 shows income only and tab 2 shows withdrawals only, each on its own pager page.
        clickTab(statement.findViewById(R.id.tl_1), 1);
        ListView income = incomePage(statement, 1);
        Wait.until(() -> Host.rows(income).size() == 1);
        assertEquals("美味餐厅 验证收入", Host.rows(income).get(0).get(0));
        clickTab(statement.findViewById(R.id.tl_1), 2);
        ListView drawals = incomePage(statement, 2);
        Wait.until(() -> Host.rows(drawals).size() == 1);
        assertEquals("提现", Host.rows(drawals).get(0).get(0));

        // clickRow counts header rows, so passing getHeaderViewsCount() taps the first data row.
        clickRow(drawals, drawals.getHeaderViewsCount());
        Activity detail = Host.next();
        assertEquals(MyIncomeDetailActivity.class, detail.getClass());
        Wait.until(() -> detail.findViewById(R.id.scrollview).getVisibility() == View.VISIBLE);
        assertEquals("-20.0", text(detail, R.id.tv_money));
        assertEquals("提现", text(detail, R.id.tv_type));
        assertEquals("审核中", text(detail, R.id.tv_status));
        assertEquals("提现至支付宝 ding@example.com", text(detail, R.id.et_bg3_remark));
    }

    @Test
    public void theWalletAndARecordShowTheErrorWhenTheServerGivesNoAnswerAndItsTapRetries() {
        User user = merchant(Store.newPhone(), "无应答", 12);
        Income income = Store.addIncome(user.iUserId, 1, 9, 3, "验证收入", "顾客戊");
        Activity main = myTab(user);
        StandInServer.bSilent = true;
        Activity wallet;
        Activity detail;
        try {
            main.findViewById(R.id.btn_withdraw).performClick();
            wallet = Host.next();
            // With bSilent set, the request gets no answer and the screen shows its error view
            // instead of the content.
            Wait.until(() -> wallet.findViewById(R.id.ui_loading_state_error).getVisibility() == View.VISIBLE);
            // The record screen is started directly, with the income's id under "id".
            detail = Host.start(new Intent(Host.app(), MyIncomeDetailActivity.class).putExtra("id", income.iId));
            Wait.until(() -> detail.findViewById(R.id.ui_loading_state_error).getVisibility() == View.VISIBLE);
        } finally {
            StandInServer.bSilent = false;
        }
        // Tapping the error view reloads. With answers back, the balance of 12 shows as ¥12.00.
        wallet.findViewById(R.id.ui_loading_state_error).performClick();
        Wait.until(() -> wallet.findViewById(R.id.scrollview).getVisibility() == View.VISIBLE);
        assertEquals("¥12.00", text(wallet, R.id.tv_balance));
        detail.findViewById(R.id.ui_loading_state_error).performClick();
        Wait.until(() -> detail.findViewById(R.id.scrollview).getVisibility() == View.VISIBLE);
        assertEquals("+3.0", text(detail, R.id.tv_money));
    }

    @Test
    public void theTotalIncomeOfMyTeamOpensThatSpreadsIncomeOnly() {
        User user = merchant(Store.newPhone(), "团队收入", 0);
        Spread spread = Store.addSpread("收入推广");
        // The merchant is put in a team of the new spread, and the test expects the home page's
        // data block to lead to that spread.
        Store.addTeam(spread.iSpreadId, user.iUserId);
        Store.addIncome(user.iUserId, spread.iSpreadId, 9, 2, "收入推广 验证收入", "顾客戊");
        Store.addIncome(user.iUserId, spread.iSpreadId, 9, 3, "收入推广 验证收入", "顾客己");
        // This income belongs to spread 1, not the team's spread, so the total counts only 2 + 3 =
        // 5.0.
        Store.addIncome(user.iUserId, 1, 9, 7, "别的推广 验证收入", "顾客庚");

        Host.login(user.strPhone, PASSWORD);
        Activity main = Host.settle(Host.launch());
        // Polls until the home page's data block has been created and is also shown.
        Wait.until(() -> main.findViewById(R.id.verify_homepage_data_ll) != null
                && main.findViewById(R.id.verify_homepage_data_ll).isShown());
        main.findViewById(R.id.verify_homepage_data_ll).performClick();
        Activity spreadScreen = Host.next();
        assertEquals(SpreadActivity.class, spreadScreen.getClass());
        Wait.until(() -> spreadScreen.findViewById(R.id.verify_detail_yesterday_num) != null);
        TextView tvTotal = (TextView) spreadScreen.findViewById(R.id.verify_detail_yesterday_num);
        assertEquals("总收入(元)\n5.0", tvTotal.getText().toString());
        tvTotal.performClick();
        Activity income = Host.next();
        assertEquals(MyIncomeListActivity.class, income.getClass());
        // The income list opened from the total repeats it and lists only that spread's two
        // records.
        assertEquals("总收入(元)\n5.0", text(income, R.id.tv_income_total));
        ListView list = (ListView) income.findViewById(R.id.list);
        Wait.until(() -> Host.rows(list).size() == 2);
        List<List<String>> lRows = Host.rows(list);
        assertEquals(Arrays.asList("收入推广 验证收入", "收入推广 验证收入"),
                Arrays.asList(lRows.get(0).get(0), lRows.get(1).get(0)));
    }
}
