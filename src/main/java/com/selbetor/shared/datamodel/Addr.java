/*
 * Holds one node of an address tree as a plain serializable bean with no behaviour; nodes link
 * only upward through parentCode, so finding the children of a node means matching codes outside
 * this class.
 */
package com.selbetor.shared.datamodel;

import java.io.Serializable;

/**
 * 地址（省、市、区县、街道）树上的一个节点。
 * level: 1 省, 2 市, 3 区县, 4 街道; code 的子节点由 parentCode 指向它, 顶层的 parentCode 为 "0".
 */
public class Addr implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String parentCode;
	private String name;
	/**
	 * Boxed, so an unset level stays null rather than becoming 0.
	 */
	private Integer level;

	public Addr() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getParentCode() {
		return parentCode;
	}

	public void setParentCode(String parentCode) {
		this.parentCode = parentCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}
}
