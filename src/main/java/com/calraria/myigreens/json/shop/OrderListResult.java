/*
 * Gson target that maps the "orderList" array to ShopOrder items for the base list result's
 * getter.
 */
package com.calraria.myigreens.json.shop;

import com.google.gson.annotations.SerializedName;
import com.calraria.myigreens.json.base.BaseListResult;
import com.calraria.myigreens.model.shop.ShopOrder;

import java.util.List;

public class OrderListResult extends BaseListResult<ShopOrder> {

    private static final long serialVersionUID = -7792474357367062826L;


    @SerializedName("orderList")
    private List<ShopOrder> list;

    /**
     * Returns null if the key is absent.
     */
    @Override
    public List<ShopOrder> getList() {
        return list;
    }

}
