/*
 * Holds the author data read by Gson for a post; being Serializable, it can be written with Java
 * object streams.
 */
package com.calraria.myigreens.model.user;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The author of a post. headUrl is a plain URL here.
 */
public class AuthorInfo implements Serializable {

	/**
	 * Fixed so forms written earlier stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = -2694170435781042396L;

	/**
	 * 0 when absent.
	 */
	@SerializedName("memberId")
	private long memberId;
	/**
	 * Unlike UserDetailInfo, which reads headUrl into an ImageUrl object.
	 */
	@SerializedName("headUrl")
	private String headUrl;
	@SerializedName("nickName")
	private String nickName;
	@SerializedName("signature")
	private String signature;

	public long getMemberId() {
		return memberId;
	}

	public void setMemberId(long memberId) {
		this.memberId = memberId;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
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

}
