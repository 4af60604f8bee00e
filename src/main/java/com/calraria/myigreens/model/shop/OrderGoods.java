/*
 * Holds one goods line of an order as read by Gson; it is Serializable so it can be streamed
 * inside ShopOrderDetail's goods list.
 */
package com.calraria.myigreens.model.shop;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One goods line of an order. point > 0 marks a points item.
 */
public class OrderGoods implements Serializable {

	/**
	 * Fixed so streamed forms stay compatible across compatible changes to the fields.
	 */
	private static final long serialVersionUID = -1860451271549227066L;

	@SerializedName("goodsId")
	private long goodsId;
	@SerializedName("goodsName")
	private String goodsName;
	@SerializedName("productName")
	private String productName;
	/**
	 * A plain URL string, handed on as read.
	 */
	@SerializedName("url")
	private String url;
	@SerializedName("quantity")
	private int quantity;
	/**
	 * Money is kept as double here, while GoodsSummary uses float for its prices.
	 */
	@SerializedName("price")
	private double price;
	@SerializedName("marketPrice")
	private double marketPrice;
	/**
	 * Defaults to 0 when the key is missing, which reads as a non-points item under the rule
	 * above.
	 */
	@SerializedName("point")
	private int point;

	public long getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(long goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getMarketPrice() {
		return marketPrice;
	}

	public void setMarketPrice(double marketPrice) {
		this.marketPrice = marketPrice;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

}
