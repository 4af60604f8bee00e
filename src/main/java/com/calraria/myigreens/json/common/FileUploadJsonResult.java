/*
 * Response of an image upload: the common BaseResult fields plus the uploaded image's URL, which
 * stays null when the key is absent.
 */
package com.calraria.myigreens.json.common;

import com.google.gson.annotations.SerializedName;
import com.calraria.myigreens.json.base.BaseResult;

public class FileUploadJsonResult extends BaseResult {

	private static final long serialVersionUID = -3715209436520847702L;

	/**
	 * Public URL of the uploaded image.
	 */
	@SerializedName("imageUrl")
	private String imageUrl;

	public String getImageUrl() {
		return imageUrl;
	}

}
