/*
 * Lists the four doctor titles, from chief physician down to resident physician, each with a
 * Chinese label; Doctor.title holds one of them.
 */
package com.selbetor.shared.datamodel.enumtype;

/**
 * 医生职称.
 */
public enum DoctorTitle {

	chiefPhysician("主任医师"),
	associateChiefPhysician("副主任医师"),
	attendingPhysician("主治医师"),
	residentPhysician("住院医师");

	private final String text;

	private DoctorTitle(String text) {
		this.text = text;
	}

	/**
	 * 中文显示文字
	 */
	public String getText() {
		return text;
	}
}
