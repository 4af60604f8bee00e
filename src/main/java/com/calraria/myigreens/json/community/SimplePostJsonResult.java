/*
 * Paged list of post summaries. It reads the same "postList" key as the detailed post list but
 * maps each entry to ArticalSummary.
 */
package com.calraria.myigreens.json.community;

import com.google.gson.annotations.SerializedName;
import com.calraria.myigreens.json.base.BaseListResult;
import com.calraria.myigreens.model.community.ArticalSummary;

import java.util.List;

public class SimplePostJsonResult extends BaseListResult<ArticalSummary> {

    private static final long serialVersionUID = 728819058442803605L;

    @SerializedName("postList")
    private List<ArticalSummary> list;

    @Override
    public List<ArticalSummary> getList() {
        return this.list;
    }
}
