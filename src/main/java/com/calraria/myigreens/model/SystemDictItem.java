/*
 * Gson model of one dictionary entry whose identity is its value alone.
 */
package com.calraria.myigreens.model;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of a system dictionary category: label is shown, value is sent.
 */
public class SystemDictItem {

	@SerializedName("key")
	private String key;
	@SerializedName("value")
	private String value;
	@SerializedName("label")
	private String label;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Equal by value, so the items of a re-sync equal the ones shown before.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof SystemDictItem))
			return false;
		String v = ((SystemDictItem) o).value;
		// The key and label take no part here. Items with value "1" and labels "A" and "B" are
		// equal, and two null values are equal too.
		return value == null ? v == null : value.equals(v);
	}

	@Override
	public int hashCode() {
		// Hashes the same single field equals compares, so equal items share a hash and sets or
		// maps treat them as one.
		return value == null ? 0 : value.hashCode();
	}

}
