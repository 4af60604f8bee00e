/*
 * Holds the parameters sent to confirm an order. It is built either for one product with a
 * quantity or for a set of cart ids. Member, address, express and coupon ids are then set one by
 * one. The score-exchange flag is kept as an int through APIUtils and can be read back raw or as a
 * boolean.
 */
package com.calraria.myigreens.model.shop;

import com.calraria.myigreens.http.APIUtils;

import java.io.Serializable;

public class ConfirmOrderData implements Serializable {
	
	private static final long serialVersionUID = -1608101348891548662L;
	private Long productId;
	private Integer quantity;
	private Long memberId;
	private Long addressId;
	private Long expressId;
	private Long couponId;
	private long[] cartIds;

	/**
	 * Stored as the int from APIUtils.booleanToInt: getIsScoreExchange returns that int, while
	 * isIsScoreExchange converts it back to a boolean.
	 */
	private int isScoreExchange;

	/**
	 * Single-product form, so cartIds stays null.
	 */
	public ConfirmOrderData(Long productId, Integer quantity) {
		this.productId = productId;
		this.quantity = quantity;
	}

	/**
	 * Cart form, so productId and quantity stay null.
	 */
	public ConfirmOrderData(long[] cartIds) {
		this.cartIds = cartIds;
	}

	public void setScoreExchange(boolean exchange) {
		this.isScoreExchange = APIUtils.booleanToInt(exchange);
	}

	public boolean isIsScoreExchange() {
		return APIUtils.intToBoolean(isScoreExchange);
	}

	public void setMemberId(Long memberId) {
		this.memberId = memberId;
	}

	public void setAddressId(Long addressId) {
		this.addressId = addressId;
	}

	public void setExpressId(Long expressId) {
		this.expressId = expressId;
	}

	public void setCouponId(Long couponId) {
		this.couponId = couponId;
	}

	public Long getProductId() {
		return productId;
	}

	public Integer getQuantity() {
		return quantity;
	}

	public Long getMemberId() {
		return memberId;
	}

	public Long getAddressId() {
		return addressId;
	}

	public Long getExpressId() {
		return expressId;
	}

	public Long getCouponId() {
		return couponId;
	}

	public int getIsScoreExchange() {
		return isScoreExchange;
	}

	public long[] getCartIds() {
		return cartIds;
	}

}
