/*
 * Response to a client version check. It carries a ClientVersionCheckInfo mapped from the JSON key
 * "data" alongside the base code and message.
 */
package com.calraria.myigreens.json.common;

import com.google.gson.annotations.SerializedName;
import com.calraria.myigreens.json.base.BaseResult;
import com.calraria.myigreens.model.ClientVersionCheckInfo;

public class AppVersionCheckResult extends BaseResult {

    private static final long serialVersionUID = -5925031989516828601L;

    /**
     * Null when the response has no "data" object, so callers must check it even when isSuccess is
     * true.
     */
    @SerializedName("data")
    private ClientVersionCheckInfo version;

    public ClientVersionCheckInfo getVersion() {
        return version;
    }

    public void setVersion(ClientVersionCheckInfo version) {
        this.version = version;
    }
}
