/*
 * Gson-mapped coupon, which the server calls a bonus, with an id, a name, an end date, a face
 * value, a minimum spend and a status code. Besides plain accessors it has two display helpers.
 * getValideRangeDate returns the end date string as received, and getRemarks builds a sentence
 * stating the minimum spend.
 */
package com.calraria.myigreens.model.shop;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ShopCoupon implements Serializable{
    
	/**
	 * 已领取
	 */
	public static final int STATUS_RECEIVED = 1;
	/**
	 * 未领取
	 */
	public static final int STATUS_UNRECEIVE = 2;
	/**
	 * 已过期
	 */
	public static final int STATUS_EXPIRED = 3;
	/**
	 * 已使用
	 */
	public static final int STATUS_BEEN_USED = 4;
	
	
	private static final long serialVersionUID = 5496907926900992833L;


    /**
     * The "bonusId" JSON key fills id.
     */
    @SerializedName("bonusId")
    private long id;
    
    @SerializedName("bonusName")
    private String bonusName;
    
    @SerializedName("userEndDate")
    private String userEndDate; 
    
    @SerializedName("bonusMoney")
    private double bonusMoney;

    /** 最小消费金额 */
    @SerializedName("minGoodsAmount")
    private double minGoodsAmount;

    /**
     * Any int is accepted here and by setBonusStatus; getBonusStatus lists the codes in use.
     */
    @SerializedName("bonusStatus")
    private int bonusStatus;
    
    
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getBonusName() {
		return bonusName;
	}
	public void setBonusName(String bonusName) {
		this.bonusName = bonusName;
	}
	public double getBonusMoney() {
		return bonusMoney;
	}
	public void setBonusMoney(double bonusMoney) {
		this.bonusMoney = bonusMoney;
	}
	public String getUserEndDate() {
		return userEndDate;
	}
	
	
	/**
	 * Returns userEndDate unchanged, the same value as getUserEndDate.
	 */
	public String getValideRangeDate(){
	 return userEndDate;
	}
	
	public void setUserEndDate(String userEndDate) {
		this.userEndDate = userEndDate;
	}
	public double getMinGoodsAmount() {
		return minGoodsAmount;
	}
	
	/**
	 * Formats the amount with String.valueOf(double), so a minimum of 50 shows as "50.0", giving
	 * 金额满足50.0可以使用.
	 */
	public String getRemarks(){
		 return "金额满足" + String.valueOf(minGoodsAmount) + "可以使用";
	}
    
	public void setMinGoodsAmount(double minGoodsAmount) {
		this.minGoodsAmount = minGoodsAmount;
	}
	/**
	 * 
	 * @return {@link #STATUS_BEEN_USED}, {@link #STATUS_EXPIRED} , {@link #STATUS_RECEIVED}, {@link #STATUS_UNRECEIVE}
	 */
	public int getBonusStatus() {
		return bonusStatus;
	}
	public void setBonusStatus(int bonusStatus) {
		this.bonusStatus = bonusStatus;
	}
	
}
