/*
 * Holds one order of the order list as read by Gson, together with the moment the object was made,
 * from which the pay time still left can be worked out later. Callers take timeLeft and subtract
 * the time passed since getTimeLeftReferSystemNanoTime; timeLeft has no setter, so it only ever
 * comes from the response.
 */
package com.calraria.myigreens.model.shop;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An order of the order list. orderStatus: 1 unpaid, 2 to ship, 3 shipped, 5 done, 6 closed.
 */
public class ShopOrder {

	@SerializedName("orderId")
	private long orderId;
	@SerializedName("orderNo")
	private String orderNo;
	/**
	 * Stays 0 if the key is absent, which is none of the listed codes.
	 */
	@SerializedName("orderStatus")
	private int orderStatus;
	@SerializedName("statusName")
	private String statusName;
	@SerializedName("createDate")
	private String createDate;
	/**
	 * Null when the response has no goodsList key; Gson does not put an empty list here.
	 */
	@SerializedName("goodsList")
	private List<OrderGoods> goodsList;
	@SerializedName("quantity")
	private int quantity;
	@SerializedName("totalPrice")
	private double totalPrice;
	@SerializedName("expressPrice")
	private double expressPrice;
	/**
	 * Seconds left to pay, counted from timeLeftRefer.
	 */
	@SerializedName("timeLeft")
	private int timeLeft;

	/**
	 * System.nanoTime() when this object was made (parsed); transient, so Gson leaves it alone.
	 */
	private transient long timeLeftRefer = System.nanoTime();

	public long getOrderId() {
		return orderId;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public List<OrderGoods> getGoodsList() {
		return goodsList;
	}

	public void setGoodsList(List<OrderGoods> goodsList) {
		this.goodsList = goodsList;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public double getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(double totalPrice) {
		this.totalPrice = totalPrice;
	}

	public double getExpressPrice() {
		return expressPrice;
	}

	public void setExpressPrice(double expressPrice) {
		this.expressPrice = expressPrice;
	}

	public int getTimeLeft() {
		return timeLeft;
	}

	/**
	 * Pairs with getTimeLeft: seconds left now = timeLeft - (System.nanoTime() - this value) /
	 * 1_000_000_000, e.g. 900 s read 30 s ago leaves 870 s; nanoTime values only compare within
	 * one process run.
	 */
	public long getTimeLeftReferSystemNanoTime() {
		return timeLeftRefer;
	}

}
