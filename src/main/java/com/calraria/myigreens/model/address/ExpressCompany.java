/*
 * Holds one courier entry read from JSON by Gson, serializable with a fixed version id.
 */
package com.calraria.myigreens.model.address;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ExpressCompany implements Serializable {

	private static final long serialVersionUID = -2222646982007968476L;

	@SerializedName("expressName")
	private String expressName;

	@SerializedName("expressId")
	private Long expressId;

	public String getExpressName() {
		return expressName;
	}

	public void setExpressName(String expressName) {
		this.expressName = expressName;
	}

	public Long getExpressId(Long def) {
		// expressId stays null until JSON or setExpressId fills it, so getExpressId(0L) then
		// returns 0.
		return expressId==null ? def: expressId;
	}

	public void setExpressId(long expressId) {
		this.expressId = expressId;
	}
}
