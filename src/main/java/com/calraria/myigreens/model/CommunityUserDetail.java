/*
 * Holds a fuller member profile from JSON, adding province, city and two subscription counts, with
 * the avatar held as an ImageUrl object rather than a string. Subscription is a single int here,
 * and isSubscribed and setSubscribed read and write that same field as a flag.
 */
package com.calraria.myigreens.model;

import com.google.gson.annotations.SerializedName;

public class CommunityUserDetail {

	@SerializedName("memberId") private long memberId;
	@SerializedName("headUrl") private ImageUrl headUrl;
	@SerializedName("nickName") private String nickName;
	@SerializedName("signature") private String signature;
	@SerializedName("subscribeStatus") private int subscribeStatus;
	@SerializedName("province") private String province;
	@SerializedName("city") private String city;
	/**
	 * subscribeCount and bySubscribeCount are separate counts taken from the JSON keys of the same
	 * names; each stays 0 when its key is absent.
	 */
	@SerializedName("subscribeCount") private int subscribeCount;
	@SerializedName("bySubscribeCount") private int bySubscribeCount;
	
	public long getMemberId() {
		return memberId;
	}
	public void setMemberId(long memberId) {
		this.memberId = memberId;
	}
	public ImageUrl getHeadUrl() {
		return headUrl;
	}
	public void setHeadUrl(ImageUrl headUrl) {
		this.headUrl = headUrl;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getSignature() {
		return signature;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}
	public int getSubscribeStatus() {
		return subscribeStatus;
	}
	public void setSubscribeStatus(int subscribeStatus) {
		this.subscribeStatus = subscribeStatus;
	}
	public boolean isSubscribed() {
		// Any nonzero status counts as subscribed, so a status of 2 from the server reads true,
		// and after setSubscribed(true) it becomes 1.
		return subscribeStatus != 0;
	}
	public void setSubscribed(boolean isSubscribed) {
		this.subscribeStatus = isSubscribed ? 1 : 0;
	}
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public int getSubscribeCount() {
		return subscribeCount;
	}
	public void setSubscribeCount(int subscribeCount) {
		this.subscribeCount = subscribeCount;
	}
	public int getBySubscribeCount() {
		return bySubscribeCount;
	}
	public void setBySubscribeCount(int bySubscribeCount) {
		this.bySubscribeCount = bySubscribeCount;
	}
	
	public String getHomeZoneTopImageUrl() {
		return null;
	}
	
}
