/*
 * Drives the wallpaper tab on the main screen against the test backend. It covers the group list
 * with up to four thumbnails a row, the full-screen gallery that runs through all groups, saving
 * the shown image into the media store, and page-by-page loading. The static helpers are
 * package-visible and shared with ImagesPreviewJobsTest. groupCount and pull advance the main
 * looper's clock in 100 ms steps, so polling through them also runs delayed UI work.
 */
package com.calraria.myigreens.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calraria.myigreens.JobTestBase;
import com.calraria.myigreens.R;
import com.calraria.myigreens.imageloader.ImageLoader;
import com.calraria.myigreens.model.WallpaperGroup;
import com.calraria.myigreens.ui.home.MainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import backend.Store;

public class WallpaperJobsTest extends JobTestBase {

    /**
     * W1: the wallpaper tab lists the backend's groups, four thumbnails each; after a refresh a
     * group left with two shows two in its reused row.
     */
    @Test
    public void browseGroups() {
        MainActivity main = launch(MainActivity.class);
        ListView list = wallpaperList(main).getRefreshableView();
        // Two groups are seeded. List position 0 is a header, so the groups sit at positions 1 and
        // 2.
        waitFor("groups", () -> groupCount(list) == 2);
        View row = rowOf(list, 1);
        assertEquals("春日", ((WallpaperGroup) list.getItemAtPosition(1)).getName());
        assertEquals(View.VISIBLE, row.findViewById(R.id.imageview4).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.listview_pull_to_refresh).getVisibility());

        assertEquals(View.VISIBLE, rowOf(list, 2).findViewById(R.id.imageview3).getVisibility());
        // The store is changed under its lock. The subList is copied into a new list so the group
        // holds its own two wallpapers rather than a view of the old list.
        synchronized (server.store()) {
            Store.WallpaperGroup forest = server.store().wallpaperGroups.get(1);
            forest.wallpapers = new java.util.ArrayList<>(forest.wallpapers.subList(0, 2));
        }
        pull(wallpaperList(main), true);
        View forestRow = rowOf(list, 2);
        // The reused row hides unused thumbnails as INVISIBLE, not GONE, so the row keeps its
        // layout.
        assertEquals(View.VISIBLE, forestRow.findViewById(R.id.imageview2).getVisibility());
        assertEquals(View.INVISIBLE, forestRow.findViewById(R.id.imageview3).getVisibility());
        assertEquals(View.INVISIBLE, forestRow.findViewById(R.id.imageview4).getVisibility());
    }

    /**
     * W2: a thumbnail of the second group opens the full-screen gallery on that wallpaper; a swipe
     * back crosses into the first group, and a tap hides then shows the overlay.
     */
    @Test
    public void viewGalleryAcrossGroups() {
        MainActivity main = launch(MainActivity.class);
        ListView list = wallpaperList(main).getRefreshableView();
        waitFor("groups", () -> groupCount(list) == 2);
        rowOf(list, 2).findViewById(R.id.imageview1).performClick();
        WallPaperGalleryActivity gallery = followStart(main, WallPaperGalleryActivity.class);
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.viewpager);
        // The gallery runs through all groups in one pager. The first group's four wallpapers take
        // pages 0 to 3, so the second group's first wallpaper is page 4.
        assertEquals(4, pager.getCurrentItem());
        assertEquals("森林", navTitle(gallery));

        // A rightward drag goes back one page, to 3, the last wallpaper of the first group, and
        // the title follows that group's name.
        swipe(gallery, 40, 280);
        assertEquals(3, pager.getCurrentItem());
        assertEquals("春日", navTitle(gallery));

        View overlay = gallery.findViewById(R.id.bg_wallpaper_top);
        // A tap toggles the top overlay between GONE and VISIBLE.
        tap(gallery);
        assertEquals(View.GONE, overlay.getVisibility());
        tap(gallery);
        assertEquals(View.VISIBLE, overlay.getVisibility());
    }

    /**
     * W3: the download button puts the shown wallpaper's image into the media store. Native
     * graphics: windows count as shown (Fresco loads an image only then) and the saved image is
     * really decoded and compressed.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void saveWallpaper() throws Exception {
        MainActivity main = launch(MainActivity.class);
        ListView list = wallpaperList(main).getRefreshableView();
        waitFor("groups", () -> groupCount(list) == 2);
        rowOf(list, 1).findViewById(R.id.imageview2).performClick();
        WallPaperGalleryActivity gallery = followStart(main, WallPaperGalleryActivity.class);
        String url = server.baseUrl() + "/img/wp-2.png";
        // The download is pressed only after the loader has the image cached, because the save is
        // checked right after the click with no further wait.
        waitFor("wallpaper image cached", () -> ImageLoader.getInstance().getImageCache(url) != null);

        ShadowContentResolver resolver = shadowOf(gallery.getContentResolver());
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // the resolver numbers the test's first insert 1
        resolver.registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), saved);
        click(gallery, R.id.wallpaper_download);

        assertEquals("保存成功", lastToast());
        assertEquals(1, resolver.getInsertStatements().size());
        assertEquals("image/jpeg", resolver.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.Media.MIME_TYPE));
        byte[] jpeg = saved.toByteArray();
        // A JPEG starts with the bytes FF D8, and more than 100 bytes rules out an empty or stub
        // write.
        assertTrue("JPEG written", jpeg.length > 100 && (jpeg[0] & 0xFF) == 0xFF && (jpeg[1] & 0xFF) == 0xD8);
        // Nothing was deleted after the insert.
        assertEquals(0, resolver.getDeleteStatements().size());
    }

    /**
     * W1 paging (DataLoadControler + PageLoadRecord): the first page, then the next pages as the
     * user pulls up; past the last page the list stays as it is; a pull down reloads the first
     * page, and paging goes on from there.
     */
    @Test
    public void pagingToTheLastPage() {
        Store.WallpaperGroup seedGroup = server.store().wallpaperGroups.get(0);
        // Adds groups 分组3 to 分组25, which is 23 more and 25 in all, each sharing the first group's
        // wallpaper list. With the header at position 0, group 分组n sits at list position n.
        for (int i = 3; i <= 25; i++) {
            Store.WallpaperGroup g = new Store.WallpaperGroup();
            g.name = "分组" + i;
            g.wallpapers = seedGroup.wallpapers;
            server.store().wallpaperGroups.add(g);
        }
        MainActivity main = launch(MainActivity.class);
        PullToRefreshListView ptr = wallpaperList(main);
        ListView list = ptr.getRefreshableView();
        waitFor("first page", () -> groupCount(list) == 10);

        // With pages of 10, pulls up give 20 and then 25, and a third pull past the last page
        // leaves 25.
        pull(ptr, false);
        assertEquals(20, groupCount(list));
        assertEquals("分组11", ((WallpaperGroup) list.getItemAtPosition(11)).getName());
        pull(ptr, false);
        assertEquals(25, groupCount(list));
        pull(ptr, false);
        assertEquals(25, groupCount(list));
        assertEquals("分组25", ((WallpaperGroup) list.getItemAtPosition(25)).getName());

        // A pull down drops back to the first page of 10. The next pull up loads page two again,
        // ending at 分组20.
        pull(ptr, true);
        assertEquals(10, groupCount(list));
        pull(ptr, false);
        assertEquals(20, groupCount(list));
        assertEquals("分组20", ((WallpaperGroup) list.getItemAtPosition(20)).getName());
    }

    /** A user's pull down (refresh) or up (more), waited for until the header or footer is gone. */
    static void pull(PullToRefreshListView ptr, boolean down) {
        if (down) {
            ptr.simulatePullFromStart();
        } else {
            ptr.simulatePullFromEnd();
        }
        assertTrue(ptr.isRefreshing());
        // Only the header or footer is awaited; callers check the rows themselves.
        waitFor("pull done", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return !ptr.isRefreshing();
        });
    }

    static PullToRefreshListView wallpaperList(Activity main) {
        return (PullToRefreshListView) main.findViewById(R.id.listview_pull_to_refresh);
    }

    /** Groups in the list (the header row not counted), once the loading box has gone. */
    static int groupCount(ListView list) {
        // Idles 100 ms on every call, so a waitFor loop over it keeps the clock moving.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // While the list's parent is hidden (the loading box shows), the count is -1, which never
        // matches an expected size. Otherwise the header row is taken off the adapter count.
        return ((View) list.getParent()).getVisibility() == View.VISIBLE ? list.getAdapter().getCount() - 1 : -1;
    }

    /** The row shown for the list position, laid out as on screen. */
    static View rowOf(ListView list, int position) {
        // setSelection brings the position on screen. Measuring and laying out again at the list's
        // own size makes its row a child view, found by its offset from the first visible
        // position.
        list.setSelection(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static void swipe(Activity a, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        float y = 200;
        // One DOWN, five evenly spaced MOVE steps 10 ms apart and an UP at 60 ms, all at y 200.
        // From 40 to 280 the moves land at 88, 136, 184, 232 and 280.
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 5; i++) {
            a.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, y, 0));
        }
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, y, 0));
        // A second of looper time lets the pager settle before callers read the current page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static void tap(Activity a) {
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 200, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 160, 200, 0));
        // The second of idle time lets the tap's posted handling run before the overlay is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The navigation bar's title text. */
    static String navTitle(Activity a) {
        ViewGroup nav = (ViewGroup) a.findViewById(R.id.nav_bar);
        // Relies on the bar's layout: its first child, then that child's second child, then that
        // one's first child, the title TextView.
        ViewGroup content = (ViewGroup) nav.getChildAt(0);
        return ((TextView) ((ViewGroup) content.getChildAt(1)).getChildAt(0)).getText().toString();
    }
}
