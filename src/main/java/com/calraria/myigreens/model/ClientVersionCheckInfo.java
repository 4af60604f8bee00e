/*
 * Serializable model of the server's version-check answer, so it can be put whole into an Intent
 * or Bundle.
 */
package com.calraria.myigreens.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The newest client version. flag: 1 optional update, 2 forced update, other none.
 */
public class ClientVersionCheckInfo implements Serializable {

	private static final long serialVersionUID = -5398723116072386291L;

	/**
	 * Kept as text, so nothing here compares versions.
	 */
	@SerializedName("version")
	private String version;
	@SerializedName("upgradeURL")
	private String upgradeURL;
	@SerializedName("desc")
	private String desc;
	/**
	 * A missing key leaves 0, which falls under no update.
	 */
	@SerializedName("flag")
	private int flag;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUpgradeURL() {
		return upgradeURL;
	}

	public void setUpgradeURL(String upgradeURL) {
		this.upgradeURL = upgradeURL;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

}
