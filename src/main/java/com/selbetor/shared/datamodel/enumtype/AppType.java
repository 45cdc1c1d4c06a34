/*
 * Lists application types, each with a Chinese display text returned by getText; anHeartChatDoc is
 * the only constant.
 */
package com.selbetor.shared.datamodel.enumtype;

/**
 * 应用类型, 用于版本检查和短信.
 */
public enum AppType {

	anHeartChatDoc("爱心医生");

	private final String text;

	private AppType(String text) {
		this.text = text;
	}

	/**
	 * 中文显示文字
	 */
	public String getText() {
		return text;
	}
}
