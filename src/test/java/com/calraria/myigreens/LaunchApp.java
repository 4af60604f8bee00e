/*
 * Drives a full start of the app under Robolectric with native graphics. It marks a first launch,
 * builds SplashActivity and waits until the cover time has been stored. It then follows each
 * started intent by building that activity, clicking the guide's enter button where there is one,
 * until a live MainActivity is reached. Each screen's visible text is printed along the way, and
 * at the end the main screen's decor view is drawn into a bitmap and saved as a PNG.
 */
package com.calraria.myigreens;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calraria.myigreens.manager.AppProfileManager;
import com.calraria.myigreens.ui.home.MainActivity;
import com.calraria.myigreens.ui.home.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start (README): the replacement backend on a free localhost port, then the app from
 * SplashActivity through its cover to MainActivity, printing what each screen shows and saving a
 * screenshot of MainActivity to target/main-screen.png.
 * Run with: mvn -B -q test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp extends JobTestBase {

    @Test
    public void launch() throws Exception {
        System.out.println("backend: " + server.baseUrl());
        // A fresh install: the first launch goes through the guide.
        AppProfileManager.getInstance(app()).setFirstLaunch(app(), true);
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // getCoverShowSeconds(0) rising above 0 shows the splash's request has come back and its
        // result was stored.
        waitFor("the cover", () -> AppProfileManager.getInstance(app()).getCoverShowSeconds(0) > 0);
        print(screen);
        // Advances the looper clock by 5 s, so everything the splash scheduled in that span runs
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next;
        // Stops at a MainActivity that is not finishing, or when the current screen started
        // nothing; a finishing MainActivity is passed over for whatever it started.
        while (!(screen instanceof MainActivity && !screen.isFinishing())
                && (next = shadowOf(screen).getNextStartedActivity()) != null) {
            // The class comes from the intent's component name; asSubclass throws
            // ClassCastException if it is not an Activity.
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            settle();
            print(screen);
            View enter = screen.findViewById(R.id.btn_launch_guide_enter);
            // Only screens with this button, such as the guide, get clicked; whatever the click
            // starts is read on the next pass.
            if (enter != null) {
                enter.performClick();
            }
        }
        Activity main = screen;
        // Five rounds of settle, about 2 s in all, give the main screen's requests time to return.
        for (int i = 0; i < 5; i++) {
            settle();
        }
        // The loading state shows for at least 600 ms of the looper's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        print(main);
        View root = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; createBitmap throws if either side is
        // 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static void print(Activity a) {
        System.out.println("== " + a.getClass().getSimpleName());
        print(a.getWindow().getDecorView(), "  ");
    }

    private static void print(View v, String indent) {
        // An invisible or gone view is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews print nothing. Every line keeps the same indent, so nesting does not
        // show in the output.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(indent + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), indent);
            }
        }
    }
}
