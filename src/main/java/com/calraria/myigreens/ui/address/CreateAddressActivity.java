/*
 * A form that creates a new shipping address or edits an existing one, then sends it with
 * API.addAddress. An existing address arrives as the Serializable extra "extra_arg_1" from
 * startForResult. Its id is copied onto newAddress, and the API's third argument is true, which
 * makes the save an edit. submit checks the fields in order and stops with a toast at the first
 * one that fails, then fills newAddress and sends it. On success it returns RESULT_OK with no data
 * and finishes, leaving the caller to reload.
 */
package com.calraria.myigreens.ui.address;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.calraria.myigreens.R;
import com.calraria.myigreens.dialog.AddressSelectDialog;
import com.calraria.myigreens.http.API;
import com.calraria.myigreens.http.engine.ResultCallback;
import com.calraria.myigreens.json.Json;
import com.calraria.myigreens.json.base.BaseResult;
import com.calraria.myigreens.model.address.AddressProvince;
import com.calraria.myigreens.model.address.ShippingAddress;
import com.calraria.myigreens.ui.base.BaseNavActivity;
import com.calraria.myigreens.utils.IOUtils;
import com.calraria.myigreens.utils.StringUtils;
import com.calraria.myigreens.utils.Utils;
import com.calraria.myigreens.widget.NavItems;
import com.calraria.myigreens.widget.NavigationBar;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

public class CreateAddressActivity extends BaseNavActivity {

	public static final String EXTRA_NEW_ADDRESS = "EXTRA_NEW_ADDRESS";

	/**
	 * Filled only in submit; when editing it already carries the old id from onCreate.
	 */
	private ShippingAddress newAddress = new ShippingAddress();
	private EditText mEdUsername;
	private EditText mEdPhoneNumber;
	private TextView mTvProvinceCity;
	private EditText mEdAddresDetail;
	private CheckBox mCbMakeAddressDefault;
	private ShippingAddress mOldAddress;
	/**
	 * Null until the region dialog is confirmed. fillData only sets the text of mTvProvinceCity,
	 * so an edit must pick the region again before submit will send.
	 */
	private AddressSelectDialog.AddressData mAddressData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mOldAddress is set before the views are built and filled, since fillData and the
		// navigation title both read it.
		Serializable extraObj = getIntent().getSerializableExtra("extra_arg_1");
		if(extraObj instanceof ShippingAddress){
			mOldAddress =(ShippingAddress)extraObj;
		}
		if(mOldAddress!=null){
			newAddress.setAddressId(mOldAddress.getAddressId(null));
		}
		setContentView(R.layout.activity_crate_address);
		initView();
		fillData();
	}
	
	private void fillData(){
		if(mOldAddress!=null){ 
			mEdUsername.setText(mOldAddress.getName());
			mEdPhoneNumber.setText(mOldAddress.getMobile());
			mTvProvinceCity.setText(StringUtils.linkMasterAddress(mOldAddress));
			mEdAddresDetail.setText(mOldAddress.getAddress());
			mCbMakeAddressDefault.setChecked(mOldAddress.isDefaultAddress());
		}
	}

	@Override
	protected void initNavigation(NavigationBar nav) {
		nav.setTitle(mOldAddress==null?"创建地址":"编辑地址");
		nav.addFromLeft(NavItems.back);
		nav.addFromRight(NavItems.save);
	}

	@Override
	public void onNavigationItemClick(View v, NavigationBar.NavItem item, NavigationBar nav) {
		if (NavItems.back.equals(item)) {
			finish();
		} else if (NavItems.save.equals(item)) {
			submit();
		}
	}

	public static void startForResult(Activity context,ShippingAddress oldAddress,int requestCode) {
		Intent intent = new Intent(context, CreateAddressActivity.class);
		if(oldAddress!=null){
			intent.putExtra("extra_arg_1", oldAddress);
		}
		context.startActivityForResult(intent,requestCode);
	}

	private void initView() {
		mEdUsername = (EditText) findViewById(R.id.ed_username);
		mEdPhoneNumber = (EditText) findViewById(R.id.ed_phone_number);

		mTvProvinceCity = (TextView) findViewById(R.id.tv_province_city);
		mTvProvinceCity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The region tree is read from an asset and parsed again on every tap.
				String addressJson = IOUtils.readerAssertToString(getBaseActivity(), "address_utf8.json");
				List<AddressProvince> list = Json.parse(addressJson, new TypeToken<List<AddressProvince>>() { 
				}.getType());
				AddressSelectDialog addressDialog = new AddressSelectDialog(getBaseActivity());
				addressDialog.setData(list);
				addressDialog.setDialogListener(new AddressSelectDialog.DialogListener() {

					@Override
					public void onDialogDone(boolean isCancle, AddressSelectDialog dialog) {
						if (!isCancle) {
							mAddressData = dialog.getAddress();
							if (mAddressData != null) {
								// Names are joined with no separator, and a missing level is
								// skipped, so a selection without a district shows only the
								// province and city names.
								StringBuilder sb = new StringBuilder();
								if (mAddressData.province != null) {
									sb.append(mAddressData.province.getName());
								}
								if (mAddressData.city != null) {
									sb.append(mAddressData.city.getName());
								}
								if (mAddressData.district != null) {
									sb.append(mAddressData.district.getName());
								}
								mTvProvinceCity.setText(sb.toString());
							}
						}
					}
				});
				// Passing the last selection lets the dialog open on it; it is null on the first
				// tap.
				addressDialog.show(mAddressData);
			}
		});
		mEdAddresDetail = (EditText) findViewById(R.id.ed_addres_detail);

		mCbMakeAddressDefault = (CheckBox) findViewById(R.id.cb_make_address_default);
	}

	private void submit(){
		final String username=StringUtils.safeString(mEdUsername, true);
		if(TextUtils.isEmpty(username)){
			toast("请填写名称");
			return;
		}
		// Length is counted in chars and 2 to 5 inclusive pass, so a 6-char name is rejected.
		if(username.length()<2||username.length()>5){
			toast("名称2~5个字");
			return;
		}
		final String phone=StringUtils.safeString(mEdPhoneNumber, true);
		if(TextUtils.isEmpty(phone)){
			toast("请填写手机号");
			return;
		}
		if(!Utils.isPhoneNumberValid(phone)){
			toast("请填写正确的手机号");
			return;
		}
		
		if(mAddressData==null){
			toast("请选择省市区");
			return;
		}
		
		final String addressDetail=StringUtils.safeString(mEdAddresDetail, true);
		if(TextUtils.isEmpty(addressDetail)){
			toast("请填详细地址");
			return;
		}
		// The same inclusive check, with 5 to 50 chars.
		if(addressDetail.length()<5||addressDetail.length()>50){
			toast("详细地址5~50个字");
			return;
		}
		
		final boolean isDefault=mCbMakeAddressDefault.isChecked();
		newAddress.setName(username);
		newAddress.setMobile(phone);
		newAddress.setAddress(addressDetail);
		// Region levels that the dialog left null are not written, so newAddress keeps its earlier
		// values for them.
		if(mAddressData.province!=null){
			newAddress.setProvinceId(mAddressData.province.getId());
			newAddress.setProvinceName(mAddressData.province.getName());
		}
		if(mAddressData.city!=null){
			newAddress.setCityId(mAddressData.city.getId());
			newAddress.setCityName(mAddressData.city.getName());
		}
		if(mAddressData.district!=null){
			newAddress.setRegionId(mAddressData.district.getId());
			newAddress.setRegionName(mAddressData.district.getName());
		}
		newAddress.setDefaultAddr(isDefault);
		
		getDialogHelper().showProgressDialog();
		// The third argument is true only when an existing address is being edited.
		API.addAddress(getLoginUserId(), newAddress,mOldAddress==null?false:true).enqueue(new ResultCallback<BaseResult>() {

			@Override
			protected void onRequestFinish(BaseResult result, Object reqId) {
				getDialogHelper().dismissProgressDialog();
			}
			
			@Override
			public void onResult(BaseResult baseResult,Object reqId) {
				if(baseResult!=null&&baseResult.isSuccess()){
					if(mOldAddress==null){
						toast("添加成功"); 
						// Both branches return RESULT_OK without data; AddressManagerActivity
						// reacts only to the code and reloads.
						setResult(RESULT_OK);
					}else{
						toast("修改成功");
						setResult(RESULT_OK);
					}
					finish();
				}else{
					// On any failure the form stays open with its input, so the user can retry.
					toastInvalideResult(getBaseActivity());
				} 
			}
			
			
			@Override
			public void onFailure(IOException e, Object reqId) {
				toastInvalideResult(getBaseActivity());
			}
		});
	}

}
