package com.calraria.myigreens.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calraria.myigreens.JobTestBase;
import com.calraria.myigreens.R;

import org.junit.Test;

public class StartJobsTest extends JobTestBase {

    /** S1: the splash shows the cover from the backend; skipping it opens MainActivity. */
    @Test
    public void launchAndSkipCover() {
        SplashActivity splash = launch(SplashActivity.class);
        waitFor("cover countdown", () -> text(splash, R.id.cover_countdown).length() > 0);
        click(splash, R.id.cover_skip);
        MainActivity main = followStart(splash, MainActivity.class);
        assertTrue(splash.isFinishing());
        assertEquals(0, ((android.widget.TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
    }
}
