/*
 * Gson-mapped server reply to an order confirmation. It carries the price breakdown (original
 * price, freight, discount and total), the chosen express and coupon, point counts, and flags for
 * payment, anonymity and invoices. Several JSON keys differ from the field names: bonusTitle,
 * bonusNum and bonusId fill the coupon fields. expressId is a nullable Long read through a getter
 * that takes a fallback. integral is an int that is exposed only as a boolean.
 */
package com.calraria.myigreens.model.shop;

import com.google.gson.annotations.SerializedName;
import com.calraria.myigreens.http.APIUtils;

import java.io.Serializable;

/**
 * 确认订单回调数据
 */
public class OrderConfirmSummary implements Serializable {

	private static final long serialVersionUID = 428750870544319229L;

	// 购物车 id 集合
	@SerializedName("cartIds")
	private String cartIds;
	@SerializedName("quantity")
	private int quantity;
	// 订单原价
	@SerializedName("orderPrice")
	private double orderPrice;
	// 运费
	@SerializedName("expressPrice")
	private double expressPrice;
	// 支付总价
	@SerializedName("totalPrice")
	private double totalPrice;
	// 优惠信息
	@SerializedName("bonusTitle")
	private String couponTitle;
	// 优惠的价格
	@SerializedName("discountPrice")
	private double discountPrice;
	// 快递名字
	@SerializedName("expressName")
	private String expressName;
	// 快递id
	@SerializedName("expressId")
	private Long expressId;
	// 优惠券数量
	@SerializedName("bonusNum")
	private int couponNum;
	// 优惠券id
	@SerializedName("bonusId")
	private long couponId;
	@SerializedName("payStatus")
	private boolean payStatus;

	@SerializedName("totalPoint")
	private int totalPoint;

	/**
	 * Kept as the raw int from the JSON, with no setter; isIntegral is the only way to read it.
	 */
	@SerializedName("integral")
	private int integral;

	@SerializedName("anonymous")
	private boolean anonymous;// 匿名标示

	@SerializedName("needInvoice")
	private boolean needInvoice;// 是否需要发票

	public double getOrderPrice() {
		return orderPrice;
	}

	public void setOrderPrice(double orderPrice) {
		this.orderPrice = orderPrice;
	}

	public String getExpressName() {
		return expressName;
	}

	public void setExpressName(String expressName) {
		this.expressName = expressName;
	}

	public double getExpressPrice() {
		return expressPrice;
	}

	public void setExpressPrice(double expressPrice) {
		this.expressPrice = expressPrice;
	}

	public double getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(double totalPrice) {
		this.totalPrice = totalPrice;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public String getCouponTitle() {
		return couponTitle;
	}

	public void setCouponTitle(String couponTitle) {
		this.couponTitle = couponTitle;
	}

	public double getDiscountPrice() {
		return discountPrice;
	}

	public void setDiscountPrice(double discountPrice) {
		this.discountPrice = discountPrice;
	}

	public String getCartIds() {
		return cartIds;
	}

	public void setCartIds(String cartIds) {
		this.cartIds = cartIds;
	}

	/**
	 * Falls back when the reply carried no expressId, so getExpressId(0L) gives 0 if the key was
	 * absent. The setter takes a primitive long, so it can never store null itself.
	 */
	public Long getExpressId(Long defaultVal) {
		return expressId != null ? expressId : defaultVal;
	}

	public void setExpressId(long expressId) {
		this.expressId = expressId;
	}

	public int getCouponNum() {
		return couponNum;
	}

	public void setCouponNum(int couponNum) {
		this.couponNum = couponNum;
	}

	/**
	 * A primitive long, so an absent bonusId key reads as 0 rather than null, unlike expressId.
	 */
	public long getCouponId() {
		return couponId;
	}

	public void setCouponId(long couponId) {
		this.couponId = couponId;
	}

	public boolean isPayStatus() {
		return payStatus;
	}

	public void setPayStatus(boolean payStatus) {
		this.payStatus = payStatus;
	}

	public boolean isAnonymous() {
		return anonymous;
	}

	public void setAnonymous(boolean anonymous) {
		this.anonymous = anonymous;
	}

	public boolean isNeedInvoice() {
		return needInvoice;
	}

	public void setNeedInvoice(boolean needInvoice) {
		this.needInvoice = needInvoice;
	}

	public int getTotalPoint() {
		return totalPoint;
	}

	public void setTotalPoint(int totalPoint) {
		this.totalPoint = totalPoint;
	}

	/**
	 * Converts the stored int through APIUtils.intToBoolean.
	 */
	public boolean isIntegral() {
		return APIUtils.intToBoolean(integral);
	}

}
