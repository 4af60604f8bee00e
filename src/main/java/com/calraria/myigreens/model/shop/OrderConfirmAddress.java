/*
 * Carries one receipt address read by Gson from an order response; it also implements
 * Serializable, so instances can be written with Java object streams.
 */
package com.calraria.myigreens.model.shop;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The receipt address of an order. area is the province/city/region line.
 */
public class OrderConfirmAddress implements Serializable {

	/**
	 * A fixed serial version id keeps forms written earlier readable after compatible field
	 * changes; change it only when old forms must be rejected.
	 */
	private static final long serialVersionUID = 7519304215780541863L;

	/**
	 * Stays 0 when the key is absent.
	 */
	@SerializedName("addressId")
	private long addressId;
	@SerializedName("name")
	private String name;
	@SerializedName("mobile")
	private String mobile;
	@SerializedName("area")
	private String area;
	@SerializedName("address")
	private String address;

	public long getAddressId() {
		return addressId;
	}

	public void setAddressId(long addressId) {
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

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

}
