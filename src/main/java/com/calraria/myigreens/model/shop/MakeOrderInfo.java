/*
 * Collects the fields a caller fills in before createOrder is requested; nothing here checks or
 * fills a field, so the caller picks either cartIds or productId with quantity.
 */
package com.calraria.myigreens.model.shop;

import com.calraria.myigreens.http.APIUtils;

/**
 * Request data of createOrder: from cart ids, or from one product and quantity. Boxed fields left
 * null are not sent.
 */
public class MakeOrderInfo {

	private Long shippingId;
	private Long addressId;
	private String remark;
	/**
	 * A primitive, so it always holds a value and is 0 when never set, unlike the boxed fields
	 * around it.
	 */
	private int paymentId;
	private Long memberId;
	private Long bonusId;
	/**
	 * The array is stored as given, not copied, so later changes the caller makes to it show up in
	 * this object.
	 */
	private long[] cartIds;
	private Long productId;
	private Integer quantity;
	private String receiptName;

	/**
	 * 0/1, set through the boolean setters.
	 */
	private int anonymous;
	/**
	 * Like anonymous, a primitive 0/1 that defaults to 0, so an order that is not a score exchange
	 * needs no call to setScoreExchange.
	 */
	private int isScoreExchange;

	public MakeOrderInfo() {
	}

	/**
	 * Converts through APIUtils.booleanToInt so the flag is stored as 0/1; the matching getter
	 * keeps the Is prefix of the field.
	 */
	public void setScoreExchange(boolean exchange) {
		this.isScoreExchange = APIUtils.booleanToInt(exchange);
	}

	public int getIsScoreExchange() {
		return isScoreExchange;
	}

	public Long getShippingId() {
		return shippingId;
	}

	public void setShippingId(Long shippingId) {
		this.shippingId = shippingId;
	}

	public Long getAddressId() {
		return addressId;
	}

	public void setAddressId(Long addressId) {
		this.addressId = addressId;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getPaymentId() {
		return paymentId;
	}

	public void setPaymentId(int paymentId) {
		this.paymentId = paymentId;
	}

	public Long getMemberId() {
		return memberId;
	}

	public void setMemberId(Long memberId) {
		this.memberId = memberId;
	}

	public Long getBonusId() {
		return bonusId;
	}

	public void setBonusId(Long bonusId) {
		this.bonusId = bonusId;
	}

	public long[] getCartIds() {
		return cartIds;
	}

	public void setCartIds(long[] cartIds) {
		this.cartIds = cartIds;
	}

	public Long getProductId() {
		return productId;
	}

	public void setProductId(Long productId) {
		this.productId = productId;
	}

	public Integer getQuantity() {
		return quantity;
	}

	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}

	public int getAnonymous() {
		return anonymous;
	}

	public void setAnonymous(boolean anonymous) {
		this.anonymous = APIUtils.booleanToInt(anonymous);
	}

	public String getReceiptName() {
		return receiptName;
	}

	public void setReceiptName(String receiptName) {
		this.receiptName = receiptName;
	}

}
