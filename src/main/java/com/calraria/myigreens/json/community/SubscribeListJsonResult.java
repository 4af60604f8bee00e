/*
 * Paged list of community users read from "memberList". Its success check also passes whenever
 * that list has entries.
 */
package com.calraria.myigreens.json.community;

import com.google.gson.annotations.SerializedName;
import com.calraria.myigreens.json.base.BaseListResult;
import com.calraria.myigreens.model.CommunityUser;

import java.util.List;

public class SubscribeListJsonResult extends BaseListResult<CommunityUser> {

	private static final long serialVersionUID = 309787057715801074L;
	
	@SerializedName( "memberList" )
	private List<CommunityUser> memberList;
	
	@Override
	public boolean isSuccess() {
		return super.isSuccess() || ( memberList != null && memberList.size() > 0 );
	}
	
	@Override
	public List<CommunityUser> getList() {
		return this.memberList;
	}

}
