/*
 * Holds one goods entry of a list response as Gson reads it, with the JSON key of each field fixed
 * by its annotation.
 */
package com.calraria.myigreens.model.shop;

import com.google.gson.annotations.SerializedName;

/**
 * A goods entry of a list. Points-area entries also carry scoreGoodsId and scoreCount.
 */
public class GoodsSummary {

	/**
	 * Gson fills this from either "id" or "goodsId", so both list shapes land in the same field;
	 * when written out, the key is "id".
	 */
	@SerializedName(value = "id", alternate = {"goodsId"})
	private long id;
	@SerializedName("name")
	private String name;
	@SerializedName("imgUrl")
	private String imgUrl;
	@SerializedName("price")
	private float price;
	@SerializedName("marketPrice")
	private float marketPrice;
	// 积分区商品 id, 请求时作为 settingId
	@SerializedName(value = "scoreGoodsId", alternate = {"settingId"})
	private long scoreGoodsId;
	/**
	 * Stays 0 for entries of lists that carry no scoreCount key, as does scoreGoodsId when neither
	 * of its keys is present.
	 */
	@SerializedName("scoreCount")
	private int scoreCount;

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

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public float getMarketPrice() {
		return marketPrice;
	}

	public void setMarketPrice(float marketPrice) {
		this.marketPrice = marketPrice;
	}

	public long getScoreGoodsId() {
		return scoreGoodsId;
	}

	public void setScoreGoodsId(long scoreGoodsId) {
		this.scoreGoodsId = scoreGoodsId;
	}

	public int getScoreCount() {
		return scoreCount;
	}

	public void setScoreCount(int scoreCount) {
		this.scoreCount = scoreCount;
	}

}
