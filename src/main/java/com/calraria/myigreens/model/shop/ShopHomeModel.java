/*
 * Gson-mapped block of the shop home page, holding an id, a title, a layout type code and the
 * goods and banner lists that fill it. modeType starts at MODEL_TYPE_INVALIDE, so it stays -1 when
 * the JSON has no showType key. Callers read the type first and then use the matching list.
 */
package com.calraria.myigreens.model.shop;

import com.google.gson.annotations.SerializedName;
import com.calraria.myigreens.model.BannerData;

import java.util.List;

/**
 * 商城主页块布局数据
 */
public class ShopHomeModel {
	
	public static final int MODEL_TYPE_INVALIDE = -1;
	/**
	 * 商品格子展示
	 */
	public static final int MODEL_TYPE_GOODS_GRID = 1;
	
	/**
	 * 广告大图
	 */
	public static final int MODEL_TYPE_BANNER_GRID = 2;
	/**
	 * 广告小图
	 */
	public static final int MODEL_TYPE_BANNER_SIMPLE = 3;
	
	@SerializedName("tagId")
	private long modelId;
	
	/**
	 * 模块名字
	 */
	@SerializedName("tagName")
	private String modelName;
	
	/**
	 * 模块类型id
	 * 
	 * {@link #MODEL_TYPE_GOODS_GRID},
	 * {@link #MODEL_TYPE_BANNER_GRID},{@link #MODEL_TYPE_BANNER_SIMPLE}
	 * 
	 */
	@SerializedName("showType")
	private int modeType = MODEL_TYPE_INVALIDE;
	
	
	@SerializedName("goodsList")
	private List<GoodsSummary> goodsList;
	
	@SerializedName("bannerList")
	private List<BannerData> bannerList;
	
	private long modelContentId;
	
	public long getModelId() {
		return modelId;
	}
	public void setModelId(long modelId) {
		this.modelId = modelId;
	}
	
	
	public String getModelName() {
		return modelName;
	}
	public void setModelName(String modelName) {
		this.modelName = modelName;
	}
	
	
	public int getModeType() {
		return modeType;
	}
	public void setModeType(int modeType) {
		this.modeType = modeType;
	}
	
	
	/**
	 * Has no setter, and is null when the JSON has no goodsList key.
	 */
	public List<GoodsSummary> getGoodsList() {
		return goodsList;
	}
	
	/**
	 * Has no setter, and is null when the JSON has no bannerList key.
	 */
	public List<BannerData> getBannerList() {
		return bannerList;
	}
	
	
	/**
	 * Delegates to getModelId, so the result is the tagId value.
	 */
	public long getModelContentId() {
		return getModelId();
	}
	
}
