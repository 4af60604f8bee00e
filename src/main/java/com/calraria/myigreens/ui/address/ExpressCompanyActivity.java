/*
 * Lists express companies for an address and returns the one tapped. startForSelect passes the
 * address id, if there is one, and the single request sends it to API.getExpressCompany. The
 * parsed list fills mData, which the adapter shares. A tap puts the ExpressCompany under
 * EXTRA_EXPRESS_COMPANY in a new intent, sets RESULT_OK and finishes.
 */
package com.calraria.myigreens.ui.address;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.calraria.myigreens.adapter.InnerBaseAdapter;
import com.calraria.myigreens.http.API;
import com.calraria.myigreens.http.engine.RequestEntity;
import com.calraria.myigreens.json.Json;
import com.calraria.myigreens.json.address.ExpressCompanyListResult;
import com.calraria.myigreens.manager.loadata.DataLoadControler;
import com.calraria.myigreens.model.address.ExpressCompany;
import com.calraria.myigreens.ui.address.adapter.ExpressCompanyAdapter;
import com.calraria.myigreens.ui.base.CommonRefreshListActivity;
import com.calraria.myigreens.widget.NavItems;
import com.calraria.myigreens.widget.NavigationBar;

import java.util.ArrayList;
import java.util.List;

public class ExpressCompanyActivity extends CommonRefreshListActivity<ExpressCompany> {

	public static final String EXTRA_EXPRESS_COMPANY = "EXTRA_EXPRESS_COMPANY";
	private static final String EXTRA_ADDRESS_ID = "EXTRA_ADDRESS_ID";
	
	/**
	 * Stays null when no address id was given, and the request then receives null as it is.
	 */
	private Long mAddressId;
	private final List<ExpressCompany> mData=new ArrayList<ExpressCompany>();
	private final ExpressCompanyAdapter mAdapter=new ExpressCompanyAdapter(mData);

	@Override
	protected void initNavigation(NavigationBar nav) {
		nav.addFromLeft(NavItems.back);
		nav.setTitle("快递");
		enableAutoNavBack();
	}

	@Override
	public void onNavigationItemClick(View v, NavigationBar.NavItem item, NavigationBar nav) {

	}

	@Override
	protected void onViewCreated(Bundle savedInstanceState, ListView listview) {
		if(getIntent().hasExtra(EXTRA_ADDRESS_ID)){
			// The 0 default is never used, because the extra is read only when it is present.
			mAddressId=getIntent().getLongExtra(EXTRA_ADDRESS_ID, 0);
		}
		mAdapter.setOnItemClickListener(new InnerBaseAdapter.OnItemClickListener() {
			
			@Override
			public void onItemClick(InnerBaseAdapter<?> adapter, View v, int position, int action) {
				// Taps come through the adapter's own listener, so the row is looked up with
				// adapter.getItem and only ExpressCompany rows are returned.
				Object item = adapter.getItem(position);
				if(item instanceof ExpressCompany){
					ExpressCompany exCom=(ExpressCompany)item;
					Intent intent=new Intent();
					intent.putExtra(EXTRA_EXPRESS_COMPANY, exCom);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
	}

	@Override
	protected List<ExpressCompany> onBindAdapter(ListView listView) {
		addOffsetTopHeader(listView);
		listView.setAdapter(mAdapter);
		return mData;
	}
 
	@Override
	public RequestEntity makeLoadReqeust(Object loadMoreFlag, int reqLength, DataLoadControler.RequestType type) {
		// Paging arguments are ignored; one call returns the whole list.
		return API.getExpressCompany(mAddressId);
	}

	@Override
	public Object handlerParseData(List<ExpressCompany> out, String rawResp, DataLoadControler.RequestType type)
			throws DataLoadControler.BadStateCodeException {
		ExpressCompanyListResult result = Json.parse(rawResp, ExpressCompanyListResult.class);
		// A null result, a non-success result or an empty list all leave out untouched, so the
		// screen shows an empty list rather than an error.
		if(result!=null&&result.isSuccess()){
			List<ExpressCompany> list = result.getList();
			if(list!=null&&!list.isEmpty()){
				out.addAll(list);
			}
		}
		return null;
	}
	
	public static void startForSelect(Activity context,Long addressId,int requestCode) {
		Intent intent=new Intent(context,ExpressCompanyActivity.class);
		// The extra is added only for a non-null id, which matches the hasExtra check in
		// onViewCreated.
		if(addressId!=null){
			intent.putExtra(EXTRA_ADDRESS_ID, addressId);
		}
		context.startActivityForResult(intent, requestCode);
	}
}
