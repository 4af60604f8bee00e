/*
 * One city of the local address tree, holding the districts that belong to it. A missing
 * "districts" key leaves the list null.
 */
package com.calraria.myigreens.model.address;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AddressCity {

	@SerializedName("id")
	private int id;
	@SerializedName("name")
	private String name;
	@SerializedName("districts")
	private List<AddressDistrict> districts;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<AddressDistrict> getDistricts() {
		return districts;
	}

}
