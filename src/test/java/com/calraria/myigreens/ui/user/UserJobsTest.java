/*
 * End-to-end tests of the Me tab's user flows: login by SMS code and by WeChat, the user centre's
 * counts and badges, editing the profile, avatar and signature, and logout. Each test drives the
 * real activities under Robolectric against the backend held by the base class as server. It then
 * checks the screen (toasts, tab index, view text) and the member record stored on that server.
 * The helpers chain screens: openMeTab logs member 1 in and shows tab 3, and openProfile continues
 * through settings into the profile screen. Every tap is followed by idling the main looper, so
 * posted work and started activities exist before the next step reads them.
 */
package com.calraria.myigreens.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.calraria.myigreens.JobTestBase;
import com.calraria.myigreens.R;
import com.calraria.myigreens.manager.AppProfileManager;
import com.calraria.myigreens.manager.UserProfileManager;
import com.calraria.myigreens.ui.home.MainActivity;
import com.calraria.myigreens.ui.settings.SettingsActivity;
import com.calraria.myigreens.widget.NavItems;
import com.calraria.myigreens.widget.NavigationBar;
import com.calraria.myigreens.widget.PropertyItem;
import com.facebook.drawee.view.DraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.umeng.socialize.UMShareAPI;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import backend.Store;
import cn.finalteam.rxgalleryfinal.RxGalleryFinal;
import kankan.wheel.widget.WheelView;

public class UserJobsTest extends JobTestBase {

    @Before
    public void upToDate() {
        // the app is up to date, so the update check at start opens nothing
        server.store().settings.appVersion.versionCode = 0;
    }

    /**
     * Looks up the TabHost by the framework id. Throughout these tests tab 0 is where Main starts
     * and tab 3 is the Me tab, as the asserts show.
     */
    static TabHost tabs(MainActivity main) {
        return (TabHost) main.findViewById(android.R.id.tabhost);
    }

    /** Taps the Me tab's indicator (Robolectric's TabHost keeps indicators off the tab widget). */
    static void tapMeTab(MainActivity main) {
        // Finds the Me tab's spec by the USER_CENTER tag name through the Robolectric shadow and
        // clicks its indicator. Idling afterwards lets the tab switch, or the login redirect when
        // logged out, run before the caller looks.
        TabHost.TabSpec spec = shadowOf(tabs(main)).getSpecByTag(MainActivity.TabTag.USER_CENTER.getName());
        shadowOf(spec).getIndicatorAsView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Me tab while logged out: the login screen opens. */
    private static LoginActivity openLoginFromMeTab(MainActivity main) {
        tapMeTab(main);
        // While logged out the tap does not switch tabs but starts LoginActivity from main.
        // followStart hands that screen back so the test can type into it.
        return followStart(main, LoginActivity.class);
    }

    /** Logged in as member 1: MainActivity, Me tab, its header synced. */
    private MainActivity openMeTab() throws Exception {
        // This mobile is member 1's, which is why later asserts read server.member(1) and expect
        // user ID 1.
        login("13800000001");
        MainActivity main = launch(MainActivity.class);
        tapMeTab(main);
        // Index 3 proves the tap switched tabs instead of redirecting to login, so the login above
        // took effect.
        assertEquals(3, tabs(main).getCurrentTab());
        // The header fills in asynchronously. The wait ends only once the name view exists and
        // shows the seeded nickname 小绿, so later asserts read synced data rather than
        // placeholders.
        waitFor("user centre", () -> main.findViewById(R.id.login_name) != null && "小绿".equals(text(main, R.id.login_name)));
        return main;
    }

    /** Me -> settings button -> 个人资料. */
    private UserProfileActivity openProfile() throws Exception {
        // Each step depends on the previous one: the settings button lives on the Me tab, and the
        // 个人资料 row lives in SettingsActivity.
        MainActivity main = openMeTab();
        click(main, R.id.btn_settings);
        SettingsActivity settings = followStart(main, SettingsActivity.class);
        tap(settings, R.string.property_user_profile);
        return followStart(settings, UserProfileActivity.class);
    }

    /**
     * setText fires the field's text watchers but no key events, and it does not idle the looper.
     * Callers that need posted work to finish wait or tap afterwards.
     */
    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /**
     * Property rows are found by the string resource id of their label, used as the view id, so
     * R.string ids are passed here rather than R.id ones.
     */
    static void tap(Activity a, int propertyId) {
        a.findViewById(propertyId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Throws ClassCastException if the id names a view that is not a PropertyItem.
     */
    static PropertyItem row(Activity a, int propertyId) {
        return (PropertyItem) a.findViewById(propertyId);
    }

    /**
     * The save button has no id of its own. It is found inside the NavigationBar by its
     * NavItems.save entry.
     */
    static void tapSave(Activity a) {
        ((NavigationBar) a.findViewById(R.id.nav_bar)).findViewByNavItem(NavItems.save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Turns the wheel of the dialog shown last and confirms it. */
    private static void pickAndConfirm(int... wheelIdsAndIndexes) {
        // Only the most recent dialog is used, so the tap that opens it must come right before
        // this call.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        // Arguments come in pairs (wheel view id, item index). For example, (R.id.province, 0,
        // R.id.district, 3) turns the province wheel to item 0 and the district wheel to item 3.
        // An odd count throws at wheelIdsAndIndexes[i + 1]. Wheels not named keep the position the
        // dialog opened with.
        for (int i = 0; i < wheelIdsAndIndexes.length; i += 2) {
            ((WheelView) d.findViewById(wheelIdsAndIndexes[i])).setCurrentItem(wheelIdsAndIndexes[i + 1]);
        }
        // Confirming and then idling lets the chosen value reach the row before the next step.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** U1: Me tab -> login screen -> fetch code: the backend sends a code, the button counts down. */
    @Test
    public void requestSmsCode() {
        MainActivity main = launch(MainActivity.class);
        LoginActivity login = openLoginFromMeTab(main);
        type(login, R.id.ed_phone_number, "13800000009");
        click(login, R.id.btn_fetch_verify_code);
        // The server records the latest code per mobile, so a non-null value proves the request
        // reached the backend.
        waitFor("sms code", () -> server.lastSmsCode("13800000009") != null);
        waitFor("toast", () -> "发送成功".equals(lastToast()));
        // The fetch button stays disabled while its countdown runs.
        assertFalse(login.findViewById(R.id.btn_fetch_verify_code).isEnabled());
    }

    /** U2: Me tab -> login with phone and code: the screen closes and the Me tab opens. */
    @Test
    public void loginWithSmsCode() {
        MainActivity main = launch(MainActivity.class);
        LoginActivity login = openLoginFromMeTab(main);
        type(login, R.id.ed_phone_number, "13800000001");
        click(login, R.id.btn_fetch_verify_code);
        waitFor("sms code", () -> server.lastSmsCode("13800000001") != null);
        // Uses the code the server generated, so the login is accepted.
        type(login, R.id.ed_verify_code, server.lastSmsCode("13800000001"));
        click(login, R.id.btn_login);
        waitFor("login closes", login::isFinishing);
        waitFor("Me tab", () -> tabs(main).getCurrentTab() == 3);
        assertEquals("登录成功", lastToast());
        // The stored user ID is 1 because 13800000001 is member 1's mobile.
        assertEquals(Long.valueOf(1), AppProfileManager.getInstance(app()).getUserID());
    }

    /** U3: Me tab -> WeChat login: a new member is registered with the WeChat profile and logged in. */
    @Test
    public void thirdpartyLogin() {
        MainActivity main = launch(MainActivity.class);
        LoginActivity login = openLoginFromMeTab(main);
        Map<String, String> auth = new HashMap<>();
        auth.put("iconurl", "http://img.example/wx.png");
        auth.put("name", "微信用户");
        auth.put("openid", "wx-open-1");
        auth.put("unionid", "wx-union-1");
        // The next WeChat authorisation returns these values instead of asking anyone. The server
        // is expected to register a member whose openIds map has wechat mapped to the openid and
        // whose nickname is the name.
        UMShareAPI.setNextAuthData(auth);
        click(login, R.id.btn_wechat);
        waitFor("login closes", login::isFinishing);
        waitFor("Me tab", () -> tabs(main).getCurrentTab() == 3);
        // The ID comes from the app's saved session, so the assert below ties the new server
        // member to what the app logged in as.
        long id = AppProfileManager.getInstance(app()).getUserID();
        Store.Member m = server.member(id);
        assertEquals("wx-open-1", m.openIds.get("wechat"));
        assertEquals("微信用户", m.nickName);
        waitFor("nickname shown", () -> "微信用户".equals(text(main, R.id.login_name)));
    }

    /** U4: Me tab shows the member's counts and badges; a pull brings in a new message. */
    @Test
    public void userCentreSummaryAndPull() throws Exception {
        MainActivity main = openMeTab();
        // Expected texts are the server's counts plus a suffix, so these asserts follow the seed
        // data. The subscription count alone is fixed at 2.
        assertEquals(server.posts(1).size() + "发布", text(main, R.id.tv_publish_count));
        assertEquals("2订阅", text(main, R.id.tv_subscribed_count));
        assertEquals(server.followers(1).size() + "订阅者", text(main, R.id.tv_follower));
        // The badge is a view inside the row, not the row itself.
        TextView cartBadge = (TextView) row(main, R.string.property_shop_cart).findViewById(R.id.tv_item_property_msg_count);
        assertEquals(View.VISIBLE, cartBadge.getVisibility());
        TextView msgBadge = (TextView) row(main, R.string.property_messages).findViewById(R.id.tv_item_property_msg_count);
        // Read before the new message exists, so the expected badge is relative. For example, 3
        // before means the badge must show "4".
        int before = UserProfileManager.getInstance(app()).getMessageCount();

        // Adds a kind-4 (system) message for member 1 on the server. The pull on the next line
        // makes the Me tab fetch again.
        server.systemMessage(1, "通知", "新的系统消息");
        ((PullToRefreshBase<?>) main.findViewById(R.id.pull_refresh_scrollview)).simulatePullFromStart();
        waitFor("badge", () -> String.valueOf(before + 1).equals(msgBadge.getText().toString()));
        assertEquals(View.VISIBLE, msgBadge.getVisibility());
    }

    /** U5: Me tab -> 我的等级: the member's level is shown. */
    @Test
    public void myLevel() throws Exception {
        MainActivity main = openMeTab();
        tap(main, R.string.property_my_level);
        // Level2 is member 1's level as seeded on the server.
        assertEquals("Level2", lastToast());
    }

    /** U6: Me -> settings -> 个人资料: nickname, gender, birthday, region and job are saved. */
    @Test
    public void editProfile() throws Exception {
        UserProfileActivity profile = openProfile();
        ((EditText) row(profile, R.string.property_profile_nickname).findViewById(R.id.ed_item_property_end_info)).setText("小绿叶");
        tap(profile, R.string.property_profile_gender);
        // Gender wheel index 1 is saved as gender 1, as asserted below.
        pickAndConfirm(R.id.gender, 1);
        tap(profile, R.string.property_profile_birthday);
        // The year wheel starts at 1900, so index 90 is 1990. The month and day of the expected
        // 1990-03-12 come from wheels this test leaves untouched.
        pickAndConfirm(R.id.year, 1990 - 1900);
        tap(profile, R.string.property_profile_address);
        // Province index 0 and district index 3 give 北京市 and 海淀区 with region id 110108. The wheel
        // in between is left as it opened.
        pickAndConfirm(R.id.province, 0, R.id.district, 3);
        ((EditText) row(profile, R.string.property_profile_work).findViewById(R.id.ed_item_property_end_info)).setText("园艺师");
        // Nothing reaches the server before Save. The screen finishes only after the save, which
        // the wait below relies on.
        tapSave(profile);
        waitFor("saved", profile::isFinishing);
        assertEquals("保存成功", lastToast());
        Store.Member m = server.member(1);
        assertEquals("小绿叶", m.nickName);
        assertEquals(1, m.gender);
        assertEquals("北京市", m.province);
        assertEquals("海淀区", m.region);
        assertEquals(Integer.valueOf(110108), m.regionId);
        assertEquals("园艺师", m.job);
        assertEquals("1990-03-12", m.birthday);
        // The local profile cache is updated as well, not just the server record.
        assertEquals("小绿叶", UserProfileManager.getInstance(app()).getNickName());
    }

    /** U7: profile -> avatar -> picked picture uploaded, shown at once, saved with Save. */
    @Test
    public void changeAvatar() throws Exception {
        // Writes a real 800x600 PNG with the JVM's imaging classes, so the upload sends genuine
        // image bytes from the app's cache directory.
        File pic = new File(app().getCacheDir(), "me.png");
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(800, 600, java.awt.image.BufferedImage.TYPE_INT_RGB);
        javax.imageio.ImageIO.write(img, "png", pic);
        // The gallery picker returns this path instead of showing a picker. The setting is static,
        // so the finally block clears it to keep it out of other tests.
        RxGalleryFinal.setPickedImages(Collections.singletonList(pic.getAbsolutePath()));
        try {
            UserProfileActivity profile = openProfile();
            click(profile, R.id.img_avart);
            // The upload happens as soon as the picture is picked, before Save is pressed.
            waitFor("uploaded", () -> !server.store().uploads.isEmpty());
            settle();
            // the preview shows the picked picture at once
            DraweeView<?> avatar = (DraweeView<?>) profile.findViewById(R.id.img_avart);
            assertTrue(String.valueOf(avatar.getController()).contains("uri=file://" + pic.getAbsolutePath()));
            tapSave(profile);
            waitFor("saved", profile::isFinishing);
            String url = server.member(1).headUrl;
            // The member's headUrl must point at a stored upload of type faceFile. The local
            // profile then keeps the same URL.
            assertNotNull(server.upload(url));
            assertEquals("faceFile", server.upload(url).imageType);
            assertEquals(url, UserProfileManager.getInstance(app()).getHeadUrlNromal());
        } finally {
            RxGalleryFinal.setPickedImages(null);
        }
    }

    /** U8: profile -> 个人签名: the signature is saved and shown on the profile. */
    @Test
    public void editSignature() throws Exception {
        UserProfileActivity profile = openProfile();
        tap(profile, R.string.property_profile_signature);
        UserSignatureActivity sig = followStart(profile, UserSignatureActivity.class);
        // The field opens with the member's seeded signature.
        assertEquals("一盆绿萝也是森林", text(sig, R.id.ed_content));
        type(sig, R.id.ed_content, "多肉与猫");
        tapSave(sig);
        waitFor("saved", sig::isFinishing);
        assertEquals("多肉与猫", server.member(1).signature);
        // The test hands sig's result code and intent to profile itself, so the row is updated
        // from whatever the signature screen set as its result.
        shadowOf(profile).receiveResult(new Intent(profile, UserSignatureActivity.class),
                shadowOf(sig).getResultCode(), shadowOf(sig).getResultIntent());
        assertEquals("多肉与猫", row(profile, R.string.property_profile_signature).getEndInfoValue());
    }

    /** U9: Me -> settings -> 退出登录: the session ends, login shows, Main restarts on tab 0. */
    @Test
    public void logout() throws Exception {
        MainActivity main = openMeTab();
        click(main, R.id.btn_settings);
        SettingsActivity settings = followStart(main, SettingsActivity.class);
        click(settings, R.id.btn_login_action);
        // The logout confirmation dialog: the positive button ends the session.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("退出成功", lastToast());
        assertTrue(settings.isFinishing());
        assertFalse(AppProfileManager.getInstance(app()).isUserLogin());
        // A logged-out session has no user ID at all, not a zero one.
        assertNull(AppProfileManager.getInstance(app()).getUserID());
        LoginActivity login = followStart(settings, LoginActivity.class);
        // the user leaves the login screen (a back press ends in finish(); Robolectric's skips it)
        login.finish();
        shadowOf(Looper.getMainLooper()).idle();
        // After login closes without logging in, settings starts MainActivity. The -1 default
        // makes a missing EXTRA_DEFAULT_TAB_INDEX fail the assert instead of passing as 0.
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("EXTRA_DEFAULT_TAB_INDEX", -1));
    }

    /** U2 rules: an empty or malformed phone and an empty code send nothing; a wrong code is refused and the user stays logged out. */
    @Test
    public void loginInputRules() {
        MainActivity main = launch(MainActivity.class);
        LoginActivity login = openLoginFromMeTab(main);
        // Each step's toast is checked before the next input, so the order of the rules matters.
        // An empty phone is refused first.
        click(login, R.id.btn_login);
        assertEquals("手机号不能为空", lastToast());
        // Seven digits are rejected as malformed when fetching a code, before anything is sent.
        type(login, R.id.ed_phone_number, "1380000");
        click(login, R.id.btn_fetch_verify_code);
        assertEquals("手机号码格式不正确", lastToast());
        type(login, R.id.ed_phone_number, "13800000001");
        // A valid phone with an empty code is refused locally.
        click(login, R.id.btn_login);
        assertEquals("请填写验证码", lastToast());
        // A wrong code does go to the server, so the refusal toast arrives asynchronously and is
        // awaited. settle then lets any later work run before checking that nothing else changed.
        type(login, R.id.ed_verify_code, "000000");
        click(login, R.id.btn_login);
        waitFor("refused", () -> "验证码错误".equals(lastToast()));
        settle();
        assertFalse(login.isFinishing());
        assertFalse(AppProfileManager.getInstance(app()).isUserLogin());
        assertEquals(0, tabs(main).getCurrentTab());
    }

    /** Login gate: leaving the login screen without logging in keeps the current tab; the next tap asks again. */
    @Test
    public void leavingLoginKeepsTab() {
        MainActivity main = launch(MainActivity.class);
        LoginActivity login = openLoginFromMeTab(main);
        // the user leaves the login screen (a back press ends in finish(); Robolectric's skips it)
        login.finish();
        shadowOf(Looper.getMainLooper()).idle();
        // The refused tap never switched tabs, so Main stays on tab 0.
        assertEquals(0, tabs(main).getCurrentTab());
        assertFalse(AppProfileManager.getInstance(app()).isUserLogin());
        // A second tap must start LoginActivity again, showing that the first refusal was not
        // remembered.
        openLoginFromMeTab(main);
    }

    /** U8 rule: the signature keeps 20 characters at most, and those are what is saved. */
    @Test
    public void signatureAtMost20Chars() throws Exception {
        UserProfileActivity profile = openProfile();
        tap(profile, R.string.property_profile_signature);
        UserSignatureActivity sig = followStart(profile, UserSignatureActivity.class);
        // This text is 25 characters long, 5 over the limit.
        type(sig, R.id.ed_content, "一二三四五六七八九十一二三四五六七八九十多出五个字");
        assertEquals("最多个20字", lastToast());
        // The counter shows the kept length against the limit: 25 typed gives 20/20 once the text
        // is cut.
        assertEquals("20/20", text(sig, R.id.ed_content_length_tips));
        tapSave(sig);
        waitFor("saved", sig::isFinishing);
        // Only the first 20 characters are saved.
        assertEquals("一二三四五六七八九十一二三四五六七八九十", server.member(1).signature);
    }
}
