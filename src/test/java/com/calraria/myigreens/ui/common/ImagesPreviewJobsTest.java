/*
 * Checks the image preview as a post's picture grid and the avatars open it. Each test checks the
 * URL list passed in the intent, the page shown first and the position title. It reuses navTitle
 * and swipe from WallpaperJobsTest. previewAvatars logs in, so the session is cleared after each
 * test.
 */
package com.calraria.myigreens.ui.common;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.calraria.myigreens.JobTestBase;
import com.calraria.myigreens.R;
import com.calraria.myigreens.manager.UserSessionManager;
import com.calraria.myigreens.ui.community.ArticalDetailActivity;
import com.calraria.myigreens.ui.community.UserCommunityHomeActivity;
import com.calraria.myigreens.ui.home.MainActivity;

import org.junit.After;
import org.junit.Test;

import java.util.Arrays;

/** X2: the full-screen image preview as each viewing caller opens it (publish's delete: CommunityJobsTest). */
public class ImagesPreviewJobsTest extends JobTestBase {

    @After
    public void logout() {
        // the session managers outlive the test's application
        UserSessionManager.getInstance(app()).logout();
    }

    /** A post's second picture opens the preview there; a swipe goes back to the first. */
    @Test
    public void previewPostImages() {
        MainActivity main = launch(MainActivity.class);
        ArticalDetailActivity.start(main, 501); // as a feed row does
        ArticalDetailActivity detail = followStart(main, ArticalDetailActivity.class);
        ViewGroup grid = (ViewGroup) detail.findViewById(R.id.gl_content_imgs);
        waitFor("post pictures", () -> grid.getChildCount() > 0);
        ((ViewGroup) grid.getChildAt(0)).getChildAt(1).performClick();

        ImagesPreviewActivity preview = followStart(detail, ImagesPreviewActivity.class);
        // The intent carries every picture of post 501 in order, not only the tapped one.
        assertEquals(Arrays.asList(server.baseUrl() + "/img/post-501a.png", server.baseUrl() + "/img/post-501b.png"),
                preview.getIntent().getStringArrayListExtra(ImagesPreviewActivity.EXTRA_IMAGES));
        ViewPager pager = (ViewPager) preview.findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/2", WallpaperJobsTest.navTitle(preview));
        // Dragging from x 40 to x 280 moves to the previous page.
        WallpaperJobsTest.swipe(preview, 40, 280);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("1/2", WallpaperJobsTest.navTitle(preview));
    }

    /** My avatar (user centre) and another user's avatar (their community page) open alone. */
    @Test
    public void previewAvatars() throws Exception {
        login("13800000001");
        MainActivity main = launch(MainActivity.class);
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        settle();
        click(main, R.id.user_icon);
        assertPreviewOf(followStart(main, ImagesPreviewActivity.class), server.baseUrl() + "/img/head-1.png");

        UserCommunityHomeActivity.start(main, 2); // as a post's author icon does
        UserCommunityHomeActivity home = followStart(main, UserCommunityHomeActivity.class);
        // Waiting for the nickname ensures the avatar click acts on loaded data.
        waitFor("user loaded", () -> "多肉控阿杰".equals(text(home, R.id.tv_user_nickname)));
        click(home, R.id.img_user_icon);
        assertPreviewOf(followStart(home, ImagesPreviewActivity.class), server.baseUrl() + "/img/head-2.png");
    }

    private static void assertPreviewOf(Activity preview, String url) {
        // A single avatar gives a one-page pager titled 1/1.
        assertEquals(Arrays.asList(url), preview.getIntent().getStringArrayListExtra(ImagesPreviewActivity.EXTRA_IMAGES));
        assertEquals(1, ((ViewPager) preview.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals("1/1", WallpaperJobsTest.navTitle(preview));
    }
}
