/*
 * Lets the user search community users to subscribe to. A search bar placed in the navigation
 * bar's top layer takes a keyword, and a valid keyword starts a refresh of a DataLoadControler.
 * The controller pages results into the list that AddSubscribeAdapter draws. The activity is the
 * controller's holder: it builds each page request from the stored keyword and a PageLoadRecord
 * page number, then parses each response into the output list. The keyword must be in
 * mLastSearchKey before startRefresh, because makeLoadReqeust reads it when the request is built.
 */
package com.calraria.myigreens.ui.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calraria.myigreens.R;
import com.calraria.myigreens.http.API;
import com.calraria.myigreens.http.engine.RequestEntity;
import com.calraria.myigreens.json.Json;
import com.calraria.myigreens.json.community.SubscribeListJsonResult;
import com.calraria.myigreens.manager.loadata.DataLoadControler;
import com.calraria.myigreens.manager.loadata.DataStateBox;
import com.calraria.myigreens.manager.loadata.PageLoadRecord;
import com.calraria.myigreens.model.CommunityUser;
import com.calraria.myigreens.ui.community.adapter.AddSubscribeAdapter;
import com.calraria.myigreens.ui.community.base.BaseSubscribeListActivity;
import com.calraria.myigreens.widget.NavItems;
import com.calraria.myigreens.widget.NavigationBar;
import com.calraria.myigreens.widget.SearchBar;

import java.util.ArrayList;
import java.util.List;

public class SubscribeSearchActivity extends BaseSubscribeListActivity implements
		View.OnClickListener, DataLoadControler.ControlerHolder<CommunityUser> {
	private long mViewTargetUserID;
	private String mViewTargetUserName;
	private SearchBar mSearchBar;

	private PullToRefreshListView mPullRefreshView;
	private DataStateBox mDataStateBox;
	private DataLoadControler<CommunityUser, ListView> mDataLoadControler;

	/**
	 * Both the adapter and the controller builder receive this same list instance: the controller
	 * fills it and the adapter draws it.
	 */
	private final List<CommunityUser> mData = new ArrayList<CommunityUser>();
	private final AddSubscribeAdapter mAdapter = new AddSubscribeAdapter(mData);
	/**
	 * Keyword of the latest search, null until the first search. It is read for every page
	 * request, so load-more pages repeat the same keyword.
	 */
	private String mLastSearchKey;

	/**
	 * Holds the paging position. getPageByRequestType chooses the page for each request type, and
	 * onLoadFinish records the outcome of each parsed response.
	 */
	private final PageLoadRecord mPageLoadRecord = new PageLoadRecord();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra is checked for presence because start() only puts it when a target id is
		// given; without it the logged-in user is used.
		if (getIntent().hasExtra(EXTRA_ARG_2)) {
			mViewTargetUserID = getIntent().getLongExtra(EXTRA_ARG_2, 0);
		} else {
			mViewTargetUserID = getLoginUserId();
		}
		mViewTargetUserName = getIntent().getStringExtra(EXTRA_ARG_3);
		setContentView(R.layout.activity_common_refresh_listview);
		initView();
	}

	private void initView() {
		mPullRefreshView = (PullToRefreshListView) findViewById(R.id.listview_pull_to_refresh);
		final ListView topListView = mPullRefreshView.getRefreshableView();
		addOffsetTopHeader(topListView);

		bindAdapterClick(mAdapter);
		topListView.setAdapter(mAdapter);

		configSerachBar();
		mDataStateBox = (DataStateBox) findViewById(R.id.data_state_box);
		// The adapter, data list, refresh view and state box must exist before this point; passing
		// this activity as holder makes the controller call makeLoadReqeust and handlerParseData.
		mDataLoadControler = new DataLoadControler.Builder<CommunityUser, ListView>(
				mAdapter, mData).refreshView(mPullRefreshView)
				.stateView(mDataStateBox).controlerHolder(this).build();
	}

	@Override
	protected void initNavigation(NavigationBar nav) {
		nav.addFromLeft(NavItems.back);
	}

	@Override
	public void onNavigationItemClick(View v, NavigationBar.NavItem item, NavigationBar nav) {
		if (item.getId() == NavItems.back.getId()) {
			finish();
		} else if (item.getId() == NavItems.search.getId()) {
			// The SearchBar is created only once, so this reuses the same instance and adds it to
			// the top layer again.
			configSerachBar();
		}
	}

	private void configSerachBar() {
		if (mSearchBar == null) {
			mSearchBar = new SearchBar(this);
		}
		mSearchBar.setSearchHint("搜索用户");
		mSearchBar.setEditable(true);
		getNavigationBar().addTopLayer(mSearchBar);
		// The cast expects the layout params set by addTopLayer to be margin params. forceLayout
		// plus requestLayout make the new side margins take effect.
		final ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) mSearchBar
				.getLayoutParams();
		mlp.leftMargin = getResources().getDimensionPixelSize(
				R.dimen.listview_horizontal_space);
		mlp.rightMargin = mlp.leftMargin;
		mSearchBar.forceLayout();
		mSearchBar.requestLayout();
		mSearchBar.setSearchBarListener(new SearchBar.SearchBarListener() {
			@Override
			public void onRequestHideSearchBar(SearchBar bar) {
				// Hiding the search bar closes the whole screen, since searching is all the screen
				// does.
				finish();
			}

			@Override
			public void onRequestDoSearch(SearchBar bar, String keyword) {
				// The keyword is stored before it is checked. A 50-character keyword passes and
				// refreshes the list; a 51-character one only shows a toast.
				mLastSearchKey = keyword;
				if (TextUtils.isEmpty(mLastSearchKey)) {
					toast("请输入关键字");
				} else {
					if (mLastSearchKey.length() > 50) {
						toast("关键太长");
						return;
					}
					// Starts a refresh-type request, which makes makeLoadReqeust ask
					// PageLoadRecord for the refresh page with the new keyword.
					mDataLoadControler.startRefresh(false);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	@Override
	protected void onSubscribeStatusChanged(CommunityUser data) {
		// Redraws the rows so they show the changed subscription state.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public RequestEntity makeLoadReqeust(Object loadMoreFlag, int reqLength,
			DataLoadControler.RequestType requestType) {
		// The search is always sent with the logged-in user's id, the last keyword and the page
		// chosen for this request type.
		return API.serachSubscribableUser(getLoginUserId(), mLastSearchKey,
				getNextPageByType(requestType));
	}

	@Override
	public Object handlerParseData(List<CommunityUser> out, String rawResp,
			DataLoadControler.RequestType requestType)
			throws DataLoadControler.BadStateCodeException {
		// A null or failed result adds nothing to out. The result is still passed to onLoadFinish,
		// and its return value goes back to the controller.
		final SubscribeListJsonResult result = Json.parse(rawResp,
				SubscribeListJsonResult.class);
		if (result != null && result.isSuccess()) {
			final List<CommunityUser> list = result.getList();
			if (list != null && !list.isEmpty()) {
				out.addAll(list);
			}
		}
		return mPageLoadRecord.onLoadFinish(result, requestType);
	}

	private int getNextPageByType(DataLoadControler.RequestType type) {
		return mPageLoadRecord.getPageByRequestType(type);
	}

	public static void start(Context context) {
		// Puts no extras, so onCreate falls back to the logged-in user and the name stays null.
		SubscribeSearchActivity.start(context, null, null);
	}

	public static void start(Context context, Long targetUserID,
			String targetUserName) {
		Intent intent = new Intent(context, SubscribeSearchActivity.class);
		if (targetUserID != null) {
			intent.putExtra(EXTRA_ARG_2, targetUserID);
		}
		if (targetUserName != null) {
			intent.putExtra(EXTRA_ARG_3, targetUserName);
		}
		context.startActivity(intent);
	}
}
