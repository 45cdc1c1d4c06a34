/*
 * Lists the two genders with Chinese labels, for Doctor.gender.
 */
package com.selbetor.shared.datamodel.enumtype;

/**
 * 性别.
 */
public enum Gender {

	male("男"),
	female("女");

	private final String text;

	private Gender(String text) {
		this.text = text;
	}

	/**
	 * 中文显示文字
	 */
	public String getText() {
		return text;
	}
}
