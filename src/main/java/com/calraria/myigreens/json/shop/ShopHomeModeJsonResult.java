/*
 * Extends CheckVerifyCodeResult rather than BaseResult. It therefore carries whatever fields that
 * class declares, plus the "tagsList" array parsed into ShopHomeModel entries.
 */
package com.calraria.myigreens.json.shop;

import com.google.gson.annotations.SerializedName;
import com.calraria.myigreens.json.common.CheckVerifyCodeResult;
import com.calraria.myigreens.model.shop.ShopHomeModel;

import java.util.List;

public class ShopHomeModeJsonResult extends CheckVerifyCodeResult {


    private static final long serialVersionUID = -1326221481627948342L;

    @SerializedName("tagsList")
    private List<ShopHomeModel> shopHomeModels;

    /**
     * Returns null when the reply holds no tagsList key.
     */
    public List<ShopHomeModel> getShopHomeModels() {
        return shopHomeModels;
    }

    public void setShopHomeModels(List<ShopHomeModel> shopHomeModels) {
        this.shopHomeModels = shopHomeModels;
    }
}
