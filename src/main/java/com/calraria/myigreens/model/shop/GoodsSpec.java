/*
 * Gson model of one spec. It reads either the goods-detail keys or the productId and productName
 * keys, so one class serves both shapes.
 */
package com.calraria.myigreens.model.shop;

import com.google.gson.annotations.SerializedName;

/**
 * One spec (SKU) of a goods; its id is the productId of cart and order requests.
 */
public class GoodsSpec {

	/**
	 * Either "id" or "productId" fills it; Gson's own output writes "id".
	 */
	@SerializedName(value = "id", alternate = {"productId"})
	private long id;
	@SerializedName(value = "name", alternate = {"productName"})
	private String name;
	@SerializedName("price")
	private double price;
	/**
	 * Boxed, so a spec without its own points price stays null.
	 */
	@SerializedName("point")
	private Integer point;
	@SerializedName("enableStore")
	private int enableStore;
	@SerializedName("imgUrl")
	private String imgUrl;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	/**
	 * Returns def (the goods-level points) when the spec has none.
	 */
	public int getPoint(int def) {
		// Unboxes only when the value is set. A point of 80 gives 80 whatever def is, while null
		// gives def.
		return point == null ? def : point;
	}

	/**
	 * Takes a primitive, so once set, the spec cannot return to null through this setter.
	 */
	public void setPoint(int point) {
		this.point = point;
	}

	public int getEnableStore() {
		return enableStore;
	}

	public void setEnableStore(int enableStore) {
		this.enableStore = enableStore;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

}
