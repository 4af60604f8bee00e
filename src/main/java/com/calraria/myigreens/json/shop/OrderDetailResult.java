/*
 * Binds the reply's "order" object to a ShopOrderDetail kept with the BaseResult fields. getOrder
 * returns null if the key is absent.
 */
package com.calraria.myigreens.json.shop;

import com.google.gson.annotations.SerializedName;
import com.calraria.myigreens.json.base.BaseResult;
import com.calraria.myigreens.model.shop.ShopOrderDetail;

public class OrderDetailResult extends BaseResult {

    private static final long serialVersionUID = 4886861107450838125L;

    @SerializedName("order")
    private ShopOrderDetail order;

    public ShopOrderDetail getOrder() {
        return order;
    }

    public void setOrder(ShopOrderDetail order) {
        this.order = order;
    }

}
