/*
 * Serializable shipping address that Gson fills and that callers edit through the setters.
 * Province, city and region each keep an id and a name side by side, so changing a place means
 * setting both. The default flag is an int in JSON but a boolean to callers, converted through
 * APIUtils.
 */
package com.calraria.myigreens.model.address;

import com.google.gson.annotations.SerializedName;
import com.calraria.myigreens.http.APIUtils;

import java.io.Serializable;

/**
 * A shipping address of the user. Sent to the server with the detail line as "addr".
 */
public class ShippingAddress implements Serializable {

	private static final long serialVersionUID = -7140624716232840951L;

	/**
	 * Boxed, so a new address has no id.
	 */
	@SerializedName("addressId")
	private Long addressId;
	@SerializedName("name")
	private String name;
	@SerializedName("mobile")
	private String mobile;
	/**
	 * The ids are primitives, so any id key missing from the JSON leaves 0.
	 */
	@SerializedName("provinceId")
	private int provinceId;
	@SerializedName("provinceName")
	private String provinceName;
	@SerializedName("cityId")
	private int cityId;
	@SerializedName("cityName")
	private String cityName;
	@SerializedName("regionId")
	private int regionId;
	@SerializedName("regionName")
	private String regionName;
	/**
	 * When reading, either key fills this field. Gson's own output writes it under "address".
	 */
	@SerializedName(value = "address", alternate = {"addr"})
	private String address;
	/**
	 * 1 default address, 0 not.
	 */
	@SerializedName("defaultAddr")
	private int defaultAddr;

	/**
	 * Returns def when the address has no id.
	 */
	public Long getAddressId(Long def) {
		// With no id set, getAddressId(0L) returns 0; with an id of 42 it returns 42 whatever def
		// is.
		return addressId == null ? def : addressId;
	}

	public void setAddressId(Long addressId) {
		this.addressId = addressId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public int getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(int provinceId) {
		this.provinceId = provinceId;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public int getRegionId() {
		return regionId;
	}

	public void setRegionId(int regionId) {
		this.regionId = regionId;
	}

	public String getRegionName() {
		return regionName;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getDefaultAddr() {
		return defaultAddr;
	}

	/**
	 * Stores the int APIUtils gives for the boolean, so getDefaultAddr returns the JSON value and
	 * isDefaultAddress returns the boolean.
	 */
	public void setDefaultAddr(boolean isDefault) {
		this.defaultAddr = APIUtils.booleanToInt(isDefault);
	}

	public boolean isDefaultAddress() {
		return APIUtils.intToBoolean(defaultAddr);
	}

}
