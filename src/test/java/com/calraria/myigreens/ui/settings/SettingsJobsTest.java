/*
 * Runs the settings screens end to end under Robolectric against the in-process backend that
 * JobTestBase provides, and checks both what the screen shows and what the backend then holds.
 * Each test logs in as member 1 and reaches SettingsActivity through the Me tab and the settings
 * button. It then follows each activity the last one started, so screens are reached the way a
 * user reaches them. Settings rows use string resource ids as their view ids, so the helpers find,
 * click and read rows by those ids. After each tap the main looper is idled so posted work runs,
 * and backend replies that arrive later are awaited with waitFor rather than asserted at once.
 */
package com.calraria.myigreens.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.calraria.myigreens.JobTestBase;
import com.calraria.myigreens.R;
import com.calraria.myigreens.common.CommonParams;
import com.calraria.myigreens.ui.common.FeedbackActivity;
import com.calraria.myigreens.ui.common.WebPageActivity;
import com.calraria.myigreens.ui.home.MainActivity;
import com.calraria.myigreens.widget.NavigationBar;
import com.calraria.myigreens.widget.PropertyItem;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.umeng.socialize.UMShareAPI;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import backend.Store;

public class SettingsJobsTest extends JobTestBase {

    /**
     * Runs before every test in this class, so each test starts from versionCode 0 whatever an
     * earlier test stored.
     */
    @Before
    public void upToDate() {
        // the app is up to date, so the update check at start opens nothing
        server.store().settings.appVersion.versionCode = 0;
    }

    /** Logged in as member 1: Me tab -> settings button. */
    private SettingsActivity openSettings() throws Exception {
        login("13800000001");
        MainActivity main = launch(MainActivity.class);
        tapMeTab(main);
        click(main, R.id.btn_settings);
        // The settings click must come first: followStart takes the screen that main has just
        // started, so with no click there is nothing to follow.
        return followStart(main, SettingsActivity.class);
    }

    /**
     * Waits for a non-empty phone number because the account screen fills it in from the backend
     * after it opens. For a member with no phone the wait never ends, which is why the no-phone
     * test builds this route itself.
     */
    private AccountManagerActivity openAccountManager() throws Exception {
        SettingsActivity settings = openSettings();
        tap(settings, R.string.property_acount_manager);
        AccountManagerActivity am = followStart(settings, AccountManagerActivity.class);
        waitFor("phone shown", () -> text(am, R.id.tv_phone_number).length() > 0);
        return am;
    }

    /** Taps the Me tab's indicator (Robolectric's TabHost keeps indicators off the tab widget). */
    private static void tapMeTab(MainActivity main) {
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        // The Me tab's spec is found by the tag name of TabTag.USER_CENTER and its indicator view
        // is clicked; the looper is then idled so the tab change and the content it loads are done
        // before the next click.
        shadowOf(shadowOf(tabs).getSpecByTag(MainActivity.TabTag.USER_CENTER.getName())).getIndicatorAsView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * propertyId is a string resource id that is also the row's view id. Idling afterwards lets
     * the handler's posted work, such as starting a screen, happen before the caller checks it.
     */
    private static void tap(Activity a, int propertyId) {
        a.findViewById(propertyId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static PropertyItem row(Activity a, int propertyId) {
        return (PropertyItem) a.findViewById(propertyId);
    }

    /**
     * Sets the text only and does not idle; the submit click that follows is what the screen
     * reacts to.
     */
    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /**
     * Casts the row's end view, so this only works for rows built with a switch at the end; any
     * other row throws ClassCastException here.
     */
    private static CompoundButton endSwitch(Activity a, int propertyId) {
        return (CompoundButton) row(a, propertyId).getEndView();
    }

    /**
     * Reads the info text at the end of a row, such as the cache size shown beside the clean-cache
     * row.
     */
    private static String footInfo(Activity a, int propertyId) {
        return ((TextView) row(a, propertyId).findViewById(R.id.tv_item_property_end_info)).getText().toString();
    }

    /** T1: 帐号管理 shows the bound phone masked; a wrong retyped number is refused, the right one opens the change screen. */
    @Test
    public void maskedPhoneAndCheck() throws Exception {
        AccountManagerActivity am = openAccountManager();
        // The first three and last four digits are kept and the middle four are masked:
        // 13800000001 is shown as 138****0001.
        assertEquals("138****0001", text(am, R.id.tv_phone_number));
        assertEquals("更换手机号", text(am, R.id.btn_edit_phone));
        click(am, R.id.btn_edit_phone);
        assertEquals(View.VISIBLE, am.findViewById(R.id.check_phone_layout).getVisibility());
        // A number other than the bound one is refused on the screen itself: a toast, no started
        // activity, and the check layout still showing.
        type(am, R.id.tv_phone_number_fill, "13800000002");
        click(am, R.id.btn_edit_phone_next);
        assertEquals("校验失败", lastToast());
        assertNull(shadowOf(am).getNextStartedActivity());
        assertEquals(View.VISIBLE, am.findViewById(R.id.check_phone_layout).getVisibility());
        type(am, R.id.tv_phone_number_fill, "13800000001");
        click(am, R.id.btn_edit_phone_next);
        followStart(am, EditBindPhoneActivity.class);
    }

    /** T2: change the phone with an SMS code; the account screen then shows the new number. */
    @Test
    public void changeBoundPhone() throws Exception {
        AccountManagerActivity am = openAccountManager();
        click(am, R.id.btn_edit_phone);
        type(am, R.id.tv_phone_number_fill, "13800000001");
        click(am, R.id.btn_edit_phone_next);
        EditBindPhoneActivity edit = followStart(am, EditBindPhoneActivity.class);
        type(edit, R.id.ed_phone_number, "13900000077");
        click(edit, R.id.btn_fetch_verify_code);
        // Fetching the code is asynchronous, so the test waits until the backend has issued a code
        // for the new number and then types that same code.
        waitFor("sms code", () -> server.lastSmsCode("13900000077") != null);
        type(edit, R.id.ed_verify_code, server.lastSmsCode("13900000077"));
        click(edit, R.id.btn_submit);
        waitFor("changed", edit::isFinishing);
        assertEquals("修改成功", lastToast());
        assertEquals("13900000077", server.member(1).mobile);
        // Robolectric does not pass edit's result back to am by itself, so the test hands over
        // edit's result code and intent. Without this, am would never reload and the masked number
        // would not change.
        shadowOf(am).receiveResult(new Intent(am, EditBindPhoneActivity.class), shadowOf(edit).getResultCode(),
                shadowOf(edit).getResultIntent());
        // The new number is masked the same way: 13900000077 becomes 139****0077.
        waitFor("new number", () -> "139****0077".equals(text(am, R.id.tv_phone_number)));
    }

    /** T3: 帐号绑定 -> QQ switch on: authorised through the stand-in and bound on the backend. */
    @Test
    public void bindThirdparty() throws Exception {
        SettingsActivity settings = openSettings();
        tap(settings, R.string.property_bind_acount);
        AccountAuthActivity auth = followStart(settings, AccountAuthActivity.class);
        CompoundButton qq = endSwitch(auth, R.string.property_thirdpart_auth_qq);
        assertFalse(qq.isChecked());
        Map<String, String> data = new HashMap<>();
        data.put("iconurl", "http://img.example/qq.png");
        data.put("name", "QQ用户");
        data.put("openid", "qq-open-1");
        // The map is queued for the next authorisation, so it must be set before the toggle that
        // starts it. Its openid is what the backend is expected to store under the "qq" key.
        UMShareAPI.setNextAuthData(data);
        qq.toggle();
        waitFor("bound", () -> "绑定成功".equals(lastToast()));
        assertEquals("qq-open-1", server.member(1).openIds.get("qq"));
        assertTrue(qq.isChecked());
    }

    /** T4: 帐号绑定 -> a bound WeChat switched off is unbound on the backend. */
    @Test
    public void unbindThirdparty() throws Exception {
        // The binding is put on the backend before the screens open, so the switch starts checked
        // from the data the screen loads.
        server.member(1).openIds.put("wechat", "wx-open-1");
        SettingsActivity settings = openSettings();
        tap(settings, R.string.property_bind_acount);
        AccountAuthActivity auth = followStart(settings, AccountAuthActivity.class);
        CompoundButton wechat = endSwitch(auth, R.string.property_thirdpart_auth_wechat);
        assertTrue(wechat.isChecked());
        wechat.toggle();
        waitFor("unbound", () -> "解绑成功".equals(lastToast()));
        assertFalse(server.member(1).openIds.containsKey("wechat"));
        assertFalse(wechat.isChecked());
    }

    /** T5: the push row turns push off on the backend, and on again. */
    @Test
    public void switchPush() throws Exception {
        SettingsActivity settings = openSettings();
        CompoundButton push = endSwitch(settings, R.string.property_open_push);
        assertTrue(push.isChecked());
        tap(settings, R.string.property_open_push);
        // The backend is checked first and the switch second, because the switch is only expected
        // to follow the backend's reply.
        waitFor("push off", () -> !server.member(1).pushStatus);
        waitFor("switch off", () -> !push.isChecked());
        tap(settings, R.string.property_open_push);
        waitFor("push on", () -> server.member(1).pushStatus);
        waitFor("switch on", push::isChecked);
    }

    /**
     * T6: 关于我们 opens the backend's info page with its title, whole with its '#' and '%' (a
     * data URL would end at '#'); a pull refresh that fails closes its header.
     */
    @Test
    public void staticInfoPage() throws Exception {
        // The page holds a '#' and a '%' so that the test can see the HTML reach the WebView
        // unchanged.
        String html = "<h3 style=\"color:#2e7d32\">关于我们</h3><p>一个分享绿植的社区，100%原创。</p>";
        // The store is locked while it is changed, as the backend may be reading it while it
        // serves the app.
        synchronized (server.store()) {
            server.store().sysInfo.get("about_us").put("content", html);
        }
        SettingsActivity settings = openSettings();
        tap(settings, R.string.property_about_us);
        WebPageActivity page = followStart(settings, WebPageActivity.class);
        PullToRefreshWebView pull = (PullToRefreshWebView) page.findViewById(R.id.pull_to_refresh_webbiew);
        WebView web = pull.getRefreshableView();
        // The page is loaded after a backend reply, so the test waits until loadDataWithBaseURL
        // has been called at all before comparing its data.
        waitFor("page", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertEquals(html, shadowOf(web).getLastLoadDataWithBaseURL().data);
        // the bar's title: its content row's middle frame holds the title text
        NavigationBar nav = (NavigationBar) page.findViewById(R.id.nav_bar);
        View title = ((ViewGroup) ((ViewGroup) nav.getChildAt(0)).getChildAt(1)).getChildAt(0);
        assertEquals("关于我们", ((TextView) title).getText().toString());

        // Removing the entry makes the next fetch of this page fail, which is the failing path the
        // pull refresh needs.
        synchronized (server.store()) {
            server.store().sysInfo.remove("about_us");
        }
        pull.simulatePullFromStart();
        waitFor("refresh failed", () -> "加载失败".equals(lastToast()));
        // After the failure toast, the header must no longer be refreshing; a header left open
        // would keep this true.
        assertFalse(pull.isRefreshing());
    }

    /** T7: 意见反馈: the text is stored on the backend and the screen closes. */
    @Test
    public void sendFeedback() throws Exception {
        SettingsActivity settings = openSettings();
        tap(settings, R.string.property_feedback);
        FeedbackActivity fb = followStart(settings, FeedbackActivity.class);
        type(fb, R.id.ed_content, "希望增加多肉专区");
        click(fb, R.id.btn_submit);
        waitFor("sent", fb::isFinishing);
        assertEquals("提交成功", lastToast());
        // The feedback just sent is the last one in the backend's list. Its memberId of 1 is the
        // member that openSettings logged in.
        Store.Feedback f = server.feedbacks().get(server.feedbacks().size() - 1);
        assertEquals("希望增加多肉专区", f.content);
        assertEquals(1L, f.memberId);
    }

    /** T8: 给我们评分 opens the app's page in a market app. */
    @Test
    public void rateApp() throws Exception {
        SettingsActivity settings = openSettings();
        tap(settings, R.string.property_score_us);
        Intent market = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The market link is built from the running app's own package name.
        assertEquals(Uri.parse("market://details?id=" + app().getPackageName()), market.getData());
    }

    /** T9: 清除缓存 empties the image cache folder and shows the new size. */
    @Test
    public void clearImageCache() throws Exception {
        // The file is written before the settings screen opens, so the cache size that the screen
        // works out on opening includes it.
        File cached = new File(CommonParams.DIR_CACHE_IMAGE, "cached.img");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        SettingsActivity settings = openSettings();
        // 2048 bytes shown in KB with two decimals gives 2048 / 1024 = "2.00KB"; an empty folder
        // is shown as "0B".
        waitFor("size", () -> "2.00KB".equals(footInfo(settings, R.string.property_clean_cache)));
        tap(settings, R.string.property_clean_cache);
        waitFor("cleared", () -> "0B".equals(footInfo(settings, R.string.property_clean_cache)));
        assertFalse(cached.exists());
    }

    /** T1/T2: with no phone bound the screen says so, and 立即绑定 opens the bind screen without a check. */
    @Test
    public void bindPhoneWhenNoneBound() throws Exception {
        login("13800000001");
        // The phone is cleared after login but before MainActivity launches, so the account screen
        // loads a member with no phone; openSettings and openAccountManager cannot be used because
        // the latter waits for a phone.
        server.member(1).mobile = null;
        MainActivity main = launch(MainActivity.class);
        tapMeTab(main);
        click(main, R.id.btn_settings);
        SettingsActivity settings = followStart(main, SettingsActivity.class);
        tap(settings, R.string.property_acount_manager);
        AccountManagerActivity am = followStart(settings, AccountManagerActivity.class);
        waitFor("bind offered", () -> "立即绑定".equals(text(am, R.id.btn_edit_phone)));
        // With no phone, the field is empty and its hint carries the message instead.
        assertEquals("", text(am, R.id.tv_phone_number));
        assertEquals("还未绑定手机号", ((TextView) am.findViewById(R.id.tv_phone_number)).getHint().toString());
        click(am, R.id.btn_edit_phone);
        followStart(am, EditBindPhoneActivity.class);
    }

    /** T3 error path: a failed authorisation binds nothing and turns the switch back off. */
    @Test
    public void bindAuthFailureResetsSwitch() throws Exception {
        SettingsActivity settings = openSettings();
        tap(settings, R.string.property_bind_acount);
        AccountAuthActivity auth = followStart(settings, AccountAuthActivity.class);
        CompoundButton qq = endSwitch(auth, R.string.property_thirdpart_auth_qq);
        // Null auth data makes the next authorisation fail.
        UMShareAPI.setNextAuthData(null);
        qq.toggle();
        // A single idle is enough here: the failure is handled on the main looper without a
        // backend reply, so the toast and the reset switch can be checked at once.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("授权失败", lastToast());
        assertFalse(qq.isChecked());
        assertFalse(server.member(1).openIds.containsKey("qq"));
    }

    /** T7 rules: empty feedback is refused and nothing is sent; the text keeps 200 characters at most. */
    @Test
    public void feedbackInputRules() throws Exception {
        SettingsActivity settings = openSettings();
        tap(settings, R.string.property_feedback);
        FeedbackActivity fb = followStart(settings, FeedbackActivity.class);
        // Text of only spaces counts as empty.
        type(fb, R.id.ed_content, "   ");
        click(fb, R.id.btn_submit);
        assertEquals("内容不能为空", lastToast());
        // settle lets any request that might have been sent reach the backend, so the empty list
        // proves that nothing was sent rather than that nothing had arrived yet.
        settle();
        assertTrue(server.feedbacks().isEmpty());
        assertFalse(fb.isFinishing());
        StringBuilder longText = new StringBuilder();
        // 250 characters are typed so that the 200 limit shows: 50 are dropped and the limit toast
        // appears.
        for (int i = 0; i < 250; i++) {
            longText.append('绿');
        }
        type(fb, R.id.ed_content, longText.toString());
        assertEquals(200, text(fb, R.id.ed_content).length());
        assertEquals("最多个200字", lastToast());
    }

    /** T8 without a market app: the user is told no store was found. */
    @Test
    public void rateAppWithoutMarket() throws Exception {
        SettingsActivity settings = openSettings();
        // With checkActivities on, starting an activity that nothing resolves throws, which is
        // what happens with no market app installed. The finally block turns it off again even
        // when the assertion fails.
        shadowOf(app()).checkActivities(true);
        try {
            tap(settings, R.string.property_score_us);
            assertEquals("未找到支持评分的AppStore", lastToast());
        } finally {
            shadowOf(app()).checkActivities(false);
        }
    }
}
