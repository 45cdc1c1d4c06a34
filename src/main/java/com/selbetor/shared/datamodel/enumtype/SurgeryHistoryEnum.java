/*
 * Lists five surgery options with Chinese labels; os stands for any other surgery.
 */
package com.selbetor.shared.datamodel.enumtype;

/**
 * 手术史. 名称以逗号连接保存.
 */
public enum SurgeryHistoryEnum {

	pm("安装起搏器"),
	bp("动脉桥手术（支架/搭桥）"),
	hs("心脏介入"),
	ra("射频消融术"),
	os("其他手术");

	private final String text;

	private SurgeryHistoryEnum(String text) {
		this.text = text;
	}

	/**
	 * 中文显示文字
	 */
	public String getText() {
		return text;
	}
}
