/*
 * Drives the gold exchange (MyChargeActivity), the gold flow and the payout account screens
 * against WalletEndpoints and Store. Each test seeds a User with gold and accounts on the server
 * side, logs in through Host.login, lets the app settle, then starts the wallet screen directly
 * with an Intent. Results are checked both in the views and in the server records: the user's
 * iGold, the GoldLog entries and the account list. The row helpers here wait for layout but never
 * scroll, unlike MyTabJobsTest.clickRow, so they are used on lists whose rows fit on screen.
 */
package com.oblevik.yqtui.my.wallet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.oblevik.yqtui.Host;
import com.oblevik.yqtui.R;
import com.oblevik.yqtui.Wait;
import com.oblevik.yqtui.global.bean.UserInfoDataStruct;
import com.oblevik.yqtui.my.activity.MyChargeActivity;
import com.oblevik.yqtui.my.activity.MyDetailInfoGoldAccountActivity;
import com.oblevik.yqtui.my.activity.MyDetailInfoGoldAccountAddAndEditActivity;
import com.oblevik.yqtui.my.activity.MyGoldFlowActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import backend.GoldLog;
import backend.StandInServer;
import backend.Store;
import backend.User;
import backend.WalletEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Gold for cash with the account choice and the gold flow; the payout accounts:
 * add and edit, list and delete. The host starts the exchange and the account list.
 */
@RunWith(RobolectricTestRunner.class)
public class GoldJobsTest {

    private static final String PASSWORD = "secret1";

    @Before
    public void setUp() {
        StandInServer.ensureStarted();
    }

    /** Logs the user in and lets the app start to its main screen (settings, profile). */
    private static void started(User user) {
        // Logging in before launch lets the start load the settings and profile that the wallet
        // screens read.
        Host.login(user.strPhone, PASSWORD);
        Host.settle(Host.launch());
    }

    private static Activity start(Class<? extends Activity> cls) {
        return Host.start(new Intent(Host.app(), cls));
    }

    /** The exchange screen once its accounts have loaded. */
    private static Activity exchange(User user) {
        started(user);
        Activity charge = start(MyChargeActivity.class);
        // The latest dialog right after start is the screen's loading dialog; once it hides, the
        // accounts have loaded and the default one is filled in.
        Dialog loading = ShadowDialog.getLatestDialog();
        Wait.until(() -> !loading.isShowing());
        return charge;
    }

    private static String text(View root, int iId) {
        return ((TextView) root.findViewById(iId)).getText().toString();
    }

    private static String text(Activity activity, int iId) {
        return text(activity.getWindow().getDecorView(), iId);
    }

    private static String toast() {
        // String.valueOf turns a missing toast into "null", so the comparison simply fails instead
        // of throwing.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    private static void type(Activity activity, int iId, String strText) {
        ((EditText) activity.findViewById(iId)).setText(strText);
    }

    /** The row at a list position (headers count), once laid out. */
    private static View row(ListView list, int iPosition) {
        // The wait lasts until the row's child index, counted from the first visible position,
        // exists.
        Wait.until(() -> list.getChildCount() > iPosition - list.getFirstVisiblePosition());
        return list.getChildAt(iPosition - list.getFirstVisiblePosition());
    }

    private static void clickRow(ListView list, int iPosition) {
        list.performItemClick(row(list, iPosition), iPosition, list.getAdapter().getItemId(iPosition));
    }

    @Test
    public void goldIsExchangedToTheChosenAccountAndTheFlowShowsIt() {
        User user = Store.addUser(Store.newPhone(), PASSWORD, "金币甲");
        user.iGold = 2500;
        WalletEndpoints.addAccount(user.iUserId, 1, "jinbi@example.com", "金币甲");
        WalletEndpoints.addAccount(user.iUserId, 3, "6222020200003333", "金币甲");
        Activity charge = exchange(user);
        assertEquals("2500", text(charge, R.id.my_charge_rest));
        // With two accounts the screen preselects the first one added.
        assertEquals("jinbi@example.com", text(charge, R.id.my_charge_select_account));

        // choose the bank card
        charge.findViewById(R.id.my_charge_select).performClick();
        Dialog select = ShadowDialog.getLatestDialog();
        ListView accounts = (ListView) select.findViewById(R.id.custom_select_account_dialog_content);
        // The dialog lists the accounts in the order they were added.
        assertEquals(Arrays.asList(Arrays.asList("jinbi@example.com"), Arrays.asList("6222020200003333")),
                Host.rows(accounts));
        clickRow(accounts, 1);
        // Choosing a row closes the dialog and puts that account on the screen.
        assertFalse(select.isShowing());
        assertEquals("6222020200003333", text(charge, R.id.my_charge_select_account));

        type(charge, R.id.my_charge_gold_count, "1500");
        // The amount is worked out as the text is typed, at 100 gold per yuan with one decimal:
        // 1500 gold gives 15.0.
        assertEquals("15.0元", text(charge, R.id.my_charge_money_count));
        charge.findViewById(R.id.my_charge_submit).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm dialog shows the account holder's name rather than the account number.
        assertEquals("金币甲", text(confirm.getWindow().getDecorView(), R.id.custom_pay_result_account_number));
        assertEquals("1500", text(confirm.getWindow().getDecorView(), R.id.custom_pay_result_gold_count));
        assertEquals("15.0", text(confirm.getWindow().getDecorView(), R.id.custom_pay_result_money_count));
        confirm.findViewById(R.id.custom_pay_result_dialog_ok).performClick();
        // The remaining gold drops from 2500 to 1000 only after the server accepts.
        Wait.until(() -> "1000".equals(text(charge, R.id.my_charge_rest)));
        assertEquals(1000, UserInfoDataStruct.getInstance().getUserGold());
        assertEquals(1000, user.iGold);
        GoldLog log = WalletEndpoints.goldLogs(user.iUserId).get(0);
        assertEquals(-1500, log.iChange);
        // The log text names the account type of the account chosen, here the type-3 account.
        assertEquals("兑换15.0元至银行卡 6222020200003333", log.strContent);

        // the gold flow from the title bar
        charge.findViewById(R.id.app_title_right).performClick();
        Activity flow = Host.next();
        assertEquals(MyGoldFlowActivity.class, flow.getClass());
        ListView list = (ListView) flow.findViewById(R.id.my_gold_flow_content);
        Wait.until(() -> Host.rows(list).size() == 1);
        List<String> lRow = Host.rows(list).get(0);
        assertEquals("兑换15.0元至银行卡 6222020200003333", lRow.get(0));
        // Flow rows hold the log text in column 0 and the signed change in column 2.
        assertEquals("-1500", lRow.get(2));

        // the next exchange offers the account used last
        Activity again = start(MyChargeActivity.class);
        // A fresh exchange screen preselects the account used last, not the first one added.
        Wait.until(() -> "6222020200003333".equals(text(again, R.id.my_charge_select_account)));
    }

    @Test
    public void anExchangeIsRefusedLocallyOrByTheServerWithAToast() {
        User user = Store.addUser(Store.newPhone(), PASSWORD, "金币乙");
        user.iGold = 3000;
        Activity charge = exchange(user);
        View submit = charge.findViewById(R.id.my_charge_submit);
        type(charge, R.id.my_charge_gold_count, "1500");
        submit.performClick();
        // With no account, the account check refuses before the amount is looked at.
        assertEquals("请选择提取账户", toast());

        WalletEndpoints.addAccount(user.iUserId, 1, "yi@example.com", "金币乙");
        // A new exchange screen is needed so the account added just now is loaded.
        Activity charge2 = exchange(user);
        View submit2 = charge2.findViewById(R.id.my_charge_submit);
        // Each input trips one local rule: not a number, zero, below the minimum of 1000, and 3001
        // against a balance of 3000.
        for (String[] input : new String[][] {{"abc", "输入内容不合法"}, {"0", "请输入正确的提取额度"},
                {"999", "最小提取额度1000"}, {"3001", "余额不足"}}) {
            type(charge2, R.id.my_charge_gold_count, input[0]);
            submit2.performClick();
            assertEquals(input[1], toast());
        }

        // the gold went elsewhere meanwhile: the stand-in refuses
        user.iGold = 500;
        type(charge2, R.id.my_charge_gold_count, "1500");
        submit2.performClick();
        // The local checks still see 3000, so the confirm dialog opens and only the server can
        // refuse.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_pay_result_dialog_ok).performClick();
        Wait.until(() -> "金币余额不足".equals(toast()));
        // After the refusal the screen keeps 3000, the server keeps 500, and no log entry is
        // written.
        assertEquals("3000", text(charge2, R.id.my_charge_rest));
        assertEquals(500, user.iGold);
        assertTrue(WalletEndpoints.goldLogs(user.iUserId).isEmpty());
    }

    @Test
    public void anAccountAddedFromTheExchangeIsSelected() {
        User user = Store.addUser(Store.newPhone(), PASSWORD, "金币丙");
        user.iGold = 1000;
        Activity charge = exchange(user);
        charge.findViewById(R.id.my_charge_select).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_select_account_dialog_add).performClick();
        Activity add = Host.next();
        assertEquals(MyDetailInfoGoldAccountAddAndEditActivity.class, add.getClass());
        type(add, R.id.my_detail_info_gold_account_add_account, "bing@example.com");
        type(add, R.id.my_detail_info_gold_account_add_name, "金币丙");
        add.findViewById(R.id.my_detail_info_gold_account_add_save).performClick();
        Wait.until(add::isFinishing);
        assertEquals("添加成功", toast());
        // Returning from the add screen selects the new account without opening the dialog again.
        Wait.until(() -> "bing@example.com".equals(text(charge, R.id.my_charge_select_account)));

        type(charge, R.id.my_charge_gold_count, "1000");
        charge.findViewById(R.id.my_charge_submit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_pay_result_dialog_ok).performClick();
        Wait.until(() -> user.iGold == 0);
        // A type-1 account gets a different label in the log, and 1000 gold is worth 10.0.
        assertEquals("兑换10.0元至支付宝 bing@example.com", WalletEndpoints.goldLogs(user.iUserId).get(0).strContent);
    }

    @Test
    public void payoutAccountsAreAddedEditedAndDeletedAfterConfirming() {
        User user = Store.addUser(Store.newPhone(), PASSWORD, "账户甲");
        WalletEndpoints.addAccount(user.iUserId, 1, "first@example.com", "账户甲");
        started(user);
        Activity accounts = start(MyDetailInfoGoldAccountActivity.class);
        ListView list = (ListView) accounts.findViewById(R.id.my_detail_info_gold_account_content);
        Wait.until(() -> Host.rows(list).size() == 1);
        // Each row shows the name first and the account second.
        assertEquals(Arrays.asList("账户甲", "first@example.com"), Host.rows(list).get(0));

        // add
        accounts.findViewById(R.id.my_detail_info_gold_account_add).performClick();
        Activity add = Host.next();
        type(add, R.id.my_detail_info_gold_account_add_account, "second@example.com");
        type(add, R.id.my_detail_info_gold_account_add_name, "账户乙");
        add.findViewById(R.id.my_detail_info_gold_account_add_save).performClick();
        Wait.until(add::isFinishing);
        Wait.until(() -> Host.rows(list).size() == 2);
        // The list shows the newest account first, while WalletEndpoints keeps the order they were
        // added, so the same account sits at row 0 and index 1.
        assertEquals(Arrays.asList("账户乙", "second@example.com"), Host.rows(list).get(0));
        assertEquals("second@example.com", WalletEndpoints.accounts(user.iUserId).get(1).strAccount);

        // edit the row tapped
        clickRow(list, 0);
        Activity edit = Host.next();
        assertEquals("second@example.com", text(edit, R.id.my_detail_info_gold_account_add_account));
        type(edit, R.id.my_detail_info_gold_account_add_account, "changed@example.com");
        edit.findViewById(R.id.my_detail_info_gold_account_add_save).performClick();
        Wait.until(edit::isFinishing);
        assertEquals("编辑成功", toast());
        Wait.until(() -> Host.rows(list).get(0).contains("changed@example.com"));
        // Editing changes the existing record in place; no new account is added.
        assertEquals("changed@example.com", WalletEndpoints.accounts(user.iUserId).get(1).strAccount);

        // delete asks first; cancel keeps the account
        row(list, 1).performLongClick();
        // A long click on row 1, the first account, asks before deleting.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The question names the account by its holder's name.
        assertEquals("是否确认删除账户甲账户？", String.valueOf(shadowOf(ask).getMessage()));
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(2, WalletEndpoints.accounts(user.iUserId).size());
        row(list, 1).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Only the confirmed delete reaches the server; the list then shrinks to the edited
        // account.
        Wait.until(() -> Host.rows(list).size() == 1);
        assertEquals("删除成功", toast());
        assertEquals(1, WalletEndpoints.accounts(user.iUserId).size());
        assertEquals("changed@example.com", WalletEndpoints.accounts(user.iUserId).get(0).strAccount);
    }

    @Test
    public void anAccountNeedsNumberAndNameAndIsSavedOnce() {
        User user = Store.addUser(Store.newPhone(), PASSWORD, "账户丙");
        started(user);
        Activity add = start(MyDetailInfoGoldAccountAddAndEditActivity.class);
        View save = add.findViewById(R.id.my_detail_info_gold_account_add_save);
        type(add, R.id.my_detail_info_gold_account_add_account, "once@example.com");
        save.performClick();
        // A missing name is refused on the device with a toast.
        assertEquals("账号和名称不能为空", toast());
        type(add, R.id.my_detail_info_gold_account_add_name, "账户丙");
        save.performClick();
        // The second tap lands while the first save is still pending, and the count below shows
        // only one account was created.
        save.performClick();
        Wait.until(add::isFinishing);
        assertEquals(1, WalletEndpoints.accounts(user.iUserId).size());
    }
}
