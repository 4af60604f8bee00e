/*
 * Top level of the province, city and district tree.
 */
package com.calraria.myigreens.model.address;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A province of the local address data (asset address_utf8.json).
 */
public class AddressProvince {

	@SerializedName("id")
	private int id;
	@SerializedName("name")
	private String name;
	/**
	 * The JSON key must stay spelled "citys" as in the data, or no cities load.
	 */
	@SerializedName("citys")
	private List<AddressCity> citys;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<AddressCity> getCitys() {
		return citys;
	}

}
