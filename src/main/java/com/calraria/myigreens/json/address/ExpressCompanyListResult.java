/*
 * Paged list of express companies read by Gson from the JSON key "expressList". getList returns
 * that list unchanged, or null when the key is absent.
 */
package com.calraria.myigreens.json.address;

import com.google.gson.annotations.SerializedName;
import com.calraria.myigreens.json.base.BaseListResult;
import com.calraria.myigreens.model.address.ExpressCompany;

import java.util.List;

public class ExpressCompanyListResult extends BaseListResult<ExpressCompany> {

	private static final long serialVersionUID = -7792474357367062826L;

	@SerializedName("expressList")
	private List<ExpressCompany> list;

	@Override
	public List<ExpressCompany> getList() {
		return this.list;
	}
}
