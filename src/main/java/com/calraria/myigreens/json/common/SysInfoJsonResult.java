/*
 * Response holding one Info object under "info". Its name and content strings are public fields,
 * read directly rather than through accessors.
 */
package com.calraria.myigreens.json.common;

import com.google.gson.annotations.SerializedName;
import com.calraria.myigreens.json.base.BaseResult;

/**
 * 服务器提供的常量数据
 */
public class SysInfoJsonResult extends BaseResult {

    private static final long serialVersionUID = 4493671462565330090L;

    public static class Info {

        @SerializedName("content")
        public String content;

        @SerializedName("name")
        public String name;
    }

    @SerializedName("info")
    public Info info;
}
