/*
 * A named group of wallpapers that is parcelled together with its list. Each element goes through
 * Wallpaper's own parcel code.
 */
package com.calraria.myigreens.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WallpaperGroup implements Parcelable {

	@SerializedName("name")
	private String name;
	@SerializedName("wallpapers")
	private List<Wallpaper> wallpapers;

	public WallpaperGroup() {
	}

	protected WallpaperGroup(Parcel in) {
		name = in.readString();
		// Matches writeTypedList in writeToParcel. A null list written there comes back as null,
		// and each element is rebuilt by Wallpaper.CREATOR.
		wallpapers = in.createTypedArrayList(Wallpaper.CREATOR);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Wallpaper> getWallpapers() {
		return wallpapers;
	}

	public void setWallpapers(List<Wallpaper> wallpapers) {
		this.wallpapers = wallpapers;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeTypedList(wallpapers);
	}

	public static final Creator<WallpaperGroup> CREATOR = new Creator<WallpaperGroup>() {
		@Override
		public WallpaperGroup createFromParcel(Parcel in) {
			return new WallpaperGroup(in);
		}

		@Override
		public WallpaperGroup[] newArray(int size) {
			return new WallpaperGroup[size];
		}
	};

}
