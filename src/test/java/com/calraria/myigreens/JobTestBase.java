/*
 * Sets up each Robolectric job test and tears it down. Before a test it starts BackendServer on
 * port 0, points the app at it through the myigreens.baseUrl system property, grants the runtime
 * permissions and marks the launch guide as seen. After a test it drains OkHttp's running calls,
 * stops the server and clears static caches by reflection. The helpers drive activities and the
 * main looper. waitFor and settle poll by idling the looper between short sleeps, because replies
 * arrive on OkHttp threads and post back to main. login calls the API directly and feeds the
 * result into UserSessionManager.
 */
package com.calraria.myigreens;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calraria.myigreens.http.API;
import com.calraria.myigreens.json.Json;
import com.calraria.myigreens.json.LoginJsonResult;
import com.calraria.myigreens.manager.AppProfileManager;
import com.calraria.myigreens.manager.SystemDictManager;
import com.calraria.myigreens.manager.UserProfileManager;
import com.calraria.myigreens.manager.UserSessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Base of the jobs' tests: the replacement backend on a free localhost port, the app pointed at
 * it, the permissions the start asks for granted, and helpers that wait for replies on the main
 * looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

    /**
     * Replaced in every startBackend, so a test only ever talks to its own server; its lastSmsCode
     * lets login finish the SMS step.
     */
    protected BackendServer server;

    @Before
    public void startBackend() {
        // Port 0 lets the system pick a free port, so baseUrl() carries the real one; the property
        // is set before the test body, so every request of the test goes to this server.
        server = BackendServer.start(0);
        System.setProperty("myigreens.baseUrl", server.baseUrl());
        // Robolectric's shadow Application then reports these permissions as granted to any check
        // the activities make.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        // The launch guide has been seen; the start's own test clears this.
        AppProfileManager.getInstance(app()).setFirstLaunch(app(), false);
    }

    @After
    public void stopBackend() throws Exception {
        // Requests still under way are answered and handled in this test, not in the next one.
        java.lang.reflect.Field engine = com.calraria.myigreens.http.engine.HttpEngine.class.getDeclaredField("client");
        engine.setAccessible(true);
        okhttp3.Dispatcher calls = ((okhttp3.OkHttpClient) engine.get(com.calraria.myigreens.http.engine.HttpEngine.getInstance())).dispatcher();
        // Waits at most 5 s. Each pass idles the main looper so callbacks a finishing call posted
        // run here, and the last idle after the loop handles what the final call posted.
        long end = System.currentTimeMillis() + 5000;
        while (calls.runningCallsCount() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
        // Each test has its own Application and preferences: the next one starts with fresh managers.
        for (Class<?> c : new Class<?>[]{AppProfileManager.class, UserProfileManager.class,
                UserSessionManager.class, SystemDictManager.class}) {
            // getDeclaredField throws if a listed class has no static field named instance, which
            // fails the teardown; setting it to null drops the singleton built on this test's
            // Application.
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // FileProvider keeps each authority's roots, made from the first test's folders.
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        // Clearing the whole map drops the roots of every authority, not only those this test
        // used.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds; replies come in on OkHttp's threads. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Polls for up to 10 s. Each pass idles the looper before checking, so a reply posted
        // since the last pass is handled first. On timeout assertTrue fails with the given name.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Interruption is rethrown unchecked so callers need not declare
                // InterruptedException.
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets pending replies arrive and be handled. */
    protected static void settle() {
        // Unlike waitFor this has no condition: it always spends about 400 ms, idling every 20 ms,
        // for replies the caller cannot name.
        long end = System.currentTimeMillis() + 400;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(app(), cls));
    }

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start, resume and visible; settle() then lets
        // the requests sent while it was created come back.
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return a;
    }

    /** Opens the activity the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T followStart(Activity from, Class<T> expected) {
        // Robolectric removes the intent it returns from its record, so a second call does not see
        // the same start again.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started from " + from, next != null);
        // Only the class name is compared; the intent's extras go on to launch unchanged.
        assertTrue("started " + next.getComponent(), expected.getName().equals(next.getComponent().getClassName()));
        return launch(expected, next);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertTrue("no view " + id, v != null);
        // performClick runs the listener on this thread; the idle then runs anything the listener
        // posted to the main looper.
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity a, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if no
        // view has this id.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String lastToast() {
        // Reads Robolectric's record of the latest Toast shown in this test.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs in as the app does after LoginActivity: SMS code, captcha check, session applied. */
    protected long login(String mobile) throws Exception {
        // Asking for a code first makes the server hold one for this mobile, which lastSmsCode
        // reads back for the login call.
        API.fetchVerifyCode(mobile, 86).execute();
        String body = API.login(mobile, server.lastSmsCode(mobile)).execute();
        // Json.parse gives null for a body it cannot read, so a failed login surfaces here as a
        // NullPointerException on r.
        LoginJsonResult r = Json.parse(body, LoginJsonResult.class);
        UserSessionManager.LoginResult result = new UserSessionManager.LoginResult();
        result.setUid(r.getUid());
        result.setToken(r.getToken());
        result.setLoginAccount(mobile);
        result.setUserInfo(r.getUser());
        result.setLoginResultCode(1);
        // onLoginFinish applies the session; settle then lets any requests it started finish
        // before the test goes on.
        UserSessionManager.getInstance(app()).onLoginFinish(result);
        settle();
        return r.getUid();
    }
}
