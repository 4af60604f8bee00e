/*
 * Dictionary response that maps each key in "dictEntities" to a list of SystemDictItem and carries
 * a version number from "maxVersion". Both are plain Gson-filled fields with getters and setters.
 */
package com.calraria.myigreens.json.common;

import com.google.gson.annotations.SerializedName;
import com.calraria.myigreens.json.base.BaseResult;
import com.calraria.myigreens.model.SystemDictItem;

import java.util.HashMap;
import java.util.List;

public class SystemDictJsonResult extends BaseResult {

    private static final long serialVersionUID = -4744213706065524217L;

    /**
     * A Long, so a missing maxVersion leaves null rather than 0.
     */
    @SerializedName("maxVersion")
    private Long version;

    /**
     * mapType: SystemDictItem
     */
    @SerializedName("dictEntities")
    private HashMap<String, List<SystemDictItem>> dictMap;

    public HashMap<String, List<SystemDictItem>> getDictMap() {
        return dictMap;
    }

    public void setDictMap(HashMap<String, List<SystemDictItem>> dictMap) {
        this.dictMap = dictMap;
    }

    public Long getVersion() {
        return this.version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }
}
