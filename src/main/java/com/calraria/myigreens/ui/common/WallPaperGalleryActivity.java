/*
 * Shows wallpapers from a list of groups, flattened into one list, in a full-screen pager with a
 * back-only navigation bar. Each wallpaper is stamped with its group's name, and the title follows
 * the selected page. dispatchTouchEvent spots quick taps and posts checkShowMaskRunable, which
 * animates the top background in or out after a short delay. A second tap during that delay
 * cancels it. The download button saves the current page's already-cached image to the system
 * gallery through ImageLoader and MediaStore.
 */
package com.calraria.myigreens.ui.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.calraria.myigreens.R;
import com.calraria.myigreens.imageloader.ImageLoader;
import com.calraria.myigreens.model.Wallpaper;
import com.calraria.myigreens.model.WallpaperGroup;
import com.calraria.myigreens.ui.base.BaseNavActivity;
import com.calraria.myigreens.ui.common.adapter.WallpaperGalleryAdapter;
import com.calraria.myigreens.utils.Utils;
import com.calraria.myigreens.widget.MultiPageView;
import com.calraria.myigreens.widget.NavItems;
import com.calraria.myigreens.widget.NavigationBar;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class WallPaperGalleryActivity extends BaseNavActivity implements View.OnClickListener {

    private MultiPageView mViewPager;
    private View mDownloadBtn;
    private final WallpaperGalleryAdapter mAdapter = new WallpaperGalleryAdapter();
    private final List<Wallpaper> mWallpaperList = new ArrayList<Wallpaper>();
    /**
     * Index into the flattened wallpaper list, not into the group list, so it counts wallpapers
     * across all groups.
     */
    private int defaultPosition = 0;
    private List<WallpaperGroup> mWallpaperGroup;
    private View bgWallpaperTop;
    /**
     * Intent keys shared by start and onCreate; both sides must use the same constants.
     */
    private static final String KEY_DATA = "extra_arg_1";
    private static final String KEY_DEFAULT_POSITION = "extra_arg_2";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no groups there is nothing to show, so the activity closes before any layout is
        // inflated and before mViewPager exists.
        mWallpaperGroup = getIntent().getParcelableArrayListExtra(KEY_DATA);
        defaultPosition = getIntent().getIntExtra(KEY_DEFAULT_POSITION, defaultPosition);
        if (mWallpaperGroup == null || mWallpaperGroup.isEmpty()) {
            finish();
            return;
        }
        // Groups with no wallpapers add nothing, so a group's position in the list does not match
        // an index in mWallpaperList.
        for (WallpaperGroup wg : mWallpaperGroup) {
            List<Wallpaper> ws = wg.getWallpapers();
            if (ws == null || ws.isEmpty()) continue;
            for (Wallpaper w : ws) {
                // This overwrites each wallpaper's own name with the group name, which is what
                // refreshTitleByWallpaper later shows as the title.
                w.setName(wg.getName());
            }
            mWallpaperList.addAll(ws);
        }
        setContentView(R.layout.activity_wallpaper_gallery);
        // initWidgets has already selected page 0. Moving to defaultPosition afterwards fires
        // onPageSelected, which updates the title, unless the position is 0 again.
        initWidgets();

        // goto pos
        mViewPager.setCurrentItem(defaultPosition, false);
    }

    private long lastTouchDownTime;
    private float lastTouchDownX;
    private float lastTouchDownY;
    /**
     * Set when a second touch-down cancels a pending toggle, so the matching ACTION_UP schedules
     * no new one.
     */
    private boolean ignoreOnceMaskTask = false;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchDownX = ev.getX();
                lastTouchDownY = ev.getY();
                lastTouchDownTime = System.currentTimeMillis();
                // A touch arriving within the 250 ms wait drops the pending toggle. Example: an up
                // at t=0 schedules a toggle for t=250; a down at t=150 removes it; the up at t=200
                // is skipped; nothing toggles, so a double tap leaves the background unchanged.
                mViewPager.removeCallbacks(checkShowMaskRunable);
                if (checkShowMaskRunableWaitingRun) {
                    ignoreOnceMaskTask = true;
                    checkShowMaskRunableWaitingRun = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (ignoreOnceMaskTask) {
                    ignoreOnceMaskTask = false;
                } else {
                    long spent = System.currentTimeMillis() - lastTouchDownTime;
                    // A tap counts only if it lasts under 500 ms and moves less than 20 px on each
                    // axis, so swipes between pages never toggle the background.
                    boolean check_mask_show = spent < 500 && Math.abs(ev.getX() - lastTouchDownX) < 20 && Math.abs(ev.getY() - lastTouchDownY) < 20;
                    if (check_mask_show) {
                        // 延迟显示/隐藏背景
                        checkShowMaskRunableWaitingRun = true;
                        mViewPager.postDelayed(checkShowMaskRunable, 250);
                    }
                }
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Flips the top background. The visibility changes only in onAnimationEnd, so a toggle that
     * runs during an animation still sees the old state.
     */
    private void checkShowMask() {
        if (bgWallpaperTop.getVisibility() == View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(getBaseActivity(), R.anim.wallpaper_top_dismiss);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    bgWallpaperTop.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            bgWallpaperTop.startAnimation(animation);
        } else {
            Animation animation = AnimationUtils.loadAnimation(getBaseActivity(), R.anim.wallpaper_top_show);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    bgWallpaperTop.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            bgWallpaperTop.startAnimation(animation);
        }
    }

    /**
     * True from postDelayed until the runnable runs or is removed. dispatchTouchEvent reads it to
     * tell a second tap from a first.
     */
    boolean checkShowMaskRunableWaitingRun = false;
    private final Runnable checkShowMaskRunable = new Runnable() {
        @Override
        public void run() {
            checkShowMask();
            checkShowMaskRunableWaitingRun = false;
        }
    };

    private void initWidgets() {
        bgWallpaperTop = findViewById(R.id.bg_wallpaper_top);
        mViewPager = (MultiPageView) findViewById(R.id.viewpager);
        mDownloadBtn = findViewById(R.id.wallpaper_download);
        mDownloadBtn.setOnClickListener(this);
        mViewPager.addOnPageChangeListener(onPageChangeListener);

        // The adapter gets the list that onCreate already filled, so the list must be complete
        // before initWidgets runs.
        mAdapter.setData(mWallpaperList);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(0);
        refreshTitleByWallpaper(0);
    }

    /**
     * An index outside the list, for example 0 when every group was empty, throws from get; the
     * catch sets the title to "--" instead.
     */
    private void refreshTitleByWallpaper(int index) {
        try {
            Wallpaper wp = mWallpaperList.get(index);
            getNavigationBar().setTitle(wp.getName());
        } catch (Exception e) {
            e.printStackTrace();
            getNavigationBar().setTitle("--");
        }
    }

    @Override
    protected void initNavigation(NavigationBar nav) {
        nav.addFromLeft(NavItems.back);
    }

    @Override
    public void onNavigationItemClick(View v, NavigationBar.NavItem item, NavigationBar nav) {
        if (item.getId() == NavItems.back.getId()) {
            finish();
        }
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            refreshTitleByWallpaper(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wallpaper_download:
                int index = mViewPager.getCurrentItem();
                saveWallpaper(index);
                break;
        }
    }

    /**
     * Only an image the loader has already cached can be saved; nothing is downloaded here. Every
     * path inside the try shows its own toast and returns. An invalid index, a null wallpaper, an
     * empty URL or a FileNotFoundException falls through to the failure toast at the end.
     */
    private void saveWallpaper(int index) {
        if (index >= 0 && index < mWallpaperList.size()) {
            Wallpaper wp = mWallpaperList.get(index);
            String url = wp == null ? null : wp.getNormalUrl();
            if (!TextUtils.isEmpty(url)) {
                try {
                    File file = ImageLoader.getInstance().getImageCache(url);
                    if (file != null && file.exists()) {
                        // insertImage copies the file into the system media store with the given
                        // title and description.
                        // A null result means nothing was saved.
                        if (MediaStore.Images.Media.insertImage(getContentResolver(), file.getPath(), "绿茵荟", "壁纸") != null) {
                            Utils.toast(this, "保存成功");
                        } else {
                            Utils.toast(this, "保存失败");
                        }
                    } else {
                        Utils.toast(this, "图片加载失败");
                    }
                    return;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        Utils.toast(this, "保存失败");
    }

    /**
     * Takes an ArrayList because putParcelableArrayListExtra requires one. defaultPosition is a
     * flattened wallpaper index, as in onCreate.
     */
    public static void start(Context context, ArrayList<WallpaperGroup> data, int defaultPosition) {
        Intent intent = new Intent(context, WallPaperGalleryActivity.class);
        intent.putParcelableArrayListExtra(KEY_DATA, data);
        intent.putExtra(KEY_DEFAULT_POSITION, defaultPosition);
        context.startActivity(intent);
    }
}
