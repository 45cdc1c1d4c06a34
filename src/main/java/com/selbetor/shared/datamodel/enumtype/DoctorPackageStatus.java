/*
 * Lists the states of a doctor's package (edit, published and closed), each with a Chinese label.
 */
package com.selbetor.shared.datamodel.enumtype;

/**
 * 医生套餐状态.
 */
public enum DoctorPackageStatus {

	edit("编辑中"),
	published("已发布"),
	closed("已停用");

	private final String text;

	private DoctorPackageStatus(String text) {
		this.text = text;
	}

	/**
	 * 中文显示文字
	 */
	public String getText() {
		return text;
	}
}
