/*
 * Hosts the community section as three swipeable tabs in a ViewPager, with each page built by the
 * child fragment manager from the class and title in mPageDataList. The navigation bar's title is
 * replaced by a tab indicator bound to that pager. Its left and right items open subscription
 * management and the top-users screen. A floating write button opens publishing. Subscription
 * management and publishing each open only when the login check reports no login is needed.
 */
package com.calraria.myigreens.ui.home.fmt;

import android.os.Bundle;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.viewpagerindicator.PageIndicator;
import com.calraria.myigreens.R;
import com.calraria.myigreens.adapter.BaseFragmentPagerAdapter;
import com.calraria.myigreens.manager.UserSessionManager;
import com.calraria.myigreens.ui.base.BaseNavFragment;
import com.calraria.myigreens.ui.community.PublishArticalActivity;
import com.calraria.myigreens.ui.community.SubscribeManagerActivity;
import com.calraria.myigreens.ui.community.UserTopActivity;
import com.calraria.myigreens.ui.community.fmt.CommunityChoiceFragment;
import com.calraria.myigreens.ui.community.fmt.CommunityCircleFragment;
import com.calraria.myigreens.ui.community.fmt.CommunitySubscribeFragment;
import com.calraria.myigreens.widget.NavItems;
import com.calraria.myigreens.widget.NavigationBar;

import java.util.ArrayList;

public class CommunityFragment extends BaseNavFragment implements View.OnClickListener {
	private PageIndicator mTabIndicator;
	private View mWriteNewContent;
	private ViewPager mViewPager;
	/**
	 * Filled once in the constructor, before any view exists, so the adapter built in
	 * onContentView sees all three pages in this order.
	 */
	private final ArrayList<BaseFragmentPagerAdapter.PageData> mPageDataList = new ArrayList<BaseFragmentPagerAdapter.PageData>();
	private FragmentStatePagerAdapter mPageAdapter;

	public CommunityFragment() {
		mPageDataList.add(new BaseFragmentPagerAdapter.PageData(CommunityChoiceFragment.class, "精选"));
		mPageDataList.add(new BaseFragmentPagerAdapter.PageData(CommunityCircleFragment.class, "圈子"));
		mPageDataList.add(new BaseFragmentPagerAdapter.PageData(CommunitySubscribeFragment.class, "订阅"));
	}

	@Override
	protected void onContentView(Bundle savedInstanceState) {
		setContentView(R.layout.fmt_home_community);

		// Uses the child fragment manager, so the tab fragments are owned by this fragment rather
		// than by the activity.
		mPageAdapter = new BaseFragmentPagerAdapter(getChildFragmentManager(), mPageDataList);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mViewPager.setAdapter(mPageAdapter);
		// With three pages, a limit of 3 keeps every tab's fragment alive instead of rebuilding it
		// on each swipe.
		mViewPager.setOffscreenPageLimit(3);

		mWriteNewContent = findViewById(R.id.btn_write_content);
		mWriteNewContent.setOnClickListener(this);
	}

	@Override
	protected void initNavigation(NavigationBar nav) {
		nav.addFromLeft(NavItems.add);
		nav.addFromRight(NavItems.top);

		int resid = R.layout.temp_community_tab_indicator;
		// The indicator layout replaces the title area, so the tabs appear in the navigation bar
		// itself.
		View tabs = nav.replaceTitleView(resid);
		mTabIndicator = (PageIndicator) tabs.findViewById(R.id.tab_page_indicator);
		// Binds to mViewPager, which onContentView assigns, so the pager must exist by the time
		// this runs.
		mTabIndicator.setViewPager(mViewPager);
	}

	@Override
	public void onNavigationClick(View v, NavigationBar.NavItem item, NavigationBar navbar) {
		// Items are matched by id, and only the add and top items do anything.
		if (NavItems.add.getId() == item.getId()) {
			// The target screen opens only when this returns false, that is, when no login is
			// needed.
			boolean needLogin = UserSessionManager.checkIfNeedLogin(getActivity());
			if (!needLogin) {
				SubscribeManagerActivity.start(getContext(),
						SubscribeManagerActivity.SubscribeManagerType.ADD_OR_REMOVE);
			}
		} else if (NavItems.top.getId() == item.getId()) {
			UserTopActivity.start(getContext());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_write_content:
			boolean needLogin = UserSessionManager.checkIfNeedLogin(getActivity());
			if (!needLogin) {
				PublishArticalActivity.start(getContext());
			}
			break;
		}

	}
}
