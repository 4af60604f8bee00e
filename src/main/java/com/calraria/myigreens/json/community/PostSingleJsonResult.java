/*
 * Response for a single post: an ArticalDetail read from the JSON key "post" and exposed through
 * getData and setData.
 */
package com.calraria.myigreens.json.community;

import com.google.gson.annotations.SerializedName;
import com.calraria.myigreens.json.base.BaseResult;
import com.calraria.myigreens.model.community.ArticalDetail;

public class PostSingleJsonResult extends BaseResult {

    private static final long serialVersionUID = 8876846067927576758L;

    @SerializedName( "post" )
    private ArticalDetail ArticalDetail;

    /**
     * Returns null when the response has no "post" object.
     */
    public ArticalDetail getData() {
        return ArticalDetail;
    }

    public void setData( ArticalDetail articalDetail ) {
        ArticalDetail = articalDetail;
    }
}
