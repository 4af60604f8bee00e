/*
 * Leaf of the local address tree: a district's numeric id and its name.
 */
package com.calraria.myigreens.model.address;

import com.google.gson.annotations.SerializedName;

public class AddressDistrict {

	@SerializedName("id")
	private int id;
	@SerializedName("name")
	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

}
