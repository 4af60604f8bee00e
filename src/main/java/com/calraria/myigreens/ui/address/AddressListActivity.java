/*
 * Shows the logged-in user's shipping addresses as a pick list and returns the tapped one to the
 * caller. Callers open it with startForResult; a tap puts the ShippingAddress under
 * EXTRA_SHIPPING_ADDRESS, sets RESULT_OK and finishes. The list comes from one API.getAddress
 * request and is parsed into mData, which the adapter also holds. A refresh runs on every resume,
 * so changes made in AddressManagerActivity show on return.
 */
package com.calraria.myigreens.ui.address;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.calraria.myigreens.http.API;
import com.calraria.myigreens.http.engine.RequestEntity;
import com.calraria.myigreens.json.shop.ShippingAddressJsonResult;
import com.calraria.myigreens.manager.loadata.DataLoadControler;
import com.calraria.myigreens.manager.loadata.DataLoadJsonHelper;
import com.calraria.myigreens.model.address.ShippingAddress;
import com.calraria.myigreens.ui.address.adapter.AddressListAdapter;
import com.calraria.myigreens.ui.base.CommonRefreshListActivity;
import com.calraria.myigreens.widget.NavItems;
import com.calraria.myigreens.widget.NavigationBar;

import java.util.ArrayList;
import java.util.List;

public class AddressListActivity extends CommonRefreshListActivity<ShippingAddress> {

	public static final String EXTRA_SHIPPING_ADDRESS = "extra_shipping_address";
	private List<ShippingAddress> mData = new ArrayList<ShippingAddress>();
	/**
	 * The adapter wraps the same mData list that onBindAdapter returns, so rows filled in by the
	 * loader appear in this adapter.
	 */
	private BaseAdapter mAdapter = new AddressListAdapter(mData);

	@Override
	protected void initNavigation(NavigationBar nav) {
		nav.setTitle("收货地址");
		nav.addFromLeft(NavItems.back);
		nav.addFromRight(NavItems.manager);
		enableAutoNavBack();
	}

	@Override
	public void onNavigationItemClick(View v, NavigationBar.NavItem item, NavigationBar nav) {
		if (item.getId() == NavItems.manager.getId()) {
			AddressManagerActivity.start(this);
		}
	}

	public static void startForResult(Activity context, int requestCode) {
		Intent intent = new Intent(context, AddressListActivity.class);
		context.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onViewCreated(Bundle savedInstanceState, ListView listview) {
		// Pull-down refresh only, because the whole list arrives in one request and there is
		// nothing to page.
		getListviewPullToRefresh().setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}

	@Override
	protected List<ShippingAddress> onBindAdapter(ListView listView) {
		addOffsetTopHeader(listView);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(onItemClickListener);
		return mData;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on the first start too, and again after returning from the manager screen.
		getDataLoadControler().startRefresh();
	}

	@Override
	public RequestEntity makeLoadReqeust(Object loadMoreFlag, int reqLength, DataLoadControler.RequestType type) {
		// Paging arguments are ignored: every call fetches the full address list for the current
		// user.
		return API.getAddress(getLoginUserId());
	}

	@Override
	public Object handlerParseData(List<ShippingAddress> out, String rawResp, DataLoadControler.RequestType type)
			throws DataLoadControler.BadStateCodeException {
		DataLoadJsonHelper.parse(out, rawResp, ShippingAddressJsonResult.class);
		return null;
	}

	private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// ListView positions also count any header views, so the row is read through the
			// AdapterView and anything that is not a ShippingAddress is ignored.
			Object obj = parent.getItemAtPosition(position);
			if (obj instanceof ShippingAddress) {
				// The launching intent is reused as the result, so any extras it carried go back
				// along with the chosen address.
				Intent intent = getIntent();
				intent.putExtra(EXTRA_SHIPPING_ADDRESS, (ShippingAddress) obj);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	};
}
