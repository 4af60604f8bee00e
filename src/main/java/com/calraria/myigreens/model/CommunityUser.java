/*
 * Carries a community member's profile as Gson reads it, with three constants for levels held in
 * authenticationStatus. Subscription state arrives in two fields, a boolean and an int, and the
 * accessors treat them as one flag.
 */
package com.calraria.myigreens.model;

import com.google.gson.annotations.SerializedName;

public class CommunityUser {

	public final static int AUTH_LEVEL_UNAUTH = 0;
	public final static int AUTH_LEVEL_1 = 1;
	public final static int AUTH_LEVEL_2 = 2;
	
	@SerializedName("memberId")
	private long memberId;
	@SerializedName("headUrl")
	private String headUrl;
	@SerializedName("nickName")
	private String nickName;
	@SerializedName("signature")
	private String signature;
	@SerializedName("subscribe")
	private boolean subscribe = false;
	@SerializedName("subscribeStatus")
	private int subscribeStatus;
	@SerializedName("authenticationStatus")
	private int authenticationStatus;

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

	public boolean isSubscribed() {
		// Either field counts: JSON with subscribeStatus 2 and no subscribe key reads as
		// subscribed, as does subscribe true with status 0.
		return subscribeStatus != 0 || subscribe;
	}

	public void setSubscribed(boolean isSubsciribed) {
		// Both fields are written so that neither one left over from the JSON can keep
		// isSubscribed true after setSubscribed(false).
		this.subscribe = isSubsciribed;
		this.subscribeStatus = isSubsciribed ? 1 : 0;
	} 
	
	public int getAuthenticationStatus() {
		return authenticationStatus;
	}

	public void setAuthenticationStatus(int authenticationStatus) {
		this.authenticationStatus = authenticationStatus;
	}

}
