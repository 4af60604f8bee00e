/*
 * Displays a row of remote images as an auto-advancing, endlessly looping banner, with a dot
 * indicator, an optional loading spinner and a click callback that reports which image was tapped.
 * setData turns the URLs into mData, sizes the indicator and parks the pager near the middle of a
 * very large virtual page range, so the user can swipe either way for a long time. Each virtual
 * position maps back to a real image by position % realCount. A pair of Runnables posted on this
 * view drives the timer. Attach, visibility and page-selection events restart it, and detach or
 * hide cancels it.
 */
package com.calraria.myigreens.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.calraria.myigreens.R;
import com.calraria.myigreens.core.NetImageViewData;
import com.calraria.myigreens.imageloader.ImageLoader;
import com.calraria.myigreens.imageloader.RemoteImageView;
import com.calraria.myigreens.widget.scale.DesignScaleUtils;

import java.util.List;

/**
 * 自动轮播的广告页面
 */
public class LoopShowBannerView extends FrameLayout {

    /**
     * Interval used when none was set or a non-positive one was given; getDelayedTime clamps every
     * other value to at least 1000 ms.
     */
    private static final int DEFAULT_TIME_INTERVEL = 5000;
    private MultiPageView mPageView;
    private ProgressBar mProgressBar;
    private int mDefImgResId;
    /**
     * Image URLs, one per real page; null when there is no data, and getRealCount then reports 0.
     */
    private String[] mData;
    private int mTimeIntervel;
    private LoopActionListener mLoopActionListener;
    private PageIndicatorView mPageIndicator;
    /**
     * Only filled in by the attribute constructor; a view built in code keeps it null when it is
     * passed to DesignScaleUtils.fitHeight.
     */
    private DesignScaleUtils.OrignalScale mScale;

    public LoopShowBannerView(Context context) {
        super(context);
        initWidgets();
    }

    public LoopShowBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWidgets();
        mScale = DesignScaleUtils.parseAttrs(context, attrs);
    }

    /**
     * Inflates the layout into this frame and wires the pager to the page listener and the adapter
     * that follows below; the field initializers run before the constructor body, so both
     * listeners already exist here.
     */
    private void initWidgets() {
        LayoutInflater.from(getContext()).inflate(R.layout.temp_loop_show_banner, this, true);
        mPageView = (MultiPageView) findViewById(R.id.pageview);
        mPageView.addOnPageChangeListener(mOnPageChangeListener);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mPageIndicator = (PageIndicatorView) findViewById(R.id.page_indecator);
        mPageView.setAdapter(mAdapter);
    }

    private final ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        // Every selection, whether from a swipe or from the timer, restarts the countdown, so a
        // manual swipe gets a full interval before the next automatic move.
        @Override
        public void onPageSelected(int paegIndex) {
            resetTiemr();
            int realCount = getRealCount();
            // Maps the virtual index to a real one: with 3 images, virtual page 32401 gives 32401
            // % 3 = 1.
            if (paegIndex > realCount - 1) {
                //目前选择的页面不是原始数据中的位置
                mPageIndicator.setSelect(paegIndex % getRealCount());
            } else {
                mPageIndicator.setSelect(paegIndex);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec handed to the frame is whatever DesignScaleUtils.fitHeight derives from
        // mScale and the incoming specs.
        super.onMeasure(widthMeasureSpec, DesignScaleUtils.fitHeight(mScale, widthMeasureSpec, heightMeasureSpec));
    }

    /**
     * 设置圆点指示器
     */
    public LoopShowBannerView setPageIndecator(int normalResId, int selectedResId) {
        // Uses a dot spacing of 0.
        return setPageIndecator(0, normalResId, selectedResId);
    }

    /**
     * 设置圆点指示器
     *
     * @param dotSpcae      指示器圆点之间的距离
     * @param normalResId   普通圆点图片
     * @param selectedResId 选中后的圆点图片
     */
    public LoopShowBannerView setPageIndecator(int dotSpcae, int normalResId, int selectedResId) {
        mPageIndicator.setIndicatorInfo(dotSpcae, getResources().getDrawable(normalResId), getResources().getDrawable(selectedResId));
        return this;
    }

    /**
     * 设置自动轮播间隔时间,毫秒为单位,最小 1000
     */
    public LoopShowBannerView setTimeIntervel(int intervelMillis) {
        // Stored as given; the minimum of 1000 and the default for zero or less are applied only
        // when the delay is read.
        mTimeIntervel = intervelMillis;
        return this;
    }

    /**
     * 加载图片失败时的默认显示
     */
    public LoopShowBannerView setDefaultImage(int defImageResId) {
        this.mDefImgResId = defImageResId;
        // Rebinds the pages so the new fallback image is used for images loaded afterwards.
        notifyDataSetChanged();
        return this;
    }

    /**
     * 设置是否加载中
     */
    public void setLoadStatus(boolean isLoading) {
        if (isLoading) {
            mProgressBar.setVisibility(VISIBLE);
        } else {
            mProgressBar.setVisibility(GONE);
        }
    }

    /**
     * 设置轮播的图片URL
     */
    public LoopShowBannerView setData(List<? extends NetImageViewData> data) {
        // A null or empty list becomes a null array, which clears the banner the same way as
        // setData(null).
        String[] urls = null;
        if (data != null && !data.isEmpty()) {
            urls = new String[data.size()];
            for (int i = 0, size = data.size(); i < size; i++) {
                urls[i] = data.get(i).getImageUrl();
            }
        }
        return setData(urls);
    }

    /**
     * 设置轮播的图片URL
     */
    public LoopShowBannerView setData(String[] data) {
        mData = data;
        // The indicator gets the real image count, not the adapter's virtual count.
        mPageIndicator.setPageCount(getRealCount());
        notifyDataSetChanged();
        // getCenterZero returns -1 when the adapter is empty, so the pager falls back to position
        // 0.
        int v = getCenterZero();
        if (v < 0) {
            mPageView.setCurrentItem(0);
        } else {
            mPageView.setCurrentItem(v);
        }
        // The timer runs only when there is at least one URL; otherwise both pending callbacks are
        // dropped so no stale slide fires.
        if (mData != null && mData.length > 0) {
            resetTiemr();
        } else {
            removeCallbacks(timerRunnable);
            removeCallbacks(timerStarter);
        }
        return this;
    }

    /**
     * Example: 0 or -5 gives 5000, 300 gives 1000 and 2500 stays 2500.
     */
    private int getDelayedTime() {
        int timeIntervel = mTimeIntervel;
        if (mTimeIntervel <= 0) {
            timeIntervel = DEFAULT_TIME_INTERVEL;
        } else if (mTimeIntervel < 1000) {
            timeIntervel = 1000;
        }
        return timeIntervel;
    }

    /**
     * Cancels any pending slide, then schedules timerStarter on the next turn of the message loop,
     * which in turn posts the delayed slide. Removing timerStarter first keeps repeated resets
     * from stacking more than one starter.
     */
    private void resetTiemr() {
        removeCallbacks(timerRunnable);
        if (mAdapter.getCount() > 0) {
            removeCallbacks(timerStarter);
            post(timerStarter);
        }
    }

    private final Runnable timerStarter = new Runnable() {
        @Override
        public void run() {
            postDelayed(timerRunnable, getDelayedTime());
        }
    };

    /**
     * Advances one page with animation. At the end of the virtual range it jumps without animation
     * to the matching page near the centre. Example with 3 images: count is 64800, so from page
     * 64799 the next index is 64800, which becomes 64800 % 3 + 32400 = 32400.
     */
    private final Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            if (mData != null && mData.length > 0) {
                //执行滑动事件
                int pageIndex = mPageView.getCurrentItem() + 1;
                if (pageIndex >= mAdapter.getCount()) {
                    pageIndex = pageIndex % getRealCount() + getCenterZero();
                    mPageView.setCurrentItem(pageIndex, false);
                } else {
                    mPageView.setCurrentItem(pageIndex, true);
                }
                //重置间隔时间
                removeCallbacks(this);
                postDelayed(this, getDelayedTime());
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        resetTiemr();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // The timer stops while the window is hidden and restarts when it is shown again.
        if (visibility == VISIBLE) {
            resetTiemr();
        } else {
            removeCallbacks(timerRunnable);
            removeCallbacks(timerStarter);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            resetTiemr();
        } else {
            removeCallbacks(timerRunnable);
            removeCallbacks(timerStarter);
        }
    }

    /**
     * Drops both callbacks so no slide is posted to a detached view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(timerRunnable);
        removeCallbacks(timerStarter);
    }

    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    public LoopShowBannerView setLoopActionListener(LoopActionListener l) {
        mLoopActionListener = l;
        return this;
    }

    /**
     * Reads the real image index that getPageView stored as the tag of the image; without a
     * listener, or without an Integer tag, the click is ignored.
     */
    private final View.OnClickListener mOnPageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mLoopActionListener != null) {
                Object tag = v.getTag();
                if (tag instanceof Integer) {
                    mLoopActionListener.onPageClick((Integer) tag);
                }
            }
        }
    };

    /**
     * 0 or 1 image gives exactly that many pages, so a single image cannot be swiped. Two or more
     * give a large virtual range, for example 3 × 360 × 60 = 64800 pages.
     */
    private final MultiPageAdapter mAdapter = new MultiPageAdapter() {

        @Override
        public int getCount() {
            int realCount = getRealCount();
            if (realCount <= 0) {
                return 0;
            } else if (realCount == 1) {
                return 1;
            } else {
                return realCount * 360 * 60;
            }
        }

        @Override
        public View getPageView(int position, View convertView, ViewGroup parent) {
            RemoteImageView img;
            if (convertView == null) {
                // A newly inflated page keeps its image view under a tag keyed by the layout id,
                // so recycled pages skip the lookup. The click listener is attached once, here.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_banner_img, parent, false);
                img = (RemoteImageView) convertView.findViewById(R.id.img);
                convertView.setTag(R.layout.item_banner_img, img);
                img.setOnClickListener(mOnPageClickListener);
            } else {
                img = (RemoteImageView) convertView.getTag(R.layout.item_banner_img);
            }
            // Reused and new pages alike get the real index and the URL for this position, so a
            // recycled view never keeps the previous image's index.
            int realIndex = position % getRealCount();
            img.setTag(Integer.valueOf(realIndex));
            ImageLoader.getInstance().loadImage(img, mData[realIndex], mDefImgResId);
            return convertView;
        }

    };

    /**
     * 获取靠近中间且对应第一张图片的页面位置, 无数据时返回 -1
     */
    public int getCenterZero() {
        // With two or more images the count is realCount × 21600, so count / 2 is a multiple of
        // realCount and the result is count / 2 itself. For 3 images that is 32400, which is real
        // index 0.
        int count = mAdapter.getCount();
        if (count == 0) {
            return -1;
        } else if (count == 1) {
            return 0;
        } else {
            int v = count / 2;
            if (v == 0) {
                return -1;
            }
            v = v % getRealCount();
            return count / 2 - v;
        }
    }

    private int getRealCount() {
        return mData == null ? 0 : mData.length;
    }

    public interface LoopActionListener {
        void onPageClick(int position);
    }
}
