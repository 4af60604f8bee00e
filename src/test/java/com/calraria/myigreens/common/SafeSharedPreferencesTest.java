/*
 * Tests SafeSharedPreferences on throwaway files. It covers typed reads that fall back to
 * defaults, removal by writing null, and ProfileWathor watchers that are told of changes on the
 * main thread. recorder turns each watcher call into the key plus whether the call ran on the main
 * looper's thread. idle runs the main looper so that posted notices arrive before the asserts.
 */
package com.calraria.myigreens.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SafeSharedPreferencesTest {

    private static SafeSharedPreferences open(String file) {
        return new SafeSharedPreferences(RuntimeEnvironment.getApplication(), file);
    }

    /** Watcher calls as "key@main?". */
    private static SafeSharedPreferences.ProfileWathor recorder(List<String> calls) {
        return (key, sp) -> calls.add(key + "@" + (Thread.currentThread() == Looper.getMainLooper().getThread()));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A value of another type or a missing one reads as the default; a null String removes the key. */
    @Test
    public void defaultsAndRemoval() {
        SafeSharedPreferences sp = open("_t_defaults");
        sp.putInt("n", 3);
        sp.putString("s", "x");
        // Key n holds an int, so reading it as a String or a boolean gives the default instead of
        // a ClassCastException; s read as a long does the same.
        assertEquals("d", sp.getString("n", "d"));
        assertEquals(7L, sp.getLong("s", 7L));
        assertTrue(sp.getBoolean("n", true));
        assertEquals(5, sp.getInt("missing", 5));
        assertEquals(3, sp.getInt("n", 0));

        sp.putString("s", null);
        assertFalse(sp.contains("s"));
        // The one-argument getString gives null for a missing key.
        assertEquals(null, sp.getString("s"));
    }

    /** Watchers get the raw key on the main thread, also for a write from another thread, once each. */
    @Test
    public void watchersCalledOnMainWithRawKey() throws Exception {
        SafeSharedPreferences sp = open("_t_watch");
        List<String> calls = new ArrayList<>();
        SafeSharedPreferences.ProfileWathor w = recorder(calls);
        sp.registerProfileWathor(w);
        // Registered twice but expected once per change, so registering the same watcher again
        // adds nothing.
        sp.registerProfileWathor(w);

        sp.putBoolean("isLogin", true);
        // The write runs off main. join makes sure it is done before idle runs the notice it
        // posted.
        Thread t = new Thread(() -> sp.putString("nickName", "小绿"));
        t.start();
        t.join();
        idle();
        // isLogin comes before nickName, so notices keep the order of the writes; both ran on
        // main.
        assertEquals(List.of("isLogin@true", "nickName@true"), calls);

        sp.unregisterProfileWathor(w);
        // After unregister the write still happens, but the calls list stays at 2.
        sp.putBoolean("isLogin", false);
        idle();
        assertEquals(2, calls.size());
    }

    /** A store made from an old one takes over its watchers; the old file no longer notifies. */
    @Test
    public void newStoreTakesOverWatchers() {
        SafeSharedPreferences guest = open("_t_U_P_guest");
        List<String> calls = new ArrayList<>();
        guest.registerProfileWathor(recorder(calls));
        // Built from guest, the user store takes guest's watchers; from then on writes to guest's
        // file reach none of them.
        SafeSharedPreferences user = new SafeSharedPreferences(guest, RuntimeEnvironment.getApplication(), "_t_U_P_1");

        user.putString("headUrl", "h");
        guest.putString("headUrl", "old");
        idle();
        // The single call comes from the user write; the guest write of old is not reported.
        assertEquals(List.of("headUrl@true"), calls);
        assertEquals("h", user.getString("headUrl"));
    }
}
