/*
 * Login response that adds three Gson-filled fields to the base code and message: the member id
 * from "memberId", a token from "token" and the user's details from "data".
 */
package com.calraria.myigreens.json;

import com.google.gson.annotations.SerializedName;
import com.calraria.myigreens.json.common.CheckVerifyCodeResult;
import com.calraria.myigreens.model.user.UserDetailInfo;

public class LoginJsonResult extends CheckVerifyCodeResult {

	private static final long serialVersionUID = -4293703254909524258L;

	/**
	 * A primitive long, so it reads 0 when the response has no memberId.
	 */
	@SerializedName("memberId")
	private long uid;

	@SerializedName("token")
	private String token;

	@SerializedName("data")
	private UserDetailInfo user;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public UserDetailInfo getUser() {
		return user;
	}

	public void setUser( UserDetailInfo user ) {
		this.user = user;
	}

	public long getUid() {
		return uid;
	}

	public void setUid( long uid ) {
		this.uid = uid;
	}

}
