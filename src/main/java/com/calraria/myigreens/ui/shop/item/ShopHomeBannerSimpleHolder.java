/*
 * Shows a shop home section's banners as horizontally swiped pages with a "current / total"
 * counter. onDataChanged stores the banner list in mPageData, which the adapter reads for its page
 * count and page views, and then resets the counter. The page-change listener updates the current
 * number as the user swipes. The pager reports its size through onFetchSize, which computes a
 * negative page margin so that neighbouring pages overlap the current one. Each page image carries
 * its BannerData as a keyed tag, and one shared click listener reads that tag to deliver the
 * banner.
 */
package com.calraria.myigreens.ui.shop.item;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calraria.myigreens.R;
import com.calraria.myigreens.adapter.BaseViewHolder;
import com.calraria.myigreens.imageloader.ImageLoader;
import com.calraria.myigreens.imageloader.RemoteImageView;
import com.calraria.myigreens.model.BannerData;
import com.calraria.myigreens.model.shop.ShopHomeModel;
import com.calraria.myigreens.utils.BannerUtils;
import com.calraria.myigreens.widget.MultiPageAdapter;
import com.calraria.myigreens.widget.MultiPageView;
import com.calraria.myigreens.widget.ScaleAlphaPageTransformer;

import java.util.List;

public class ShopHomeBannerSimpleHolder extends BaseViewHolder<ShopHomeModel> implements MultiPageView.OnFetchSizeListener {

    private TextView mTitle;

    private TextView mPageIndicator1;
    private TextView mPageIndicator2;

    private MultiPageView mViewPager;
    /**
     * Shared by the adapter and onDataChanged, and a null list counts as zero pages.
     */
    private List<BannerData> mPageData;

    private MultiPageAdapter mPagerAdapter = new MultiPageAdapter() {

        @Override
        public int getCount() {
            return null == mPageData ? 0 : mPageData.size();
        }

        @Override
        public View getPageView(int position, View convertView, ViewGroup container) {

            RemoteImageView logo;
            // A recycled page keeps its image view in the plain tag, so only a newly inflated page
            // needs a findViewById lookup.
            if (null == convertView) {
                convertView = LayoutInflater.from(container.getContext()).inflate(R.layout.item_shop_activities_sub_page, container, false);
                logo = (RemoteImageView) convertView.findViewById(R.id.imageview);
                convertView.setTag(logo);
            } else {
                logo = (RemoteImageView) convertView.getTag();
            }

            String url = null;
            BannerData item = null;
            if (null != mPageData) {
                item = mPageData.get(position);
            }
            if (item != null) {
                url = item.getImageUrl();
            }
            ImageLoader.getInstance().loadImage(logo, url);
            logo.setOnClickListener(onClickListener);
            // The banner is stored under the R.id.imageview key on the image itself, separate from
            // the container's plain tag, so the shared listener can find which banner was tapped.
            logo.setTag(R.id.imageview, item);

            return convertView;
        }
    };

    private final View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Object obj = v.getTag(R.id.imageview);
            // The instanceof test also skips pages whose item was null.
            if (obj instanceof BannerData) {
                BannerUtils.bannerDeliver((BannerData) obj, v.getContext());
            }
        }
    };

    @Override
    protected void onCreate(Context context, ViewGroup parent) {
        setContentView(R.layout.item_shop_home_banner_simple);
        mTitle = (TextView) findViewById(R.id.shop_model_title);
        mPageIndicator1 = (TextView) findViewById(R.id.shop_model_page_indecator_1);
        mPageIndicator2 = (TextView) findViewById(R.id.shop_model_page_indecator_2);
        mViewPager = (MultiPageView) findViewById(R.id.viewpager);
        mViewPager.setAdapter(mPagerAdapter);
        // Keeps two pages on each side of the current one attached, so the overlapping neighbours
        // are already built when they come into view.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setOnFecthSizeListener(this);
        mViewPager.setDrawingCacheEnabled(false);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Pager positions start at zero, but the counter starts at one.
                mPageIndicator1.setText(String.valueOf(position + 1));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        ScaleAlphaPageTransformer pageTransformer = new ScaleAlphaPageTransformer();
        pageTransformer.setType(true, true);
        // The true argument draws pages in reverse order, so the transformer's scaled neighbours
        // are drawn beneath the current page.
        mViewPager.setPageTransformer(true, pageTransformer);
    }

    @Override
    protected void onDataChanged(int position, ShopHomeModel data) {
        mPageData = data.getBannerList();
        // The adapter is notified before the counter reads getCount, so the total reflects the new
        // list.
        mPagerAdapter.notifyDataSetChanged();
        mTitle.setText(data.getModelName());
        int size = null == mPageData ? 0 : mPageData.size();
        // Shows 1 when there are pages and 0 when the list is empty, so three banners read "1" and
        // "/3".
        mPageIndicator1.setText(String.valueOf(size > 0 ? 1 : 0));
        mPageIndicator2.setText("/" + mPagerAdapter.getCount());
    }

    /**
     * Holds the last width handled, and its starting value of -1 makes the first callback always
     * compute a margin.
     */
    private int pageWidth = -1;

    @Override
    public boolean onFetchSize(int width, int height) {
        // Work is redone only when the width changes, and true reports that a new margin was
        // applied.
        if (pageWidth != width) {
            pageWidth = width;
            float offset = context.getResources().getDimensionPixelSize(R.dimen.viewpage_transformer_offset);
            // This local shadows the field. With a width of 1080 and an offset of 40, the page
            // width is 1000, the visible width is 800 and the margin is 200 * 0.5 - 20 = 80.
            float pageWidth = width - 2 * offset;
            float pageShowWidth = pageWidth * 0.8f;
            float pageMargin = (pageWidth - pageShowWidth) * 0.5f - offset * 0.5f;
            // A negative margin of -80 pulls neighbouring pages 80 pixels inward so that they peek
            // at the sides.
            mViewPager.setPageMargin(-(int) pageMargin);
            // Forces a fresh layout and redraw so the new margin takes effect right away rather
            // than on the next pass.
            mViewPager.forceLayout();
            mViewPager.requestLayout();
            mViewPager.postInvalidate();
            return true;
        }
        return false;
    }
}
