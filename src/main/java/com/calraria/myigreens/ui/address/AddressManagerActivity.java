/*
 * Lets the user edit, delete, set as default and add shipping addresses, loaded with the same
 * address request as the picker. Row buttons reach onItemClickListener with an action code. Delete
 * and make-default call the API directly and update mData in place, while edit and the add button
 * open CreateAddressActivity for a result. Any RESULT_OK coming back triggers a full reload
 * instead of a local patch. mData is shared by the adapter and the loader, so each local change is
 * followed by notifyDataSetChanged.
 */
package com.calraria.myigreens.ui.address;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.calraria.myigreens.R;
import com.calraria.myigreens.adapter.InnerBaseAdapter;
import com.calraria.myigreens.http.API;
import com.calraria.myigreens.http.engine.RequestEntity;
import com.calraria.myigreens.http.engine.ResultCallback;
import com.calraria.myigreens.json.base.BaseResult;
import com.calraria.myigreens.json.shop.ShippingAddressJsonResult;
import com.calraria.myigreens.manager.loadata.DataLoadControler;
import com.calraria.myigreens.manager.loadata.DataLoadJsonHelper;
import com.calraria.myigreens.model.address.ShippingAddress;
import com.calraria.myigreens.ui.address.adapter.AddressManagerAdapter;
import com.calraria.myigreens.ui.base.CommonRefreshListActivity;
import com.calraria.myigreens.widget.NavItems;
import com.calraria.myigreens.widget.NavigationBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AddressManagerActivity extends CommonRefreshListActivity<ShippingAddress> implements View.OnClickListener {

	private List<ShippingAddress> mData = new ArrayList<ShippingAddress>();
	private AddressManagerAdapter mAdapter = new AddressManagerAdapter(mData);
	/**
	 * Request codes for the create and edit screens; onActivityResult does not tell them apart, so
	 * both lead to the same refresh.
	 */
	private final int req_create_address = 10086;
	private final int req_edit_address =10087;
	private ShippingAddress mLastEditAddress;
	
	@Override
	protected void initNavigation(NavigationBar nav) {
		nav.setTitle("管理收货地址");
		nav.addFromLeft(NavItems.back);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_address_manage;
	}

	@Override
	public void onNavigationItemClick(View v, NavigationBar.NavItem item, NavigationBar nav) {
		if (item.getId() == NavItems.back.getId()) {
			finish();
		}
	}
	

	@Override
	protected void onViewCreated(Bundle savedInstanceState, ListView listview) {
		getListviewPullToRefresh().setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		findViewById(R.id.btn_add_new_address).setOnClickListener(this);
	}

	@Override
	protected List<ShippingAddress> onBindAdapter(ListView listView) {
		listView.setAdapter(mAdapter);
		mAdapter.setOnItemClickListener(onItemClickListener);
		return mData;
	}
	
	public static void start(final Context context){
		Intent intent=new Intent(context, AddressManagerActivity.class);
		context.startActivity(intent);
	}

	private final InnerBaseAdapter.OnItemClickListener onItemClickListener = new InnerBaseAdapter.OnItemClickListener() {

		@Override
		public void onItemClick(InnerBaseAdapter<?> adapter, View v, int position, int action) {

			// Reads from the adapter's own data; a null result means there is no address at that
			// position and the tap is ignored.
			ShippingAddress item = mAdapter.getData(position);

			if (item != null) {
				// The action code comes from AddressManagerAdapter.
				switch (action) {
				case AddressManagerAdapter.ACTION_DELETE: {
					deleteAddress(item);
				}
					break;

				case AddressManagerAdapter.ACTION_EDIT: {
					// update address
					mLastEditAddress=item;
					CreateAddressActivity.startForResult(getBaseActivity(), item, req_edit_address);
				}

					break;

				case AddressManagerAdapter.ACTION_MAKE_DEFAULT: {
					// make address as default;

					if (!item.isDefaultAddress()) {
						// Tapping make-default on the address that is already default sends no
						// request.
						changeAddressDefaultStatus(item);
					}
				}

					break;
				}
			}
		}
	};
	
	private void changeAddressDefaultStatus(final ShippingAddress item){
		getDialogHelper().showProgressDialog();
		// The address object itself is passed as the request id, so the callback gets back the
		// very instance to move within mData.
		API.makeAddressAsDefault(getLoginUserId(), item, true).enqueue(item, new ResultCallback<BaseResult>() {

			@Override
			protected void onRequestFinish(BaseResult result, Object reqId) {
				getDialogHelper().dismissProgressDialog();
			}
			
			@Override
			public void onResult(BaseResult baseResult,Object reqId) {
				if (baseResult != null && baseResult.isSuccess()) {
					// On success the list is reordered locally instead of reloaded: every flag is
					// cleared, then the chosen address moves to the front and is flagged. Example:
					// [A default, B, C] with C chosen becomes [C default, A, B].
					for(ShippingAddress address:mData){
						address.setDefaultAddr(false);
					}
					mData.remove(reqId);
					mData.add(0, (ShippingAddress)reqId);
					
					mData.get(0).setDefaultAddr(true);
					toast("操作成功");
				} else {
					toastInvalideResult(getBaseActivity());
				}
				// Also called on failure, so the rows redraw after a rejected request.
				mAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onFailure(IOException e, Object reqId) {
				toastInvalideResult(getBaseActivity());
				mAdapter.notifyDataSetChanged();
			}
		});
	}
	
	private void deleteAddress(final ShippingAddress address){
		getDialogHelper().showProgressDialog();
		// Without an id there is nothing to send, so the progress dialog just shown is closed and
		// a failure toast appears.
		Long addressId = address.getAddressId(null);
		if(addressId==null){
			getDialogHelper().dismissProgressDialog();
			toast("删除失败");
			return;
		}
		API.delAddress(getLoginUserId(), addressId).enqueue(address, new ResultCallback<BaseResult>() {

			@Override
			protected void onRequestFinish(BaseResult result, Object reqId) {
				getDialogHelper().dismissProgressDialog();
			}
			
			@Override
			public void onResult(BaseResult baseResult,Object reqId) {
				if (baseResult != null && baseResult.isSuccess()) {
					toast("删除成功");
					// Removes the same instance that was passed as the request id; on failure the
					// row stays.
					mData.remove(reqId);
					mAdapter.notifyDataSetChanged();
				} else {
					toastInvalideResult(getBaseActivity());
				}
			}
			
			@Override
			public void onFailure(IOException e, Object reqId) {
				toastInvalideResult(getBaseActivity());
			}
		});
	}
	

	@Override
	public RequestEntity makeLoadReqeust(Object loadMoreFlag, int reqLength, DataLoadControler.RequestType type) {
		return API.getAddress(getLoginUserId());
	}

	@Override
	public Object handlerParseData(List<ShippingAddress> out, String rawResp, DataLoadControler.RequestType type)
			throws DataLoadControler.BadStateCodeException {
		DataLoadJsonHelper.parse(out, rawResp, ShippingAddressJsonResult.class);
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add_new_address:
			CreateAddressActivity.startForResult(this,null, req_create_address);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is not checked: any child that returns RESULT_OK causes a full reload from
		// the server.
		super.onActivityResult(requestCode, resultCode, data); 
		
		if(resultCode==RESULT_OK){
			getDataLoadControler().startRefresh();
		}
	}
	
	/**
	 * Patches mData without a server call. The entry whose id matches oldAddress is dropped, then
	 * newAddress is inserted so that a default address stays first.
	 */
	void handlerCreateAddress(ShippingAddress newAddress,ShippingAddress oldAddress){ 
		if(oldAddress!=null){
			final int size = mData.size();
			Long oldAddressId = oldAddress.getAddressId(null);
			if(oldAddress==null){
				return;
			}
			for(int i=0;i<size;i++){
				if(oldAddressId.equals(mData.get(i).getAddressId(null))){
					mData.remove(i);
					break;
				}
			}
		}
		
		if(newAddress!=null){
			// With more than one entry, a default newAddress goes to index 0 and clears the former
			// head's flag. Otherwise it goes to index 1 when the head is default, else to index 0.
			// Example: [A default, B] plus non-default N gives [A, N, B]. With zero or one entry
			// it is appended.
			if(mData.size()>1){
				if(newAddress.isDefaultAddress()){
					mData.get(0).setDefaultAddr(false);
					mData.add(0, newAddress);
				}else{
					if(mData.get(0).isDefaultAddress()){
						mData.add(1, newAddress); 
					}else{
						mData.add(0, newAddress); 
					}
				}
				
			}else{
				mData.add(newAddress);
			}
		}
		mAdapter.notifyDataSetChanged();
	}
}
