/*
 * Wallpaper model that Gson fills. It is Parcelable, so it can go into an Intent or Bundle and be
 * rebuilt through CREATOR.
 */
package com.calraria.myigreens.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Wallpaper implements Parcelable {

	@SerializedName("name")
	private String name;
	@SerializedName("smallUrl")
	private String smallUrl;
	@SerializedName("normalUrl")
	private String normalUrl;

	public Wallpaper() {
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them. Changing one order without
	 * the other would swap names and URLs.
	 */
	protected Wallpaper(Parcel in) {
		name = in.readString();
		smallUrl = in.readString();
		normalUrl = in.readString();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSmallUrl() {
		return smallUrl;
	}

	public void setSmallUrl(String smallUrl) {
		this.smallUrl = smallUrl;
	}

	public String getNormalUrl() {
		return normalUrl;
	}

	public void setNormalUrl(String normalUrl) {
		this.normalUrl = normalUrl;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written into the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(smallUrl);
		dest.writeString(normalUrl);
	}

	public static final Creator<Wallpaper> CREATOR = new Creator<Wallpaper>() {
		@Override
		public Wallpaper createFromParcel(Parcel in) {
			return new Wallpaper(in);
		}

		@Override
		public Wallpaper[] newArray(int size) {
			return new Wallpaper[size];
		}
	};

}
