/*
 * Paged list of comments on a post, read from "postCommentList". The page count is inherited, and
 * getList returns the list unchanged or null when the key is missing.
 */
package com.calraria.myigreens.json.community;

import com.google.gson.annotations.SerializedName;
import com.calraria.myigreens.json.base.BaseListResult;
import com.calraria.myigreens.model.community.CommunityComment;

import java.util.List;

public class PostCommentsJsonResult extends BaseListResult<CommunityComment> {

    private static final long serialVersionUID = 3323806345704151087L;

    @SerializedName( "postCommentList" )
    private List<CommunityComment> postCommentList;

    @Override
    public List<CommunityComment> getList() {
        return this.postCommentList;
    }

}
