/*
 * Shows guide pages taken from a string array, one centred text view each, with a dot indicator
 * that follows the selected page. Both the enter button and back lead to enterMain, which records
 * that the first launch is over, starts MainActivity and closes this screen.
 */
package com.calraria.myigreens.ui.common;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calraria.myigreens.R;
import com.calraria.myigreens.manager.AppProfileManager;
import com.calraria.myigreens.ui.base.BaseActivity;
import com.calraria.myigreens.ui.home.MainActivity;
import com.calraria.myigreens.widget.MultiPageAdapter;
import com.calraria.myigreens.widget.MultiPageView;
import com.calraria.myigreens.widget.PageIndicatorView;

/**
 * 首次启动的引导页
 * Guide pages with a dot indicator. The enter button (or back) clears the first-launch flag of this
 * version and goes on to MainActivity.
 */
public class LaunchGuideActiivty extends BaseActivity implements BaseActivity.IgnoreSystemBarStyle, View.OnClickListener {

    private MultiPageView mViewPager;
    private PageIndicatorView mPageIndicator;
    private String[] mPages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch_guide);
        // The array length sets both the indicator's dot count and the adapter's page count, so
        // they always match; an empty array gives no pages.
        mPages = getResources().getStringArray(R.array.launch_guide_pages);

        mViewPager = (MultiPageView) findViewById(R.id.viewpager);
        mPageIndicator = (PageIndicatorView) findViewById(R.id.page_indecator);
        findViewById(R.id.btn_launch_guide_enter).setOnClickListener(this);

        Resources res = getResources();
        mPageIndicator.setIndicatorInfo(res.getDimensionPixelSize(R.dimen.banner_indecator_space),
                res.getDrawable(R.drawable.banner_dot_nor), res.getDrawable(R.drawable.banner_dot_sel));
        mPageIndicator.setPageCount(mPages.length);
        // Dot 0 is selected directly because onPageSelected is not called for the first page.
        mPageIndicator.setSelect(0);

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mPageIndicator.setSelect(position);
            }
        });
        mViewPager.setAdapter(new MultiPageAdapter() {
            @Override
            public int getCount() {
                return mPages.length;
            }

            @Override
            public View getPageView(int position, View convertView, ViewGroup parent) {
                TextView tv;
                // A recycled page is reused only when it is a TextView; new ones are centred with
                // text size 22, in sp, the unit setTextSize uses by default.
                if (convertView instanceof TextView) {
                    tv = (TextView) convertView;
                } else {
                    tv = new TextView(parent.getContext());
                    tv.setGravity(Gravity.CENTER);
                    tv.setTextSize(22);
                }
                tv.setText(mPages[position]);
                return tv;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the enter button is registered with this listener, so other ids do nothing.
        switch (v.getId()) {
            case R.id.btn_launch_guide_enter:
                enterMain();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not simply close this screen, because the super method is not called; it takes
        // the same path as the enter button.
        enterMain();
    }

    private void enterMain() {
        // The flag is cleared before MainActivity starts, and finish removes the guide so back
        // from MainActivity does not return to it.
        AppProfileManager.getInstance(this).setFirstLaunch(this, false);
        MainActivity.start(this);
        finish();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, LaunchGuideActiivty.class);
        context.startActivity(intent);
    }
}
