/*
 * Binds the reply's "member" object to a UserDetailInfo held with the BaseResult fields. getMember
 * returns null when the key is absent.
 */
package com.calraria.myigreens.json.user;

import com.google.gson.annotations.SerializedName;
import com.calraria.myigreens.json.base.BaseResult;
import com.calraria.myigreens.model.user.UserDetailInfo;

public class UserDetailJsonResult extends BaseResult {

	private static final long serialVersionUID = -748689167781217450L;

	@SerializedName("member")
	private UserDetailInfo member;

	public UserDetailInfo getMember() {
		return member;
	}

	public void setMember(UserDetailInfo member) {
		this.member = member;
	}

}
