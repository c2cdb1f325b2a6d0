/*
 * Tests the kid-account flows from both sides under Robolectric. A parent merchant lists, binds,
 * renames and deletes kids, and a kid views its parent and unbinds. Users are created directly in
 * Store, with parent links set through the iParentUserId field. Afterwards the same User fields
 * are checked to prove the screens' requests reached the backend. Dialogs are taken from
 * ShadowDialog.getLatestDialog right after the click that opens them. SMS codes are read back with
 * Store.lastCode, and wrongCode gives one that cannot match.
 */
package com.oblevik.yqtui.my;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.oblevik.yqtui.Host;
import com.oblevik.yqtui.R;
import com.oblevik.yqtui.Wait;
import com.oblevik.yqtui.my.activity.MyAccountBelongActivity;
import com.oblevik.yqtui.my.activity.MyDetailInfoActivity;
import com.oblevik.yqtui.my.activity.MyKidAccountDetailActivity;
import com.oblevik.yqtui.my.activity.MyKidAccountListActivity;
import com.oblevik.yqtui.ui.AddKidAccountDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import backend.MyEndpoints;
import backend.StandInServer;
import backend.Store;
import backend.User;

import static com.oblevik.yqtui.my.MyTabJobsTest.PASSWORD;
import static com.oblevik.yqtui.my.MyTabJobsTest.clickRow;
import static com.oblevik.yqtui.my.MyTabJobsTest.myTab;
import static com.oblevik.yqtui.my.MyTabJobsTest.myTabView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Kid (sub) accounts: the parent's list, bind, detail, rename and delete; the kid's parent page and unbind. */
@RunWith(RobolectricTestRunner.class)
public class MyKidJobsTest {

    @Before
    public void setUp() {
        // Every test talks to the backend, so it has to be running first.
        StandInServer.ensureStarted();
    }

    /**
     * Every parent in these tests is made here, with iCredit set to 3 before its My tab is opened.
     */
    private static User merchant(String strNick) {
        User user = Store.addUser(Store.newPhone(), PASSWORD, strNick);
        user.iCredit = 3;
        return user;
    }

    private static User kidOf(User parent, String strNick) {
        User kid = Store.addUser(Store.newPhone(), PASSWORD, strNick);
        // Links the kid by field, bypassing the bind dialog, so the list and detail tests start
        // already bound.
        kid.iParentUserId = parent.iUserId;
        return kid;
    }

    /** Main → My tab → the header's 子账号 button. */
    private static Activity kidList(User parent) {
        Activity main = myTab(parent);
        myTabView(main, R.id.btn_kid_account).performClick();
        Activity list = Host.next();
        assertEquals(MyKidAccountListActivity.class, list.getClass());
        return list;
    }

    private static ListView rows(Activity list) {
        return (ListView) list.findViewById(R.id.list);
    }

    /** The kid list → a kid's row. */
    private static Activity kidDetail(Activity list, int iRow) {
        // The rows load from the backend, so the test waits until the wanted row exists before
        // clicking it.
        Wait.until(() -> rows(list).getAdapter() != null && rows(list).getAdapter().getCount() > iRow);
        clickRow(rows(list), iRow);
        Activity detail = Host.next();
        assertEquals(MyKidAccountDetailActivity.class, detail.getClass());
        // The detail content becomes visible only once the kid's data has loaded.
        Wait.until(() -> detail.findViewById(R.id.view_bg).getVisibility() == View.VISIBLE);
        return detail;
    }

    private static String text(Object owner, int iId) {
        // Accepts an Activity or a Dialog; any other owner fails the cast.
        View view = owner instanceof Activity ? ((Activity) owner).findViewById(iId) : ((Dialog) owner).findViewById(iId);
        return ((TextView) view).getText().toString();
    }

    private static void type(Dialog dialog, int iId, String strText) {
        ((EditText) dialog.findViewById(iId)).setText(strText);
    }

    /** A code that is not the one sent. */
    private static String wrongCode(String strCode) {
        // Maps "00000" to "11111" and every other code to "00000", so the result never equals the
        // code sent.
        return "00000".equals(strCode) ? "11111" : "00000";
    }

    @Test
    public void theParentListsItsKidsByRemarkOrNick() {
        User parent = merchant("总店");
        User kid1 = kidOf(parent, "店员一");
        User kid2 = kidOf(parent, "店员二");
        Activity list = kidList(parent);
        Wait.until(() -> Host.rows(rows(list)).size() == 2);
        // With no remark set, each row shows the nick and then the phone, in the order the kids
        // were created.
        assertEquals(Arrays.asList("店员一", kid1.strPhone), Host.rows(rows(list)).get(0));
        assertEquals(Arrays.asList("店员二", kid2.strPhone), Host.rows(rows(list)).get(1));
    }

    @Test
    public void aKidWithDataIsBoundAfterConfirmingAndNamed() {
        User parent = merchant("总店");
        User kid = Store.addUser(Store.newPhone(), PASSWORD, "老推广员");
        // A balance gives this user data of its own. That is what adds the extra confirm step
        // before binding.
        kid.dChargeMoney = 35;
        Activity list = kidList(parent);
        list.findViewById(R.id.btn_add).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();

        type(dialog, R.id.et_phone_number, "1390000");
        dialog.findViewById(R.id.btn_code).performClick();
        // A number that is too short is refused locally, before any request, so the toast is
        // checked without waiting.
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(dialog, R.id.et_phone_number, kid.strPhone);
        dialog.findViewById(R.id.btn_code).performClick();
        Wait.until(() -> Store.lastCode(kid.strPhone) != null);
        dialog.findViewById(R.id.btn_bg1_ok).performClick();
        // Confirming with an empty code is refused the same way.
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        type(dialog, R.id.et_code, Store.lastCode(kid.strPhone));
        dialog.findViewById(R.id.btn_bg1_ok).performClick();
        Wait.until(() -> dialog.findViewById(R.id.view_bg2).getVisibility() == View.VISIBLE);
        // A kid that has data stops at the confirm view (view_bg2) and is not yet bound.
        assertEquals(0, kid.iParentUserId);

        dialog.findViewById(R.id.btn_refirm).performClick();
        // The confirm press binds the kid and moves the dialog on to naming it.
        Wait.until(() -> dialog.findViewById(R.id.view_bg3).getVisibility() == View.VISIBLE);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals(parent.iUserId, kid.iParentUserId);

        EditText etRemark = (EditText) dialog.findViewById(R.id.et_bg3_remark);
        etRemark.setText("  ");
        dialog.findViewById(R.id.btn_bg3_ok).performClick();
        // Whitespace only counts as too short, and the error shows on the field.
        assertEquals("字数太短", etRemark.getError().toString());
        etRemark.setText("小王");
        dialog.findViewById(R.id.btn_bg3_ok).performClick();
        Wait.until(() -> !dialog.isShowing());
        assertEquals("小王", MyEndpoints.kidRemark(kid.iUserId));
        // The list now shows the remark instead of the nick.
        Wait.until(() -> Host.rows(rows(list)).equals(Arrays.asList(Arrays.asList("小王", kid.strPhone))));
    }

    @Test
    public void aKidWithoutDataIsBoundAtOnceAndRefusalsAreShown() {
        User parent = merchant("分店");
        User fresh = Store.addUser(Store.newPhone(), PASSWORD, "新人");
        User taken = kidOf(merchant("别家"), "别家店员");
        Activity list = kidList(parent);
        list.findViewById(R.id.btn_add).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();

        type(dialog, R.id.et_phone_number, taken.strPhone);
        dialog.findViewById(R.id.btn_code).performClick();
        // A phone already bound to another parent is refused when the code is requested.
        Wait.until(() -> "该账号已绑定主账号".equals(ShadowToast.getTextOfLatestToast()));

        type(dialog, R.id.et_phone_number, fresh.strPhone);
        dialog.findViewById(R.id.btn_code).performClick();
        Wait.until(() -> Store.lastCode(fresh.strPhone) != null);
        type(dialog, R.id.et_code, wrongCode(Store.lastCode(fresh.strPhone)));
        dialog.findViewById(R.id.btn_bg1_ok).performClick();
        Wait.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code keeps the dialog on its first view.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.view_bg1).getVisibility());

        type(dialog, R.id.et_code, Store.lastCode(fresh.strPhone));
        dialog.findViewById(R.id.btn_bg1_ok).performClick();
        // A user without data skips the confirm view and goes straight from the code to naming.
        Wait.until(() -> dialog.findViewById(R.id.view_bg3).getVisibility() == View.VISIBLE);
        assertEquals(parent.iUserId, fresh.iParentUserId);
        Wait.until(() -> Host.rows(rows(list)).equals(Arrays.asList(Arrays.asList("新人", fresh.strPhone))));
    }

    @Test
    public void aKidsDetailShowsItAndTheRemarkCanBeChanged() {
        User parent = merchant("总店");
        User kid = kidOf(parent, "店员三");
        Activity list = kidList(parent);
        Activity detail = kidDetail(list, 0);
        assertEquals("店员三", text(detail, R.id.tv_name));
        assertEquals("电话: " + kid.strPhone, text(detail, R.id.tv_phone));
        assertEquals("昵称: 店员三", text(detail, R.id.tv_nickname));
        // No remark has been set yet, so the remark field is empty.
        assertEquals("", text(detail, R.id.et_bg3_remark));

        detail.findViewById(R.id.btn_remark).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText etRemark = (EditText) dialog.findViewById(R.id.et_remark);
        dialog.findViewById(R.id.btn_ok).performClick();
        // An empty remark is refused with the same error as a blank one.
        assertEquals("字数太短", etRemark.getError().toString());
        etRemark.setText("收银小张");
        dialog.findViewById(R.id.btn_ok).performClick();
        // The new remark reaches the detail screen, the backend and the parent's list row.
        Wait.until(() -> "收银小张".equals(text(detail, R.id.et_bg3_remark)));
        assertEquals("收银小张", MyEndpoints.kidRemark(kid.iUserId));
        Wait.until(() -> Host.rows(rows(list)).get(0).get(0).equals("收银小张"));
    }

    @Test
    public void aKidIsDeletedWithTheCodeSentToTheParent() {
        User parent = merchant("总店");
        User kid = kidOf(parent, "要删的");
        User stays = kidOf(parent, "留下的");
        Activity list = kidList(parent);
        Activity detail = kidDetail(list, 0);
        detail.findViewById(R.id.btn_delete_kid).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The delete code goes to the parent's phone, not the kid's, and the dialog shows that
        // number.
        assertEquals(parent.strPhone, text(dialog, R.id.tv_phone));
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.btn_code).performClick();
        Wait.until(() -> Store.lastCode(parent.strPhone) != null);
        type(dialog, R.id.et_code, wrongCode(Store.lastCode(parent.strPhone)));
        dialog.findViewById(R.id.btn_ok).performClick();
        Wait.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code leaves the kid bound.
        assertEquals(parent.iUserId, kid.iParentUserId);

        type(dialog, R.id.et_code, Store.lastCode(parent.strPhone));
        dialog.findViewById(R.id.btn_ok).performClick();
        Wait.until(detail::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // Deleting clears only this kid's link; the other kid keeps its parent.
        assertEquals(0, kid.iParentUserId);
        assertEquals(parent.iUserId, stays.iParentUserId);
        Wait.until(() -> Host.rows(rows(list)).equals(Arrays.asList(Arrays.asList("留下的", stays.strPhone))));

        // The last kid: the list gives way to its empty state, and adding still works.
        Activity last = kidDetail(list, 0);
        // The same steps for the remaining kid, this time with the right code straight away.
        last.findViewById(R.id.btn_delete_kid).performClick();
        Dialog lastDialog = ShadowDialog.getLatestDialog();
        lastDialog.findViewById(R.id.btn_code).performClick();
        Wait.until(() -> Store.lastCode(parent.strPhone) != null);
        type(lastDialog, R.id.et_code, Store.lastCode(parent.strPhone));
        lastDialog.findViewById(R.id.btn_ok).performClick();
        Wait.until(last::isFinishing);
        assertEquals(0, stays.iParentUserId);
        // With no kids left, view_bg hides and pb shows.
        Wait.until(() -> list.findViewById(R.id.view_bg).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, list.findViewById(R.id.pb).getVisibility());
        list.findViewById(R.id.btn_add).performClick();
        // The add button still opens the bind dialog from this empty state.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AddKidAccountDialog);
    }

    @Test
    public void aKidSeesItsParentAndUnbinds() {
        User parent = merchant("总店老板");
        User kid = kidOf(parent, "小店员");
        Activity main = myTab(kid);
        // A bound kid's My tab shows the kid banner.
        assertEquals(View.VISIBLE, myTabView(main, R.id.view_bg_kid).getVisibility());
        myTabView(main, R.id.btn_my_info_shanghu).performClick();
        Activity detail = Host.next();
        assertEquals(MyDetailInfoActivity.class, detail.getClass());
        assertEquals("个人信息", text(detail, R.id.app_title_back_title));
        ListView detailRows = (ListView) detail.findViewById(R.id.my_detail_info_content);
        // Row 4 of the kid's info list names the parent, and clicking it opens the parent page.
        assertTrue(Host.rows(detailRows).get(4).contains("总店老板"));
        clickRow(detailRows, 4);
        Activity belong = Host.next();
        assertEquals(MyAccountBelongActivity.class, belong.getClass());
        assertEquals("总店老板", text(belong, R.id.tv_name));
        assertEquals(parent.strPhone, text(belong, R.id.tv_phone));

        belong.findViewById(R.id.btn_relieve).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming with an empty code is refused before any request.
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.btn_code).performClick();
        // The unbind code goes to the kid's own phone.
        Wait.until(() -> Store.lastCode(kid.strPhone) != null);
        type(dialog, R.id.et_code, Store.lastCode(kid.strPhone));
        dialog.findViewById(R.id.btn_ok).performClick();
        Wait.until(belong::isFinishing);
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
        // Unbinding closes both the parent page and the info screen beneath it.
        assertTrue(detail.isFinishing());
        assertEquals(0, kid.iParentUserId);
        // Once unbound, the tab shows the verification button again and hides the kid banner.
        Wait.until(() -> myTabView(main, R.id.btn_auth).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, myTabView(main, R.id.view_bg_kid).getVisibility());
        assertFalse(dialog.isShowing());
    }
}
