/*
 * Drives the merchant profile screens through Robolectric against StandInServer and the backend
 * Store. Each test creates a User in Store, logs in with MyTabJobsTest.myTab, opens
 * MyDetailInfoActivity from the My tab header, edits one field and then checks the change in three
 * places: the Store's User object, the app's UserInfoDataStruct singleton or BasicCache, and a
 * detail list rebuilt by a fresh visit. Photos are written as one-colour JPEG files in the app
 * cache dir and returned through a faked picker result. The bytes the server stored are then
 * decoded to check their format and size. Host.next and Wait.until carry the flow between started
 * activities and asynchronous replies.
 */
package com.oblevik.yqtui.my;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;

import com.oblevik.yqtui.Host;
import com.oblevik.yqtui.MainActivity;
import com.oblevik.yqtui.R;
import com.oblevik.yqtui.Wait;
import com.oblevik.yqtui.global.activity.ImageSelectPicActivity;
import com.oblevik.yqtui.global.bean.UserInfoDataStruct;
import com.oblevik.yqtui.my.activity.MyDetailInfoActivity;
import com.oblevik.yqtui.my.activity.MyDetailInfoModifyMobileActivity;
import com.oblevik.yqtui.my.activity.MyDetailInfoModifyNickActivity;
import com.oblevik.yqtui.my.activity.MyDetailInfoRegisterActivity;
import com.oblevik.yqtui.utils.BasicCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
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
import static org.robolectric.Shadows.shadowOf;

/** My profile detail and its edits: mobile, avatar, nickname, and the registration info screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyProfileJobsTest {

    @Before
    public void setUp() {
        // Runs before every test so the requests the app makes while starting have a server to
        // reach.
        StandInServer.ensureStarted();
    }

    /** Main → My tab → the header's profile button. */
    private static Activity detail(User user) {
        Activity main = myTab(user);
        myTabView(main, R.id.btn_my_info_shanghu).performClick();
        // Host.next yields the activity the header click started, and the class check stops the
        // test at once if the header opened some other screen.
        Activity detail = Host.next();
        assertEquals(MyDetailInfoActivity.class, detail.getClass());
        return detail;
    }

    private static ListView rows(Activity detail) {
        return (ListView) detail.findViewById(R.id.my_detail_info_content);
    }

    /** A photo on the phone: a JPEG of one colour. */
    private static String photo(int iWidth, int iHeight) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 60, 40));
        // nanoTime keeps every file name distinct, so the two photos made in one test (400x300 and
        // 200x100) never overwrite each other.
        File file = new File(Host.app().getCacheDir(), "photo_" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    /** The picker hands the chosen file back to the screen that started it. */
    private static void pick(Activity activity, String strPath) {
        // Robolectric removes the pending for-result intent as it returns it, so each pick uses up
        // one launch of the picker, and a test that picks twice must open the picker twice.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ImageSelectPicActivity.class.getName(), picker.getComponent().getClassName());
        // The path goes back in the "select" extra with RESULT_OK, and receiveResult routes it to
        // the activity's onActivityResult under the request code of that launch.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("select", strPath));
    }

    private static void assertUploadedImage(User user, int iWidth, int iHeight) {
        byte[] image = MyEndpoints.headImage(user.iUserId);
        // The first two and last two bytes must be the JPEG start marker FF D8 and end marker FF
        // D9; the mask with 0xFF is needed because Java bytes are signed, so FF reads as -1.
        assertEquals(0xFF, image[0] & 0xFF);
        assertEquals(0xD8, image[1] & 0xFF);
        assertEquals(0xFF, image[image.length - 2] & 0xFF);
        assertEquals(0xD9, image[image.length - 1] & 0xFF);
        // NATIVE graphics mode makes BitmapFactory decode real pixels, so width and height reflect
        // what was actually uploaded rather than placeholder values.
        Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
        assertEquals(iWidth, bitmap.getWidth());
        assertEquals(iHeight, bitmap.getHeight());
    }

    @Test
    public void theDetailListsPhoneLogoNickAndPassword() {
        User user = Store.addUser(Store.newPhone(), PASSWORD, "详情商户");
        Activity detail = detail(user);
        assertEquals("商户信息", ((TextView) detail.findViewById(R.id.app_title_back_title)).getText().toString());
        List<List<String>> lRows = Host.rows(rows(detail));
        // Exactly four rows, in this order: phone, logo, nickname, change-password.
        assertEquals(4, lRows.size());
        assertTrue(lRows.toString(), lRows.get(0).contains(user.strPhone));
        assertTrue(lRows.toString(), lRows.get(1).contains("商户Logo"));
        assertTrue(lRows.toString(), lRows.get(2).contains("详情商户"));
        assertTrue(lRows.toString(), lRows.get(3).contains("修改密码"));
    }

    @Test
    public void theMobileChangesWithTheCodeSentToTheNewNumber() {
        User user = Store.addUser(Store.newPhone(), PASSWORD, "换号");
        String strOld = user.strPhone;
        Activity detail = detail(user);
        clickRow(rows(detail), 0);
        Activity modify = Host.next();
        assertEquals(MyDetailInfoModifyMobileActivity.class, modify.getClass());
        TextView tvNew = (TextView) modify.findViewById(R.id.my_detail_modify_mobile_new);
        TextView tvCode = (TextView) modify.findViewById(R.id.my_detail_modify_mobile_code);
        TextView tvConfirm = (TextView) modify.findViewById(R.id.my_detail_modify_mobile_confirm);

        // Seven digits fail the local number check; the toast is asserted without Wait because the
        // refusal happens before any request is made.
        tvNew.setText("1390000");
        modify.findViewById(R.id.my_detail_modify_mobile_get_code).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        // A number already held by another Store user passes the local check, and the server's
        // refusal arrives asynchronously, so the test waits for it.
        tvNew.setText(Store.addUser(Store.newPhone(), PASSWORD, "已注册").strPhone);
        modify.findViewById(R.id.my_detail_modify_mobile_get_code).performClick();
        Wait.until(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));

        String strNew = Store.newPhone();
        tvNew.setText(strNew);
        modify.findViewById(R.id.my_detail_modify_mobile_get_code).performClick();
        // The code only exists once the server has sent it for the new number, so the test waits
        // before reading it.
        Wait.until(() -> Store.lastCode(strNew) != null);
        // One character short of the real code keeps confirm disabled, so the screen checks the
        // code's length.
        tvCode.setText(Store.lastCode(strNew).substring(1));
        assertFalse(tvConfirm.isEnabled());
        // A full-length wrong code enables confirm; the choice of the other value guarantees it
        // never matches the code just sent.
        tvCode.setText("00000".equals(Store.lastCode(strNew)) ? "11111" : "00000");
        assertTrue(tvConfirm.isEnabled());
        tvConfirm.performClick();
        Wait.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The server refused the wrong code, so the Store still holds the old number.
        assertEquals(strOld, user.strPhone);

        tvCode.setText(Store.lastCode(strNew));
        tvConfirm.performClick();
        Wait.until(modify::isFinishing);
        assertEquals(strNew, user.strPhone);
        // A success updates the in-memory user and the cached mobile under "CACHE_USER_MOBILE",
        // the same key cacheLogin writes.
        assertEquals(strNew, UserInfoDataStruct.getInstance().getUserPhone());
        assertEquals(strNew, BasicCache.getInstance(Host.app()).ReadSharedPreferences("CACHE_USER_MOBILE"));
        // detail(user) relaunches the app from the cache, so row 0 shows the new number only if it
        // was saved there.
        assertTrue(Host.rows(rows(detail(user))).get(0).contains(strNew));
    }

    @Test
    public void theAvatarIsUploadedAndBecomesTheProfileHead() throws IOException {
        User user = Store.addUser(Store.newPhone(), PASSWORD, "换头像");
        Activity detail = detail(user);
        // Each click opens the picker once, giving pick two launches to consume.
        clickRow(rows(detail), 1);
        clickRow(rows(detail), 1);
        String strFirst = photo(400, 300);
        String strSecond = photo(200, 100);
        pick(detail, strFirst);
        // a photo picked while the first one is still uploading is dropped
        pick(detail, strSecond);
        // strHead starts empty and is only set once an upload lands.
        Wait.until(() -> !user.strHead.isEmpty());
        String strUrl = Store.url(user.strHead);
        Wait.until(() -> strUrl.equals(UserInfoDataStruct.getInstance().getUserHead()));
        // The stored image is 400x300, the first photo, which shows the second pick never reached
        // the server.
        assertUploadedImage(user, 400, 300);
        // strHead still maps to the same URL, so no later upload replaced the first.
        assertEquals(strUrl, Store.url(user.strHead));
    }

    @Test
    public void theNicknameChangesOnlyWithTwoToSixteenCharacters() {
        User user = Store.addUser(Store.newPhone(), PASSWORD, "旧简称");
        Activity detail = detail(user);
        clickRow(rows(detail), 2);
        Activity nick = Host.next();
        assertEquals(MyDetailInfoModifyNickActivity.class, nick.getClass());
        TextView tvNick = (TextView) nick.findViewById(R.id.my_detail_modify_nick_new);
        TextView tvConfirm = (TextView) nick.findViewById(R.id.my_detail_modify_nick_confirm);
        assertFalse(tvConfirm.isEnabled());
        // A single character is below the minimum of two.
        tvNick.setText("新");
        assertFalse(tvConfirm.isEnabled());
        // Seventeen characters are one more than the maximum of sixteen.
        tvNick.setText("一二三四五六七八九十一二三四五六七");
        assertFalse(tvConfirm.isEnabled());
        // Three characters fall inside the range and enable confirm.
        tvNick.setText("新简称");
        assertTrue(tvConfirm.isEnabled());
        tvConfirm.performClick();
        Wait.until(nick::isFinishing);
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("新简称", user.strNick);
        assertEquals("新简称", UserInfoDataStruct.getInstance().getUserNick());
        assertTrue(Host.rows(rows(detail(user))).get(2).contains("新简称"));
    }

    @Test
    public void theRegistrationInfoScreenSetsAvatarAndNickname() throws IOException {
        // An empty nickname leaves the user in the state the registration info screen is meant to
        // complete.
        User user = Store.addUser(Store.newPhone(), PASSWORD, "");
        // Only used to log in through the cache; the registration screen is started directly
        // afterwards.
        myTab(user);
        Activity register = Host.start(new Intent(Host.app(), MyDetailInfoRegisterActivity.class));
        register.findViewById(R.id.main_my_user_head).performClick();
        pick(register, photo(1600, 1200));
        Wait.until(() -> !user.strHead.isEmpty());
        // The 1600x1200 photo arrives at the server as 800x600, so this screen halves each side
        // before upload, unlike the detail screen.
        assertUploadedImage(user, 800, 600);

        TextView tvNick = (TextView) register.findViewById(R.id.my_detail_modify_nick_new);
        TextView tvConfirm = (TextView) register.findViewById(R.id.my_detail_modify_nick_confirm);
        tvNick.setText("小");
        assertFalse(tvConfirm.isEnabled());
        tvNick.setText("小店主");
        tvConfirm.performClick();
        Wait.until(register::isFinishing);
        assertEquals("小店主", user.strNick);
        // Finishing the registration screen starts MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(register).getNextStartedActivity().getComponent().getClassName());
    }
}
