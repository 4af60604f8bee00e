/*
 * Parses an order confirmation reply into three parts: the "order" summary, the "goodsList" items
 * and the "receiptAddress". Gson fills the fields directly. The address getter then reports an
 * address that holds no data as absent, so callers only need a null check.
 */
package com.calraria.myigreens.json.shop;

import com.google.gson.annotations.SerializedName;
import com.calraria.myigreens.json.base.BaseResult;
import com.calraria.myigreens.model.shop.OrderConfirmAddress;
import com.calraria.myigreens.model.shop.OrderConfirmSummary;
import com.calraria.myigreens.model.shop.OrderGoods;

import java.util.ArrayList;
import java.util.List;

public class OrderConfirmResult extends BaseResult {

    private static final long serialVersionUID = 3246542022661237832L;

    @SerializedName("order")
    private OrderConfirmSummary order;

    /**
     * Declared as ArrayList, so the setter requires that type while the getter hands it out as a
     * List.
     */
    @SerializedName("goodsList")
    private ArrayList<OrderGoods> goodsList;

    @SerializedName("receiptAddress")
    private OrderConfirmAddress receiptAddress;

    public OrderConfirmSummary getOrder() {
        return order;
    }

    public void setOrder(OrderConfirmSummary order) {
        this.order = order;
    }

    public List<OrderGoods> getGoodsList() {
        return goodsList;
    }

    public void setGoodsList(ArrayList<OrderGoods> goodsList) {
        this.goodsList = goodsList;
    }

    /**
     * For example, "receiptAddress":{} yields an object with null strings and an addressId of 0,
     * and this returns null for it. A missing key's null passes through, as does an address with
     * any one field set.
     */
    public OrderConfirmAddress getReceiptAddress() {
        if (receiptAddress != null && receiptAddress.getAddress() == null
                && receiptAddress.getArea() == null && receiptAddress.getName() == null
                && receiptAddress.getAddressId() == 0l && receiptAddress.getMobile() == null) {
            return null;
        } else
            return receiptAddress;
    }

    public void setReceiptAddress(OrderConfirmAddress receiptAddress) {
        this.receiptAddress = receiptAddress;
    }

}
