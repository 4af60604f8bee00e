/*
 * Holds the logged-in member's profile, social-account binding flags and counters as Gson reads
 * them from the member response. Fields have getters only, so an instance is filled by Gson alone
 * and stays read-only for the rest of the code.
 */
package com.calraria.myigreens.model.user;

import com.google.gson.annotations.SerializedName;
import com.calraria.myigreens.model.ImageUrl;

import java.io.Serializable;

/**
 * The logged-in member's profile and counters. gender: 1 male, 0 female.
 */
public class UserDetailInfo implements Serializable {

	/**
	 * Fixed so forms written with object streams stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 8816215936504123372L;

	@SerializedName("memberId")
	private long memberId;
	/**
	 * An ImageUrl object here, while CommunityUser holds headUrl as a String.
	 */
	@SerializedName("headUrl")
	private ImageUrl headUrl;
	@SerializedName("nickName")
	private String nickName;
	@SerializedName("signature")
	private String signature;
	/**
	 * A missing key also gives 0, which reads as female under the rule above.
	 */
	@SerializedName("gender")
	private int gender;
	/**
	 * Kept as the raw string from the response; nothing here parses a date.
	 */
	@SerializedName("birthday")
	private String birthday;
	@SerializedName("province")
	private String province;
	@SerializedName("city")
	private String city;
	@SerializedName("region")
	private String region;
	@SerializedName("job")
	private String job;
	/**
	 * Counters default to 0 when their keys are absent.
	 */
	@SerializedName("releaseCount")
	private int releaseCount;
	@SerializedName("subscribeCount")
	private int subscribeCount;
	@SerializedName("bySubscribeCount")
	private int bySubscribeCount;
	@SerializedName("goodsCount")
	private int goodsCount;
	@SerializedName("messageCount")
	private int messageCount;
	@SerializedName("integral")
	private int integral;
	@SerializedName("authenticationStatus")
	private String authenticationStatus;
	/**
	 * Each binding flag defaults to false when its key is absent.
	 */
	@SerializedName("qqStatus")
	private boolean qqStatus;
	@SerializedName("wechatStatus")
	private boolean wechatStatus;
	@SerializedName("weiboStatus")
	private boolean weiboStatus;
	/**
	 * Read as a boolean here, while UserProfile sends pushStatus back as 0/1.
	 */
	@SerializedName("pushStatus")
	private boolean pushStatus;
	/**
	 * Kept as the string from the response; no format is checked.
	 */
	@SerializedName("mobile")
	private String mobile;
	@SerializedName("level")
	private int level;

	public long getMemberId() {
		return memberId;
	}

	public ImageUrl getHeadUrl() {
		return headUrl;
	}

	public String getNickName() {
		return nickName;
	}

	public String getSignature() {
		return signature;
	}

	public int getGender() {
		return gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getRegion() {
		return region;
	}

	public String getJob() {
		return job;
	}

	public int getReleaseCount() {
		return releaseCount;
	}

	public int getSubscribeCount() {
		return subscribeCount;
	}

	public int getBySubscribeCount() {
		return bySubscribeCount;
	}

	public int getGoodsCount() {
		return goodsCount;
	}

	public int getMessageCount() {
		return messageCount;
	}

	public int getIntegral() {
		return integral;
	}

	public String getAuthenticationStatus() {
		return authenticationStatus;
	}

	public boolean isQqStatus() {
		return qqStatus;
	}

	public boolean isWechatStatus() {
		return wechatStatus;
	}

	public boolean isWeiboStatus() {
		return weiboStatus;
	}

	/**
	 * Named with get rather than is, unlike the other boolean getters above.
	 */
	public boolean getPushStatus() {
		return pushStatus;
	}

	public String getMobile() {
		return mobile;
	}

	public int getLevel() {
		return level;
	}

}
