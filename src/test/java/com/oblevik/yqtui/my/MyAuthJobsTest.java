/*
 * Drives the merchant verification screen under Robolectric, starting each test from the My tab of
 * a user stored in the backend and clicking through the same screens a person would. The helpers
 * open the form, type into its list rows and plain fields, and step through the industry list, the
 * city wheels and the licence picker. Each one takes the activity the previous click started from
 * Host.next(). Results from child screens are handed back with receiveResult so the parent sees
 * them. The tests then check the backend objects the submit reached (User, CreditApply,
 * PayAccount) and the status list and step bar the form shows afterwards.
 */
package com.oblevik.yqtui.my;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblevik.yqtui.Host;
import com.oblevik.yqtui.R;
import com.oblevik.yqtui.Wait;
import com.oblevik.yqtui.global.activity.ImageSelectPicActivity;
import com.oblevik.yqtui.global.bean.UserInfoDataStruct;
import com.oblevik.yqtui.my.activity.MyAuthActivity;
import com.oblevik.yqtui.my.activity.MyAuthSelectSkillZoneActivity;
import com.oblevik.yqtui.my.activity.MyDetailInfoMarketActivity;
import com.oblevik.yqtui.my.activity.MyDetailInfoMarketCustomActivity;
import com.oblevik.yqtui.ui.cityselector.CitySelectActivity;
import com.oblevik.yqtui.ui.cityselector.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import backend.CreditApply;
import backend.MyEndpoints;
import backend.PayAccount;
import backend.StandInServer;
import backend.Store;
import backend.User;
import backend.WalletEndpoints;

import static com.oblevik.yqtui.my.MyTabJobsTest.PASSWORD;
import static com.oblevik.yqtui.my.MyTabJobsTest.clickRow;
import static com.oblevik.yqtui.my.MyTabJobsTest.myTab;
import static com.oblevik.yqtui.my.MyTabJobsTest.myTabView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Merchant verification with its industry and region pickers, its status, and the skill zone choice. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyAuthJobsTest {

    @Before
    public void setUp() {
        // Every test talks to the backend, so it has to be running before any screen opens.
        StandInServer.ensureStarted();
        // a fresh phone keeps no industries of an earlier user
        UserInfoDataStruct.getInstance().setUserMarketType((String[]) null);
    }

    /** Main → My tab → the header's 商户认证 button. */
    private static Activity authScreen(User user) {
        Activity main = myTab(user);
        myTabView(main, R.id.btn_auth).performClick();
        // The class check stops the test at once if the button opened some other screen.
        Activity auth = Host.next();
        assertEquals(MyAuthActivity.class, auth.getClass());
        return auth;
    }

    private static ListView formRows(Activity auth) {
        return (ListView) auth.findViewById(R.id.my_auth_activity_index1_fragment_content);
    }

    private static String rowValue(Activity auth, int iRow) {
        // Takes the second cell of the row as it appears through Host.rows. This is the cell the
        // tests compare with the phone, industries and region.
        return Host.rows(formRows(auth)).get(iRow).get(1);
    }

    /** Types into a form row as the user does: the field gets the focus, then the text. */
    private static void typeRow(Activity auth, int iRow, String strText) {
        // getChildAt indexes laid-out children, so this relies on all five form rows being on
        // screen at once.
        EditText edit = (EditText) formRows(auth).getChildAt(iRow).findViewById(R.id.my_auth_fragment1_list_item_edit_value);
        edit.requestFocus();
        // Robolectric's activity reports the focus only as the test sets it
        shadowOf(auth).setCurrentFocus(edit);
        // The text comes after the focus, so any watcher on the field fires while the field
        // already counts as focused, the same order a keyboard gives.
        edit.setText(strText);
    }

    /**
     * Same steps as typeRow, but for fields outside the form list, found by id.
     */
    private static void type(Activity auth, int iId, String strText) {
        EditText edit = (EditText) auth.findViewById(iId);
        edit.requestFocus();
        shadowOf(auth).setCurrentFocus(edit);
        edit.setText(strText);
    }

    private static void submit(Activity auth) {
        auth.findViewById(R.id.my_auth_activity_submit).performClick();
    }

    /** Row 2 → the industry list; ticks the rows, adds a custom one when given, confirms. */
    private static void pickIndustries(Activity auth, String strCustom, int... rows) {
        // Row 2 is the industry row, and clicking it starts the industry list screen.
        clickRow(formRows(auth), 2);
        Activity market = Host.next();
        assertEquals(MyDetailInfoMarketActivity.class, market.getClass());
        ListView list = (ListView) market.findViewById(R.id.my_detail_info_market_content);
        // The industries arrive from the backend after the screen opens, so no row is clicked
        // until the adapter holds some.
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int iRow : rows) {
            clickRow(list, iRow);
        }
        if (strCustom != null) {
            market.findViewById(R.id.my_detail_info_market_custom).performClick();
            Activity custom = Host.next();
            assertEquals(MyDetailInfoMarketCustomActivity.class, custom.getClass());
            ((EditText) custom.findViewById(R.id.my_detail_info_market_custom_edit)).setText(strCustom);
            // The custom screen finishes only for text it accepts, as the first test shows with
            // blank input. Waiting for it to finish is what proves the entry was taken.
            custom.findViewById(R.id.app_title_right).performClick();
            Wait.until(custom::isFinishing);
            // Hands the custom screen's result intent to the list screen, which then adds and
            // ticks the new industry.
            shadowOf(market).receiveResult(custom.getIntent(), Activity.RESULT_OK, shadowOf(custom).getResultIntent());
        }
        // Confirming closes the list. Callers then wait for the form row or the user's stored
        // types to change, because that update is not immediate.
        market.findViewById(R.id.app_title_right).performClick();
        Wait.until(market::isFinishing);
    }

    /** Row 3 → the city picker; picks a province and a city by their places on the wheels. */
    private static void pickRegion(Activity auth, int iProvince, int iCity) {
        // Row 3 is the region row.
        clickRow(formRows(auth), 3);
        Activity city = Host.next();
        assertEquals(CitySelectActivity.class, city.getClass());
        ((WheelView) city.findViewById(R.id.city_select_province)).setCurrentItem(iProvince);
        ((WheelView) city.findViewById(R.id.city_select_city)).setCurrentItem(iCity);
        // Confirm reads the two wheels' current items. For example, places (2, 1) become 广东省深圳市 in
        // theCityPickerFillsTheRegionRow.
        city.findViewById(R.id.city_select_confirm).performClick();
        // Checked without Wait, so the picker finishes inside the click itself.
        assertTrue(city.isFinishing());
    }

    /** The licence: the picker hands a photo back to the form. */
    private static void pickLicence(Activity auth) throws IOException {
        auth.findViewById(R.id.my_auth_activity_index2_fragment_corp_licence).performClick();
        ShadowActivity.IntentForResult started;
        // The click may start other activities for result first, so the queue is drained until the
        // picker's intent turns up. The loop throws once the queue runs dry without it.
        do {
            started = shadowOf(auth).getNextStartedActivityForResult();
        } while (!ImageSelectPicActivity.class.getName().equals(started.intent.getComponent().getClassName()));
        // A real JPEG is written so that the form receives a decodable image file, not just a
        // path.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        // nanoTime in the name gives each call in one run its own file.
        File file = new File(Host.app().getCacheDir(), "licence_" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The form reads the image path from the "select" extra of the picker's result.
        shadowOf(auth).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("select", file.getAbsolutePath()));
    }

    /** The colours of the step bar: step 1, divider, step 2, divider, step 3. */
    private static List<Integer> stepColours(Activity auth) {
        // Five entries in bar order, so a list of colours can be compared whole.
        List<Integer> lColours = new ArrayList<>();
        for (int iId : new int[] {R.id.my_auth_activity_index1, R.id.my_auth_activity_divider1,
                R.id.my_auth_activity_index2, R.id.my_auth_activity_divider2, R.id.my_auth_activity_index3}) {
            ImageView view = (ImageView) auth.findViewById(iId);
            // Step dots are GradientDrawable images and their fill colour is read. The dividers
            // have no such image, so their ColorDrawable background colour is taken instead.
            lColours.add(view.getDrawable() instanceof GradientDrawable
                    ? ((GradientDrawable) view.getDrawable()).getColor().getDefaultColor()
                    : ((ColorDrawable) view.getBackground()).getColor());
        }
        return lColours;
    }

    private static List<List<String>> statusRows(Activity auth) {
        // The status list may not exist yet. The null check makes the wait keep polling instead of
        // throwing.
        ListView list = (ListView) auth.findViewById(R.id.my_auth_activity_index3_fragment_result);
        Wait.until(() -> list != null && list.getAdapter() != null);
        return Host.rows(list);
    }

    @Test
    public void industriesArePickedAndACustomOneIsAdded() {
        User user = Store.addUser(Store.newPhone(), PASSWORD, "选行业");
        Activity auth = authScreen(user);
        // Ticks rows 0 and 2 of the list and adds one custom industry. Row 1 is left unticked.
        pickIndustries(auth, "宠物服务", 0, 2);
        // The form joins the picks with 、 in tick order, custom last, while the user record keeps
        // them comma-joined.
        Wait.until(() -> "餐饮、美容美发、宠物服务".equals(rowValue(auth, 2)));
        assertEquals("餐饮,美容美发,宠物服务", user.strMarketTypes);

        // a blank custom text is ignored; one already listed is taken without a request
        clickRow(formRows(auth), 2);
        Activity market = Host.next();
        ListView list = (ListView) market.findViewById(R.id.my_detail_info_market_content);
        // 7 is the six listed industries from a fresh list (see the next test) plus the custom one
        // added above.
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 7);
        // The confirm label counts the ticked entries: the three from the first pass.
        assertEquals("确定(3)", ((TextView) market.findViewById(R.id.app_title_right)).getText().toString());
        market.findViewById(R.id.my_detail_info_market_custom).performClick();
        Activity custom = Host.next();
        EditText edit = (EditText) custom.findViewById(R.id.my_detail_info_market_custom_edit);
        edit.setText("   ");
        custom.findViewById(R.id.app_title_right).performClick();
        // Whitespace-only text is refused, and the custom screen stays open.
        assertFalse(custom.isFinishing());
        edit.setText(" 零售 ");
        custom.findViewById(R.id.app_title_right).performClick();
        assertTrue(custom.isFinishing());
        // Surrounding spaces are trimmed before the text is handed back.
        assertEquals("零售", shadowOf(custom).getResultIntent().getStringExtra("select"));
        shadowOf(market).receiveResult(custom.getIntent(), Activity.RESULT_OK, shadowOf(custom).getResultIntent());
        // 零售 is already in the list, so it is ticked (count 3 to 4) but no row is added: the count
        // stays 7.
        assertEquals("确定(4)", ((TextView) market.findViewById(R.id.app_title_right)).getText().toString());
        assertEquals(7, list.getAdapter().getCount());
    }

    @Test
    public void confirmingBeforeTheIndustriesArriveDoesNothing() {
        // A logged-in user is needed because the list screen asks the backend for the industries.
        Host.loggedIn("急着确定");
        // opened without idling, so the list's answer has not been handled yet
        Activity market = Robolectric.buildActivity(MyDetailInfoMarketActivity.class,
                new Intent(Host.app(), MyDetailInfoMarketActivity.class).putExtra("type", 1)).create().start().resume().get();
        ListView list = (ListView) market.findViewById(R.id.my_detail_info_market_content);
        // A null adapter proves the answer is still pending when confirm is pressed.
        assertNull(list.getAdapter());
        market.findViewById(R.id.app_title_right).performClick();
        // Confirm is ignored while no list has arrived.
        assertFalse(market.isFinishing());
        // Once the answer is handled, the fresh list shows six industries.
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
    }

    @Test
    public void theCityPickerFillsTheRegionRow() {
        Activity auth = authScreen(Store.addUser(Store.newPhone(), PASSWORD, "选地区"));
        // Wheel places (2, 1) give 广东省深圳市.
        pickRegion(auth, 2, 1);
        Wait.until(() -> "广东省深圳市".equals(rowValue(auth, 3)));
        // A second pick replaces the row's value; it is not appended.
        pickRegion(auth, 1, 2);
        Wait.until(() -> "上海市浦东新区".equals(rowValue(auth, 3)));
    }

    @Test
    public void theVerificationIsSubmittedWithLicenceAndBankAccount() throws IOException {
        User user = Store.addUser(Store.newPhone(), PASSWORD, "认证商户");
        Activity auth = authScreen(user);
        // Row 0 comes prefilled with the user's own phone.
        assertEquals(user.strPhone, rowValue(auth, 0));
        int iReached = auth.getResources().getColor(R.color.app_color_blue);
        int iDot = auth.getResources().getColor(R.color.app_color_gray);
        int iLine = auth.getResources().getColor(R.color.app_line_gray);
        // Before submitting, only step 1 is blue. The dividers use the line grey and the later
        // dots the other grey.
        assertEquals(Arrays.asList(iReached, iLine, iDot, iLine, iDot), stepColours(auth));
        typeRow(auth, 1, "深圳好味餐饮有限公司");
        pickIndustries(auth, null, 0);
        pickRegion(auth, 2, 1);
        typeRow(auth, 4, "科技园一路1号");
        type(auth, R.id.et_bank_type_name, "招商银行");
        type(auth, R.id.et_bank_name, "张三");
        type(auth, R.id.et_bank_card_number, "6225880011112222");
        pickLicence(auth);
        submit(auth);
        // Submitting talks to the backend, so the test waits until the user's iCredit becomes 1.
        Wait.until(() -> user.iCredit == 1);

        CreditApply credit = MyEndpoints.credit(user.iUserId);
        assertEquals("深圳好味餐饮有限公司", credit.mFields.get("co_name"));
        assertEquals(user.strPhone, credit.mFields.get("connect_phone"));
        // spread_place joins the region and the street with no separator: 广东省深圳市 + 科技园一路1号.
        assertEquals("广东省深圳市科技园一路1号", credit.mFields.get("spread_place"));
        // Only row 0 was ticked, so a single industry is sent with no separator.
        assertEquals("餐饮", credit.mFields.get("good_field"));
        assertEquals("6225880011112222", credit.mFields.get("card_account1"));
        assertEquals("张三", credit.mFields.get("name1"));
        // The unused Alipay account is sent as an empty string rather than left out.
        assertEquals("", credit.mFields.get("card_account2"));
        // The licence bytes arrive whole: they end with the JPEG end marker's last byte.
        assertEquals(0xD9, credit.licence[credit.licence.length - 1] & 0xFF);
        // The bank card from the form is also stored as the user's first wallet account.
        PayAccount bank = WalletEndpoints.accounts(user.iUserId).get(0);
        assertEquals("6225880011112222", bank.strAccount);
        assertEquals("张三", bank.strName);

        // After the submit, the form shows a status list with one entry, and all five parts of the
        // bar turn blue.
        Wait.until(() -> statusRows(auth).size() == 1);
        assertTrue(statusRows(auth).toString(), statusRows(auth).get(0).contains("提交认证"));
        assertEquals(Collections.nCopies(5, iReached), stepColours(auth));
        // The shared UserInfoDataStruct is updated too, so other screens see the pending state.
        assertEquals(1, UserInfoDataStruct.getInstance().getUserCreditState());
    }

    @Test
    public void theFormNamesTheFirstMissingPart() throws IOException {
        User user = Store.addUser(Store.newPhone(), PASSWORD, "缺资料");
        Activity auth = authScreen(user);
        // Each submit reports only the first missing item, in this order: name, industry, region,
        // phone, licence, accounts.
        submit(auth);
        assertEquals("商户名称不能为空", ShadowToast.getTextOfLatestToast());
        typeRow(auth, 1, "缺资料商行");
        submit(auth);
        assertEquals("行业类别不能为空", ShadowToast.getTextOfLatestToast());
        pickIndustries(auth, null, 1);
        submit(auth);
        assertEquals("所在地区不能为空", ShadowToast.getTextOfLatestToast());
        // Only the street is typed and no region is picked. That passes the region check, and
        // spread_place later holds just the street.
        typeRow(auth, 4, "人民路8号");
        // The phone row is cleared so the phone check can be reached.
        typeRow(auth, 0, "");
        submit(auth);
        assertEquals("联系电话不能为空", ShadowToast.getTextOfLatestToast());
        typeRow(auth, 0, user.strPhone);
        submit(auth);
        assertEquals("请上传企业营业执照", ShadowToast.getTextOfLatestToast());
        pickLicence(auth);
        type(auth, R.id.et_bank_type_name, "工商银行");
        type(auth, R.id.et_bank_name, "李四");
        type(auth, R.id.et_alipay_name, "李四");
        submit(auth);
        // The bank account lacks its card number and the Alipay account lacks its account, so the
        // submit is refused and iCredit stays 0.
        assertEquals("账号信息填写有误", ShadowToast.getTextOfLatestToast());
        assertEquals(0, user.iCredit);

        type(auth, R.id.et_alipay_account, "lisi@example.com");
        // One complete account is enough, even with the bank fields half filled: card_account1
        // goes out empty.
        submit(auth);
        Wait.until(() -> user.iCredit == 1);
        CreditApply credit = MyEndpoints.credit(user.iUserId);
        assertEquals("人民路8号", credit.mFields.get("spread_place"));
        assertEquals("", credit.mFields.get("card_account1"));
        assertEquals("lisi@example.com", credit.mFields.get("card_account2"));
        assertEquals("李四", credit.mFields.get("name2"));
    }

    @Test
    public void aRefusedVerificationShowsItsHistoryAndMayBeAppliedAgain() {
        User user = Store.addUser(Store.newPhone(), PASSWORD, "被拒商户");
        // Seeds an earlier submit entry, timed before the review that follows.
        MyEndpoints.credit(user.iUserId).log(Store.now() - 60, "提交认证", "您的认证资料已提交，请等待审核");
        // The review below acts on a pending application, so the credit state is set to 1 first.
        user.iCredit = 1;
        MyEndpoints.reviewCredit(user.iUserId, false, "营业执照不清晰");
        Activity auth = authScreen(user);
        // Two rows, newest first: the refusal with its reason, then the original submit.
        Wait.until(() -> statusRows(auth).size() == 2);
        List<List<String>> lStatus = statusRows(auth);
        assertTrue(lStatus.toString(), lStatus.get(0).contains("认证未通过"));
        assertTrue(lStatus.toString(), lStatus.get(0).contains("认证未通过：营业执照不清晰"));
        assertTrue(lStatus.toString(), lStatus.get(1).contains("提交认证"));
        // After a refusal the submit button is relabelled for a new application.
        assertEquals("重新申请", ((TextView) auth.findViewById(R.id.my_auth_activity_submit)).getText().toString());

        // Pressing it opens a fresh form activity instead of submitting. The form's five rows are
        // rebuilt with the phone prefilled.
        submit(auth);
        Activity again = Host.next();
        assertEquals(MyAuthActivity.class, again.getClass());
        Wait.until(() -> formRows(again) != null && formRows(again).getChildCount() == 5);
        assertEquals(user.strPhone, rowValue(again, 0));
    }

    @Test
    public void theSkillZoneScreenReturnsThePickedZone() {
        // The "value" extra marks which zone is currently chosen.
        Activity zones = Host.start(new Intent(Host.app(), MyAuthSelectSkillZoneActivity.class).putExtra("value", "餐饮"));
        ListView list = (ListView) zones.findViewById(R.id.my_auth_select_skill_zone_content);
        List<List<String>> lRows = Host.rows(list);
        assertEquals(6, lRows.size());
        // Only the row matching the passed value, row 1 here, shows the chosen mark.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.my_auth_fragment_user_type_list_item_choose).getVisibility());
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.my_auth_fragment_user_type_list_item_choose).getVisibility());
        // A click picks the zone and closes the screen at once, without a confirm step.
        clickRow(list, 2);
        assertTrue(zones.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(zones).getResultCode());
        // The result carries both the row index and that row's text.
        assertEquals(2, shadowOf(zones).getResultIntent().getIntExtra("select", -1));
        assertEquals("校园", shadowOf(zones).getResultIntent().getStringExtra("value"));
    }
}
