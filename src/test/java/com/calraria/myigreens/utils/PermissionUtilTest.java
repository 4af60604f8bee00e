/*
 * Drives PermissionUtil.getInstance().request against a bare Activity and checks which callbacks
 * it makes and in what order. Permission states are set through Robolectric's application and
 * package-manager shadows. request() captures the permission screen the activity started for a
 * result, and answer() plays the user's choice back as that screen's result. The callback appends
 * a line per call to calls, and the tests compare the whole list.
 */
package com.calraria.myigreens.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The permission flow as the system runs it: the request goes out as the system's permission
 * screen, and its answer comes back to the activity, which no screen of the app handles itself.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionUtilTest {

    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private Activity activity;
    /**
     * JUnit creates a new test instance per test, so this list starts empty in each one. Only the
     * two-round test has to clear it itself.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Each overload writes its own prefix. The argument-less onPermissionGranted is the one that
     * means every permission asked for is now held.
     */
    private final PermissionUtil.PermissionResultCallBack callback = new PermissionUtil.PermissionResultCallBack() {
        @Override
        public void onPermissionGranted() {
            calls.add("all granted");
        }

        @Override
        public void onPermissionGranted(String... permissions) {
            calls.add("granted " + Arrays.toString(permissions));
        }

        @Override
        public void onPermissionDenied(String... permissions) {
            calls.add("denied " + Arrays.toString(permissions));
        }

        @Override
        public void onRationalShow(String... permissions) {
            calls.add("rationale " + Arrays.toString(permissions));
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
    }

    /** Asks for the permissions; returns the system's permission screen the request opened. */
    private ShadowActivity.IntentForResult request(String... permissions) {
        PermissionUtil.getInstance().request(activity, permissions, callback);
        shadowOf(Looper.getMainLooper()).idle();
        // Null when nothing was started, which is how allGrantedAnswersAtOnce shows that nothing
        // was asked.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** The user's answer on the system's screen, delivered back to the activity. */
    private void answer(ShadowActivity.IntentForResult asked, int... results) {
        // The names come from the request's intent, so results must follow that order and cover
        // every name. Fewer results throw at results[i].
        String[] names = asked.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        for (int i = 0; i < names.length; i++) {
            if (results[i] == PackageManager.PERMISSION_GRANTED) {
                // Granted answers are also applied on the application's shadow, so later
                // permission checks agree with the answer.
                shadowOf(activity.getApplication()).grantPermissions(names[i]);
            }
        }
        Intent data = new Intent();
        data.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names);
        data.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void allGrantedAnswersAtOnce() {
        shadowOf(activity.getApplication()).grantPermissions(CAMERA, STORAGE);
        assertNull("nothing asked", request(CAMERA, STORAGE));
        assertEquals(List.of("all granted"), calls);
    }

    /** Only the missing ones are asked, and no rationale comes before an answer. */
    @Test
    public void grantAsksOnlyMissingOnes() {
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        ShadowActivity.IntentForResult asked = request(CAMERA, STORAGE);
        // CAMERA is already held, so only STORAGE is asked for.
        assertArrayEquals(new String[] {STORAGE}, asked.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        // The rationale flag is set for STORAGE, yet no rationale is shown before the user
        // answers.
        assertEquals(List.of(), calls);

        answer(asked, PackageManager.PERMISSION_GRANTED);
        // The per-permission grant comes first, then the all-granted call.
        assertEquals(List.of("granted [" + STORAGE + "]", "all granted"), calls);
        // After answering, the helper fragment tagged PermissionUtil is no longer attached to the
        // activity.
        assertNull("helper removed", activity.getFragmentManager().findFragmentByTag("PermissionUtil"));
    }

    /** A denial the system may ask again shows the rationale; the rest are denied for good. */
    @Test
    public void denialGivesRationaleOrDenied() {
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        // The results follow the asked order: CAMERA denied, STORAGE granted. STORAGE is reported
        // granted, then CAMERA gets the rationale because its flag is true.
        answer(request(CAMERA, STORAGE), PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED);
        assertEquals(List.of("granted [" + STORAGE + "]", "rationale [" + CAMERA + "]"), calls);

        calls.clear();
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, false);
        // STORAGE was granted in the first round, so only CAMERA is asked now and one result is
        // enough. With its rationale flag false, the denial is final.
        answer(request(CAMERA, STORAGE), PackageManager.PERMISSION_DENIED);
        assertEquals(List.of("denied [" + CAMERA + "]"), calls);
    }
}
