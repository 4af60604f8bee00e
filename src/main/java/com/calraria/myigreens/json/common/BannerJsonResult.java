/*
 * Paged list of BannerData read from the JSON key "list". getList returns it unchanged, or null
 * when that key is missing.
 */
package com.calraria.myigreens.json.common;

import com.google.gson.annotations.SerializedName;
import com.calraria.myigreens.json.base.BaseListResult;
import com.calraria.myigreens.model.BannerData;

import java.util.List;

public class BannerJsonResult extends BaseListResult<BannerData> {

	private static final long serialVersionUID = 2224645929930632529L;

	@SerializedName("list")
	private List<BannerData> list;
	
	@Override
	public List<BannerData> getList() {
		return this.list;
	}

}
