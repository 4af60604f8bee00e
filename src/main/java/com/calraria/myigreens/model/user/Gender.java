/*
 * Two genders, each with a Chinese display name and a numeric id of 1 or 0. fromId and fromName
 * scan values() in order and return null when nothing matches.
 */
package com.calraria.myigreens.model.user;

public enum Gender {
	/**
	 * 男
	 */
	maile("男", 1),
	/**
	 * 女
	 */
	femaile("女", 0);

	private final String name;
	private final int value;

	private Gender(String name, int value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public int getId() {
		return value;
	}

	public static Gender fromId(int id) {
		for (Gender g : Gender.values()) {
			if (g.getId() == id) {
				return g;
			}
		}
		return null;
	}

	public static Gender fromName(String name) {
		for (Gender g : Gender.values()) {
			// equals is called on the constant's name, so a null argument returns null and does
			// not throw.
			if (g.getName().equals(name)) {
				return g;
			}
		}
		return null;
	}
}
