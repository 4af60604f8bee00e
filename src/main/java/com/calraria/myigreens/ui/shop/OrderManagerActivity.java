/*
 * Shows the user's shop orders as four tabbed pages in a ViewPager, one OrderListFragment subclass
 * per status filter. The constructor builds the page list, onCreate turns it into a
 * BaseFragmentPagerAdapter before the layout is inflated, and initView binds the tabs to the
 * pager. Each page change posts two tasks to the pager. One asks the now-current fragment to
 * refresh. The other gives it a listener whose "show all" request jumps back to the first page,
 * and the first page shown also gets this listener without a refresh.
 */
package com.calraria.myigreens.ui.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.calraria.myigreens.R;
import com.calraria.myigreens.adapter.BaseFragmentPagerAdapter;
import com.calraria.myigreens.model.shop.ShopOrder;
import com.calraria.myigreens.ui.base.BaseNavActivity;
import com.calraria.myigreens.ui.shop.fmt.OrderListFragment;
import com.calraria.myigreens.widget.NavItems;
import com.calraria.myigreens.widget.NavigationBar;

import java.util.ArrayList;

public class OrderManagerActivity extends BaseNavActivity {
    private TabLayout mTabLayout;
    private ViewPager mViewpager;
    private FragmentStatePagerAdapter mPageAdapter;
    /**
     * The insertion order here fixes the tab order; index 0 (OrderAllFragment) is the page that
     * onRequestShowAll selects.
     */
    private final ArrayList<BaseFragmentPagerAdapter.PageData> mPageDataList = new ArrayList<>();

    public OrderManagerActivity() {
        mPageDataList.add(new BaseFragmentPagerAdapter.PageData(OrderListFragment.OrderAllFragment.class, "全部"));
        mPageDataList.add(new BaseFragmentPagerAdapter.PageData(OrderListFragment.OrderUnpayFragment.class, "待付款"));
        mPageDataList.add(new BaseFragmentPagerAdapter.PageData(OrderListFragment.OrderWaitDeliverFragment.class, "待发货"));
        mPageDataList.add(new BaseFragmentPagerAdapter.PageData(OrderListFragment.OrderWaitReceiptFragment.class, "待收货"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built from the list filled in the constructor and must exist before
        // initView sets it on the pager.
        mPageAdapter = new BaseFragmentPagerAdapter(getSupportFragmentManager(), mPageDataList);
        setContentView(R.layout.activity_order_manager);
        initView();
    }

    @Override
    protected void initNavigation(NavigationBar nav) {
        nav.setTitle("我的订单");
        nav.addFromLeft(NavItems.back);
    }

    @Override
    public void onNavigationItemClick(View v, NavigationBar.NavItem item, NavigationBar nav) {
        if (item.getId() == NavItems.back.getId()) {
            finish();
        }
    }

    private void initView() {
        mTabLayout = (TabLayout) findViewById(R.id.tab_layout);
        mViewpager = (ViewPager) findViewById(R.id.viewpager);
        mViewpager.setAdapter(mPageAdapter);
        // TabLayout creates its tabs from the pager's adapter, so the adapter has to be set on the
        // pager before this call.
        mTabLayout.setupWithViewPager(mViewpager);

        mViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Both calls defer their work through post, so it runs after the selection is
                // applied and getCurrentItem already returns the new page.
                checkRefreshOrderList();
                configCurrentFragmentListener();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // onPageSelected does not fire for the page shown at start, so the initial fragment is
        // given its listener here; it is not refreshed.
        configCurrentFragmentListener();
    }


    private void checkRefreshOrderList(){
        mViewpager.post(new Runnable() {
            @Override
            public void run() {
                // The adapter's getItem result for the current index is used; anything that is not
                // an OrderListFragment is left alone.
                Fragment fmt = mPageAdapter.getItem(mViewpager.getCurrentItem());
                if (fmt instanceof OrderListFragment) {
                    ((OrderListFragment) fmt).doRefresh();
                }
            }
        });
    }

    private void configCurrentFragmentListener() {
        mViewpager.post(new Runnable() {
            @Override
            public void run() {
                Fragment fmt = mPageAdapter.getItem(mViewpager.getCurrentItem());
                if (fmt instanceof OrderListFragment) {
                    ((OrderListFragment) fmt).setOrderStatusChangedListener(new OrderListFragment.OnOrderStatusChangedListener() {
                        @Override
                        public void onOrderStatusChanged(OrderListFragment fmt, ShopOrder order, int newStatus) {
                            switch (newStatus) {
                                default:
                                    break;
                            }
                        }

                        @Override
                        public void onRequestShowAll(OrderListFragment fmt) {
                            // Selecting page 0 goes through onPageSelected, which refreshes that
                            // page and moves this listener onto it.
                            mViewpager.setCurrentItem(0);
                        }
                    });
                }
            }
        });


    }

    /**
     * Starts the screen with a plain intent that carries no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, OrderManagerActivity.class);
        context.startActivity(intent);
    }
}
