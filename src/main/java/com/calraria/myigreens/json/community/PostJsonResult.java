/*
 * Paged list of full post details (ArticalDetail) read from "postList". getList returns it
 * unchanged, or null when the key is absent.
 */
package com.calraria.myigreens.json.community;

import com.google.gson.annotations.SerializedName;
import com.calraria.myigreens.json.base.BaseListResult;
import com.calraria.myigreens.model.community.ArticalDetail;

import java.util.List;

public class PostJsonResult extends BaseListResult<ArticalDetail> {

    private static final long serialVersionUID = -942389982145532497L;

    @SerializedName("postList")
    private List<ArticalDetail> postList;

    @Override
    public List<ArticalDetail> getList() {
        return this.postList;
    }
}
