/*
 * Response that carries a cover picture address read from the JSON key "loadingPic" and hands it
 * out as a CoverInfo built on first read.
 */
package com.calraria.myigreens.json;

import com.google.gson.annotations.SerializedName;
import com.calraria.myigreens.json.base.BaseResult;
import com.calraria.myigreens.model.CoverInfo;

public class CoverInfoResult extends BaseResult {

    private static final long serialVersionUID = -870149131981519551L;

    private CoverInfo mData;

    @SerializedName("loadingPic")
    private String imgUrl;

    /**
     * When no CoverInfo has been set, the first call builds one from imgUrl and keeps it, so later
     * calls return that same object; a value passed to setmData beforehand is returned instead and
     * imgUrl is then not used.
     */
    public CoverInfo getmData() {
        if ( null == mData ) {
            mData = new CoverInfo();
            mData.setImgUrl( imgUrl );
        }
        return mData;
    }

    public void setmData( CoverInfo mData ) {
        this.mData = mData;
    }
}
