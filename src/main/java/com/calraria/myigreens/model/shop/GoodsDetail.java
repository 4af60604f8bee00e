/*
 * Goods detail model that Gson fills, with its specs in goodsSpecs. The goods-level point is the
 * fallback to pass to GoodsSpec.getPoint when a spec carries no points of its own. Fields whose
 * keys are absent keep Java defaults: null for objects and lists, 0 for the counts.
 */
package com.calraria.myigreens.model.shop;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Goods detail with its specs. point is the goods-level points price of a points item.
 */
public class GoodsDetail {

	@SerializedName("goodsId")
	private long goodsId;
	@SerializedName("goodsName")
	private String goodsName;
	/**
	 * The key is spelled "goodDetailUrl" and must stay so to match the JSON.
	 */
	@SerializedName("goodDetailUrl")
	private String goodDetailUrl;
	@SerializedName("shareTitle")
	private String shareTitle;
	@SerializedName("shareDescribe")
	private String shareDescribe;
	/**
	 * Defaults to 0 when absent. For a goods with point 100 and a spec without its own,
	 * getPoint(100) on that spec gives 100.
	 */
	@SerializedName("point")
	private int point;
	/**
	 * Both counts are plain numbers from the server and default to 0 when their keys are absent.
	 */
	@SerializedName("remainCount")
	private int remainCount;
	@SerializedName("exchangeMaxCount")
	private int exchangeMaxCount;
	/**
	 * Null, not empty, when the key is missing, so check it before iterating.
	 */
	@SerializedName("goodsSpecs")
	private List<GoodsSpec> goodsSpecs;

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

	public String getGoodDetailUrl() {
		return goodDetailUrl;
	}

	public void setGoodDetailUrl(String goodDetailUrl) {
		this.goodDetailUrl = goodDetailUrl;
	}

	public String getShareTitle() {
		return shareTitle;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	public String getShareDescribe() {
		return shareDescribe;
	}

	public void setShareDescribe(String shareDescribe) {
		this.shareDescribe = shareDescribe;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public int getRemainCount() {
		return remainCount;
	}

	public void setRemainCount(int remainCount) {
		this.remainCount = remainCount;
	}

	public int getExchangeMaxCount() {
		return exchangeMaxCount;
	}

	public void setExchangeMaxCount(int exchangeMaxCount) {
		this.exchangeMaxCount = exchangeMaxCount;
	}

	public List<GoodsSpec> getGoodsSpecs() {
		return goodsSpecs;
	}

	public void setGoodsSpecs(List<GoodsSpec> goodsSpecs) {
		this.goodsSpecs = goodsSpecs;
	}

}
