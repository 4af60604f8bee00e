/*
 * Response of order creation that carries the new order id. A missing "orderId" key leaves it at
 * 0.
 */
package com.calraria.myigreens.json.shop;

import com.google.gson.annotations.SerializedName;
import com.calraria.myigreens.json.base.BaseResult;

public class CreateOrderResult extends BaseResult {

	private static final long serialVersionUID = 6106829151740519264L;

	@SerializedName("orderId")
	private long orderId;

	public long getOrderId() {
		return orderId;
	}

}
