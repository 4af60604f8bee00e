/*
 * Binds the reply's "goods" object to a GoodsDetail held with the BaseResult fields. Gson fills
 * the field directly, so the accessor names play no part in parsing.
 */
package com.calraria.myigreens.json.shop;

import com.google.gson.annotations.SerializedName;
import com.calraria.myigreens.json.base.BaseResult;
import com.calraria.myigreens.model.shop.GoodsDetail;

public class GoodsDetailJsonResult extends BaseResult {

	private static final long serialVersionUID = 3350189143929384159L;

	@SerializedName("goods")
	private GoodsDetail goods;

	public GoodsDetail getGoodsDetail() {
		return goods;
	}

	public void setGoodsDetail(GoodsDetail goods) {
		this.goods = goods;
	}

}
