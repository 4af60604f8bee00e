/*
 * Response carrying one community member's details, mapped from the JSON key "member" and exposed
 * as user through a getter and setter.
 */
package com.calraria.myigreens.json.community;

import com.google.gson.annotations.SerializedName;
import com.calraria.myigreens.json.base.BaseResult;
import com.calraria.myigreens.model.CommunityUserDetail;

public class CommunityUserJsonResult extends BaseResult {

    private static final long serialVersionUID = -8183486355518316810L;

    @SerializedName("member")
    private CommunityUserDetail user;

    public CommunityUserDetail getUser() {
        return user;
    }

    public void setUser( CommunityUserDetail user ) {
        this.user = user;
    }
}
