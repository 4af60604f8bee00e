/*
 * Maps a list response onto WallpaperGroup items for the shared list base class.
 */
package com.calraria.myigreens.json.wallpaper;

import com.google.gson.annotations.SerializedName;
import com.calraria.myigreens.json.base.BaseListResult;
import com.calraria.myigreens.model.WallpaperGroup;

import java.util.List;

public class WallpaperJsonResult extends BaseListResult<WallpaperGroup> {

    private static final long serialVersionUID = 6769253538144759949L;

    /**
     * Gson fills this from the "wallpaperList" key; when the key is absent it stays null, and so
     * does getList.
     */
    @SerializedName("wallpaperList")
    private List<WallpaperGroup> data;

    @Override
    public List<WallpaperGroup> getList() {
        return data;
    }

}
