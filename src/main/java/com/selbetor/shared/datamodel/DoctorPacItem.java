/*
 * Describes one service inside a doctor's package, together with how many times it may be used.
 */
package com.selbetor.shared.datamodel;

import java.io.Serializable;

/**
 * 套餐中的一项服务.
 */
public class DoctorPacItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String name;
	// 可用次数, 负数表示不限次
	private Integer times;

	public DoctorPacItem() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Example: -1 means unlimited and 3 means three uses; null is neither, so test for it before
	 * comparing the value.
	 */
	public Integer getTimes() {
		return times;
	}

	public void setTimes(Integer times) {
		this.times = times;
	}
}
