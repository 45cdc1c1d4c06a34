/*
 * Wraps a simple server result as a name/value string pair.
 */
package com.selbetor.shared.datamodel;

import java.io.Serializable;

/**
 * 服务器返回的简单结果: name 表示结果类别 (如 "success", "Result", "error_occur"), value 为内容.
 */
public class ResultPassHelper implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * name is a plain string, not an enum, so a check like "success".equals(name) is false for
	 * null and for any other spelling.
	 */
	private String name;
	private String value;

	public ResultPassHelper() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
