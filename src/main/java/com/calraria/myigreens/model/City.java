/*
 * Holds one city as read from JSON through Gson, whose one-letter keys f, n, s and c map onto the
 * four fields, and the class can also pass through Java serialization.
 */
package com.calraria.myigreens.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class City implements Serializable {

	/**
	 * Keeping this value fixed lets serialized City objects still load after compatible changes to
	 * the class; altering it makes previously written ones fail to read.
	 */
	private static final long serialVersionUID = 8230596812521724936L;
	
	@SerializedName("f") private String characterGroupName;
	@SerializedName("n") private String name;
	@SerializedName("s") private String charactorSearchIndex;
	@SerializedName("c") private int code;
	
	public City() {
		super();
	}

	public City(String name) {
		super();
		setName(name);
	}
	
	public String getCharacterGroupName() {
		return characterGroupName;
	}
	public void setCharacterGroupName(String characterGroupName) {
		this.characterGroupName = characterGroupName;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCharactorSearchIndex() {
		return charactorSearchIndex;
	}
	public void setCharactorSearchIndex(String charactorSearchIndex) {
		this.charactorSearchIndex = charactorSearchIndex;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
	
}
