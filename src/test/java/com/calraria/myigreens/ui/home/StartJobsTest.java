/*
 * Robolectric tests of the app's start: the splash cover and its countdown, the first-launch
 * guide, tab switching and the login-gated Me tab, update checks and the package download, double
 * back to exit, and the in-app web page. Tests launch activities through JobTestBase and move the
 * main looper's clock forward to drive timers. They read the intents each activity started from
 * its shadow. Some change the backend's stored settings before launch to pick a case, such as a
 * cover link or a forced update.
 */
package com.calraria.myigreens.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TabHost;

import com.calraria.myigreens.JobTestBase;
import com.calraria.myigreens.R;
import com.calraria.myigreens.http.API;
import com.calraria.myigreens.manager.AppProfileManager;
import com.calraria.myigreens.ui.common.AppUpgradeConfirmActivity;
import com.calraria.myigreens.ui.common.LaunchGuideActiivty;
import com.calraria.myigreens.ui.common.WebPageActivity;
import com.calraria.myigreens.ui.shop.GoodsDetailActivity;
import com.calraria.myigreens.ui.user.LoginActivity;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;

public class StartJobsTest extends JobTestBase {

    private static TabHost tabs(MainActivity main) {
        // Looks up the TabHost by the platform's tabhost id.
        return (TabHost) main.findViewById(android.R.id.tabhost);
    }

    /** S1: the splash shows the cover from the backend; skipping it at its last second opens MainActivity, once. */
    @Test
    public void launchAndSkipCover() {
        SplashActivity splash = launch(SplashActivity.class);
        // The cover comes from the backend; a saved path ending in /img/launch.png shows the
        // splash has fetched and stored it.
        waitFor("cover saved", () -> AppProfileManager.getInstance(app()).getCoverImg().endsWith("/img/launch.png"));
        assertEquals("3", text(splash, R.id.cover_countdown));
        // Moving the clock 3.5 s brings the countdown from 3 down to 0, and the skip below still
        // finds MainActivity to follow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals("0", text(splash, R.id.cover_countdown));
        click(splash, R.id.cover_skip);
        MainActivity main = followStart(splash, MainActivity.class);
        assertTrue(splash.isFinishing());
        assertEquals(0, tabs(main).getCurrentTab());
        // Five more seconds let any pending countdown start fire. Draining every queued start and
        // finding no MainActivity shows that the skip cancelled it, so MainActivity opens once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        for (Intent next; (next = shadowOf(splash).getNextStartedActivity()) != null; ) {
            assertFalse(MainActivity.class.getName().equals(next.getComponent().getClassName()));
        }
    }

    /** S1: without a skip the countdown runs out and MainActivity opens. */
    @Test
    public void coverCountdownEndsInMain() {
        SplashActivity splash = launch(SplashActivity.class);
        // Waits until the stored show time, read with 0 passed, is 3, which means the backend's
        // settings were saved.
        waitFor("cover saved", () -> AppProfileManager.getInstance(app()).getCoverShowSeconds(0) == 3);
        // Five seconds outlast the three-second countdown, so the splash starts MainActivity on
        // its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        followStart(splash, MainActivity.class);
    }

    /** The first launch shows the guide once; entering it opens MainActivity. */
    @Test
    public void firstLaunchShowsGuide() {
        // With the flag set, MainActivity finishes at once and starts the guide instead.
        AppProfileManager.getInstance(app()).setFirstLaunch(app(), true);
        MainActivity main = launch(MainActivity.class);
        assertTrue(main.isFinishing());
        LaunchGuideActiivty guide = followStart(main, LaunchGuideActiivty.class);
        click(guide, R.id.btn_launch_guide_enter);
        followStart(guide, MainActivity.class);
        // Entering from the guide clears the flag, so later starts skip the guide.
        assertFalse(AppProfileManager.getInstance(app()).isFirstLaunch(app()));
    }

    /** S2: tapping the cover opens its link in the in-app web page. */
    @Test
    public void coverLinkOpensWebPage() {
        String target = server.baseUrl() + "/page/goods.html?goodsId=1";
        // The cover link is set in the backend's store before launch, so the splash fetches it
        // with the cover.
        server.store().settings.loadingPic.targetUrl = target;
        SplashActivity splash = launch(SplashActivity.class);
        waitFor("cover target", () -> target.equals(AppProfileManager.getInstance(app()).getCoverTargetUrl()));
        click(splash, R.id.cover_img);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), next.getComponent().getClassName());
        // The in-app page receives the cover's link unchanged.
        assertEquals(target, next.getStringExtra(WebPageActivity.EXTRA_URL));
    }

    /** S3 and X3: tabs switch; the Me tab asks for login and opens once the login succeeds. */
    @Test
    public void tabsAndMeTabAfterLogin() throws Exception {
        MainActivity main = launch(MainActivity.class);
        // Robolectric's TabHost keeps the specs itself; a tap on a tab's indicator selects it.
        tabs(main).setCurrentTab(2);
        // setCurrentTab itself is not gated; only a tap on the Me indicator checks the login.
        assertEquals(2, tabs(main).getCurrentTab());
        shadowOf(shadowOf(tabs(main)).getSpecByTag("USER_CENTER")).getIndicatorAsView().performClick();
        // Logged out, the tap leaves the tab at 2 and starts LoginActivity.
        assertEquals(2, tabs(main).getCurrentTab());
        LoginActivity login = followStart(main, LoginActivity.class);
        // Asks for a code through the API directly, so the backend records an SMS code that
        // lastSmsCode reads back.
        API.fetchVerifyCode("13800000001", 86).execute();
        ((EditText) login.findViewById(R.id.ed_phone_number)).setText("13800000001");
        ((EditText) login.findViewById(R.id.ed_verify_code)).setText(server.lastSmsCode("13800000001"));
        click(login, R.id.btn_login);
        waitFor("login finished", login::isFinishing);
        // After the login screen finishes, MainActivity moves to the Me tab (index 3) by itself.
        waitFor("Me tab", () -> tabs(main).getCurrentTab() == 3);
        assertTrue(AppProfileManager.getInstance(app()).isUserLogin());
    }

    /** S4: an optional update opens the confirm screen once; a forced one again on every resume. */
    @Test
    public void updateCheckAtStartAndResume() {
        // A controller is used instead of launch, so the same activity can be paused and resumed.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        Intent first = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(AppUpgradeConfirmActivity.class.getName(), first.getComponent().getClassName());
        // A pause and resume must not start the optional update screen again.
        c.pause().resume();
        settle();
        assertNull(shadowOf(c.get()).getNextStartedActivity());

        // With the store's forceBelow raised to 2, a fresh MainActivity gets a forced update, per
        // the rest of this test.
        server.store().settings.appVersion.forceBelow = 2;
        ActivityController<MainActivity> forced = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        assertTrue(shadowOf(forced.get()).getNextStartedActivity() != null);
        // A forced update starts the confirm screen again on every resume.
        forced.pause().resume();
        settle();
        assertTrue(shadowOf(forced.get()).getNextStartedActivity() != null);
    }

    /** S5: ignoring closes the screen unless forced; updating downloads the package and installs it. */
    @Test
    public void downloadOrIgnoreUpdate() {
        MainActivity main = launch(MainActivity.class);
        AppUpgradeConfirmActivity upgrade = followStart(main, AppUpgradeConfirmActivity.class);
        click(upgrade, R.id.updatebtn);
        // The download runs off the main thread, so the test polls with peek, which leaves the
        // intent queued for the next line.
        waitFor("installer", () -> shadowOf(upgrade).peekNextStartedActivity() != null);
        Intent install = shadowOf(upgrade).getNextStartedActivity();
        // This MIME type is Android's installer type for an APK.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new File(AppProfileManager.getInstance(app()).getNewVersionLocalFile()).length() > 0);
        // The update here is optional, so ignoring it finishes the screen.
        click(upgrade, R.id.igonebtn);
        assertTrue(upgrade.isFinishing());

        server.store().settings.appVersion.forceBelow = 2;
        MainActivity again = launch(MainActivity.class);
        AppUpgradeConfirmActivity forced = followStart(again, AppUpgradeConfirmActivity.class);
        // Once forced, ignoring keeps the screen open and shows a toast instead.
        click(forced, R.id.igonebtn);
        assertFalse(forced.isFinishing());
        assertEquals("请先升级版本", lastToast());
    }

    /** S5: a package sent without a length (chunked) is installed once its body has come. */
    @Test
    public void downloadWithoutLengthInstalls() throws Exception {
        // A local JDK HttpServer on an ephemeral loopback port serves the package.
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/myigreens.apk", ex -> {
            // A length of 0 in sendResponseHeaders makes the JDK server send a chunked body with
            // no Content-Length.
            ex.sendResponseHeaders(200, 0);
            try (OutputStream os = ex.getResponseBody()) {
                // Writes 3000 zero bytes; closing the stream ends the chunked body.
                os.write(new byte[3000]);
            }
        });
        files.start();
        try {
            // Points the update at the local server, using the port it was given.
            server.store().settings.appVersion.upgradeURL = "http://127.0.0.1:" + files.getAddress().getPort() + "/myigreens.apk";
            MainActivity main = launch(MainActivity.class);
            AppUpgradeConfirmActivity upgrade = followStart(main, AppUpgradeConfirmActivity.class);
            click(upgrade, R.id.updatebtn);
            waitFor("installer", () -> shadowOf(upgrade).peekNextStartedActivity() != null);
            assertEquals("application/vnd.android.package-archive", shadowOf(upgrade).getNextStartedActivity().getType());
            // All 3000 bytes reach the local file even without a length.
            assertEquals(3000, new File(AppProfileManager.getInstance(app()).getNewVersionLocalFile()).length());
            // The update button is enabled again once the download ends.
            assertTrue(upgrade.findViewById(R.id.updatebtn).isEnabled());
        } finally {
            // Stopped with no delay in finally, so a failed assertion still frees the port.
            files.stop(0);
        }
    }

    /** S9: one back press only warns; a second one within a second exits. */
    @Test
    public void doubleBackExits() {
        MainActivity main = launch(MainActivity.class);
        // The first press only shows a toast that starts with 再按一次退出.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertTrue(lastToast().startsWith("再按一次退出"));
        // The second press comes at once, well within a second, so the activity finishes.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** X1: the web page shows raw HTML; a goods command link opens the native goods detail. */
    @Test
    public void webPageShowsHtmlAndOpensGoodsLinks() {
        // EXTRA_HTML carries markup to show rather than a URL to load.
        Intent intent = new Intent(app(), WebPageActivity.class).putExtra(WebPageActivity.EXTRA_HTML, "<p>hello</p>");
        WebPageActivity web = launch(WebPageActivity.class, intent);
        android.webkit.WebView view = ((com.handmark.pulltorefresh.library.PullToRefreshWebView)
                web.findViewById(R.id.pull_to_refresh_webbiew)).getRefreshableView();
        // The markup is loaded with loadDataWithBaseURL, as the shadow records it.
        assertEquals("<p>hello</p>", shadowOf(view).getLastLoadDataWithBaseURL().data);
        // Calls the page's WebViewClient directly with a getGoodsDetail.intf link on the backend.
        // That link is taken over and opens the native goods screen instead of loading in the
        // WebView.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view,
                server.baseUrl() + "/shop/getGoodsDetail.intf?goodsId=3&enableExchange=0&settingId=0");
        Intent next = shadowOf(web).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), next.getComponent().getClassName());
    }
}
