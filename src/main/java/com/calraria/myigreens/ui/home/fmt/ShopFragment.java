/*
 * Builds the shop home screen as a pull-to-refresh list of home sections. A header above the list
 * holds a looping banner and a horizontal strip of goods categories. The navigation bar holds a
 * city selector, a cart button with a count badge, and a read-only search bar that opens the
 * search screen. The header's banner and categories load once when the view is created and again
 * on every refresh request, while the list itself comes from the goods-home request parsed in
 * handlerParseData. The cart badge is resynced on resume, on cart events and on refresh. The city
 * label updates after a city is picked or a city-change event arrives.
 */
package com.calraria.myigreens.ui.home.fmt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calraria.myigreens.R;
import com.calraria.myigreens.adapter.BaseRecyclerAdapter;
import com.calraria.myigreens.event.CurrentCityChangedEvent;
import com.calraria.myigreens.event.shop.ShopCartEvent;
import com.calraria.myigreens.helper.BannerLoadHelper;
import com.calraria.myigreens.http.API;
import com.calraria.myigreens.http.engine.RequestEntity;
import com.calraria.myigreens.http.engine.ResultCallback;
import com.calraria.myigreens.json.Json;
import com.calraria.myigreens.json.shop.GoodsCategoryJsonResult;
import com.calraria.myigreens.json.shop.ShopCartCountJsonResult;
import com.calraria.myigreens.json.shop.ShopHomeModeJsonResult;
import com.calraria.myigreens.manager.AppProfileManager;
import com.calraria.myigreens.manager.UserProfileManager;
import com.calraria.myigreens.manager.UserSessionManager;
import com.calraria.myigreens.manager.loadata.DataLoadControler;
import com.calraria.myigreens.manager.loadata.DataStateBox;
import com.calraria.myigreens.model.City;
import com.calraria.myigreens.model.shop.GoodsCategory;
import com.calraria.myigreens.model.shop.ShopHomeModel;
import com.calraria.myigreens.ui.base.CommonRefreshListFragment;
import com.calraria.myigreens.ui.base.EventBus;
import com.calraria.myigreens.ui.common.SelectCityActivity;
import com.calraria.myigreens.ui.shop.GoodsCategoryActivity;
import com.calraria.myigreens.ui.shop.GoodsSearchActivity;
import com.calraria.myigreens.ui.shop.ShopCartActivity;
import com.calraria.myigreens.ui.shop.adapter.ShopCatetroyCircelAdapter;
import com.calraria.myigreens.ui.shop.adapter.ShopHomeModelAdapter;
import com.calraria.myigreens.widget.LoopShowBannerView;
import com.calraria.myigreens.widget.NavItems;
import com.calraria.myigreens.widget.NavigationBar;
import com.calraria.myigreens.widget.SearchBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EventBus
public class ShopFragment extends CommonRefreshListFragment<ShopHomeModel> {
	private RecyclerView mCategoryRecyclerView;
	private final List<GoodsCategory> mCategoryData = new ArrayList<GoodsCategory>();
	/**
	 * The adapter holds the same list object as mCategoryData, so loadGoodsCategory changes that
	 * list in place and then only needs to notify.
	 */
	private final ShopCatetroyCircelAdapter mCategoryAdapter = new ShopCatetroyCircelAdapter(
			mCategoryData);

	private final BaseRecyclerAdapter.OnItemClickListener mCategoryItemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
		@Override
		public void onItemClick(View view, int position) {
			try {
				// The clicked position indexes straight into mCategoryData. A position outside it
				// throws inside the try, so no screen opens.
				GoodsCategory gc = mCategoryData.get(position);
				GoodsCategoryActivity.start(view.getContext(), gc.getId());
			} catch (Exception e) {
			}

		}

	};

	private final ShopHomeModelAdapter mShopModeAdapter = new ShopHomeModelAdapter();
	private final ArrayList<ShopHomeModel> mShopModeData = new ArrayList<ShopHomeModel>();
	private TextView mShopCartCount;
	private LoopShowBannerView mLoopBannerView;
	private TextView mCityName;
	private PullToRefreshListView mListviewPullToRefresh;
	private DataStateBox mDataStateBox;

	@Override
	protected int getLayoutId() {
		return R.layout.fmt_home_shop;
	}

	@Override
	protected void onViewCreated(Bundle savedInstanceState, ListView listview) {
		mListviewPullToRefresh = (PullToRefreshListView) findViewById(R.id.listview_pull_to_refresh);
		mDataStateBox = (DataStateBox) findViewById(R.id.data_state_box);

		// Inflated against the list view without attaching, so it gets list layout params;
		// addHeaderView then places it above the sections.
		View hv = LayoutInflater.from(getContext()).inflate(R.layout.header_shop, listview, false);
		mLoopBannerView = (LoopShowBannerView) hv.findViewById(R.id.loop_show_banner);
		mLoopBannerView.setPageIndecator(getResources().getDimensionPixelSize(R.dimen.banner_indecator_space), R.drawable.banner_dot_nor, R.drawable.banner_dot_sel);
		listview.addHeaderView(hv);
		// Kept in a field so makeLoadReqeust can reload the banner on each refresh.
		mBannerHelper = new BannerLoadHelper(mLoopBannerView, BannerLoadHelper.BannerType.GOODS);
		mBannerHelper.loadBanner();

		mCategoryRecyclerView = (RecyclerView) hv.findViewById(R.id.recycler_view);
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(),
				LinearLayoutManager.HORIZONTAL, false);
		mCategoryRecyclerView.setLayoutManager(layoutManager);
		mCategoryRecyclerView.setAdapter(mCategoryAdapter);
		mCategoryAdapter.setOnItemClickListener(mCategoryItemClickListener);
		loadGoodsCategory();
		syncShopCartCount();
	}

	private BannerLoadHelper mBannerHelper;

	private void loadGoodsCategory() {
		API.getGoodsCategry().enqueue(new ResultCallback<GoodsCategoryJsonResult>() {
			@Override
			protected void onRequestFinish(GoodsCategoryJsonResult result, Object reqId) {
			}

			@Override
			public void onResult(GoodsCategoryJsonResult result, Object reqId) {
				// The category list is replaced only when the result carries a non-null list, but
				// the adapter is notified after any successful result.
				if (result != null && result.isSuccess()) {
					List<GoodsCategory> data = result.getCategoryList();
					if (data != null) {
						mCategoryData.clear();
						mCategoryData.addAll(data);
					}
					mCategoryAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(IOException e, Object reqId) {
			}
		});
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(ShopCartEvent event) {
		syncShopCartCount();
	}

	private void syncShopCartCount() {
		// The badge view is created in initNavigation, so the logged-out path checks it for null
		// before resetting it to a hidden 0.
		if (!AppProfileManager.getInstance(getContext()).isUserLogin()) {
			if (mShopCartCount != null) {
				mShopCartCount.setVisibility(View.INVISIBLE);
				mShopCartCount.setText(String.valueOf(0));
			}
		} else {
			final Long uid = optLoginUserId();
			API.getCartCount(uid).enqueue(new ResultCallback<ShopCartCountJsonResult>() {
				@Override
				protected void onRequestFinish(ShopCartCountJsonResult result, Object reqId) {
					// Hiding the badge first means any failed or non-positive result leaves it
					// hidden. For example, a count of 3 shows "3" while 0 keeps it hidden; a
					// failed result also shows a toast. The count is handled here, and onResult is
					// left empty.
					mShopCartCount.setVisibility(View.INVISIBLE);
					if (result != null && result.isSuccess()) {
						if (result.getCount() > 0) {
							mShopCartCount.setVisibility(View.VISIBLE);
							mShopCartCount.setText(String.valueOf(result.getCount()));
						} else {
							mShopCartCount.setVisibility(View.INVISIBLE);
						}
					} else {
						toast("刷新购物车失败");
					}

				}

				@Override
				public void onResult(ShopCartCountJsonResult result, Object reqId) {

				}

				@Override
				public void onFailure(IOException e, Object reqId) {
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		syncShopCartCount();
	}

	@Override
	protected List<ShopHomeModel> onBindAdapter(ListView listView) {
		// Returns the same list the adapter was given, so sections written into it are the ones
		// the adapter shows.
		mShopModeAdapter.setData(mShopModeData, false);
		mListviewPullToRefresh.getRefreshableView().setAdapter(mShopModeAdapter);
		return mShopModeData;
	}

	private SearchBar mSearchBar;
	/**
	 * Matched against requestCode in onActivityResult to pick out the city picker's reply.
	 */
	private final int req_code_for_select_city = 10086;

	protected void initNavigation(NavigationBar nav) {
		mSearchBar = new SearchBar(getContext());
		mSearchBar.setSearchHint("搜索商品");
		// Not editable here; tapping the bar opens the search screen with an empty query instead.
		mSearchBar.setEditable(false);
		mSearchBar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				GoodsSearchActivity.start(getContext(), "", null);
			}
		});
		mSearchBar.setActionButtonVisiblity(false);

		nav.addFromLeft(NavItems.area_select);
		mCityName = (TextView) nav.findViewByNavItem(NavItems.area_select).findViewById(
				R.id.tv_city_name);
		refreshCurrentCityUI();

		nav.addFromRight(NavItems.shop_cart);
		mShopCartCount = (TextView) nav.findViewByNavItem(NavItems.shop_cart).findViewById(
				R.id.tv_shop_cart_count);
		// Starts hidden until syncShopCartCount reports a positive count.
		mShopCartCount.setVisibility(View.INVISIBLE);

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		mSearchBar.setLayoutParams(lp);
		nav.replaceTitleView(mSearchBar);
	}

	@Override
	public void onNavigationClick(View v, NavigationBar.NavItem item, NavigationBar navbar) {
		if (NavItems.area_select.equals(item)) {
			// Started through this fragment so the picked city comes back to this fragment's
			// onActivityResult.
			SelectCityActivity.startForResultFragment(getActivity(), this, req_code_for_select_city);
		} else if (NavItems.shop_cart.equals(item)) {
			boolean needLogin = UserSessionManager.checkIfNeedLogin(getActivity());
			if (!needLogin) {
				ShopCartActivity.start(getContext());
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == req_code_for_select_city) {
			// The stored city changes only on RESULT_OK with an extra that is a City; any other
			// reply leaves it as it was.
			if (resultCode == Activity.RESULT_OK && data != null) {
				Object cityObj = data.getSerializableExtra(SelectCityActivity.EXTRA_CITY_RESULT);
				if (cityObj instanceof City) {
					City c = (City) cityObj;
					UserProfileManager.getInstance(getContext()).setCurrentCity(c.getName());
					refreshCurrentCityUI();
				}
			}
		}
	}

	private void refreshCurrentCityUI() {
		String city = UserProfileManager.getInstance(getContext()).getCurrentCity();
		// An empty stored city shows a default label instead.
		mCityName.setText(TextUtils.isEmpty(city) ? "全国" : city);
		// The search bar shares the navigation bar with the city label, so it is laid out and
		// drawn again after the label's text changes.
		mSearchBar.forceLayout();
		mSearchBar.requestLayout();
		mSearchBar.invalidate();
	}

	@Override
	public RequestEntity makeLoadReqeust(Object loadMoreFlag, int reqLength, DataLoadControler.RequestType type) {
		// Only a refresh also reloads the banner, categories and cart count. Both refresh and
		// load-more send the same goods-home request.
		if (DataLoadControler.RequestType.request_refresh == type) {
			mBannerHelper.loadBanner();
			loadGoodsCategory();
			syncShopCartCount();
		}
		return API.getGoodsHome();
	}

	@Override
	public Object handlerParseData(List<ShopHomeModel> out, String rawResp, DataLoadControler.RequestType type)
			throws DataLoadControler.BadStateCodeException {
		ShopHomeModeJsonResult result = Json.parse(rawResp, ShopHomeModeJsonResult.class);
		if (result != null && result.isSuccess()) {
			List<ShopHomeModel> data = result.getShopHomeModels();
			if (data != null && !data.isEmpty()) {
				for (ShopHomeModel m : data) {
					if (m != null
							&& (!isEmpty(m.getBannerList()) || !isEmpty(m.getGoodsList()))) {
						out.add(m);
					}
				}
			}
		}

		return null;
	}

	/**
	 * Treats a null list the same as an empty one, so the filter above never dereferences null.
	 */
	private boolean isEmpty(List<?> list) {
		return null == list || list.isEmpty();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(CurrentCityChangedEvent event) {
		refreshCurrentCityUI();
	}

}
