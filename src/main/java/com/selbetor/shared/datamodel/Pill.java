/*
 * Describes a patient's medication reminder: drug name, daily frequency, dose text, reminder times
 * and an on/off switch.
 */
package com.selbetor.shared.datamodel;

import java.io.Serializable;

/**
 * 患者的用药提醒.
 */
public class Pill implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String patientId;
	private String name;
	// 每日次数
	private Integer timesPD;
	// 每次用量
	private String amt;
	// 提醒时间, 逗号分隔的毫秒数
	private String times;
	/**
	 * Enable is a Boolean, so null is possible besides true and false; unboxing getEnable() into a
	 * boolean throws on null.
	 */
	private Boolean enable;

	public Pill() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getPatientId() {
		return patientId;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * timesPD is stored on its own; nothing here ties it to the number of entries in times.
	 */
	public Integer getTimesPD() {
		return timesPD;
	}

	public void setTimesPD(Integer timesPD) {
		this.timesPD = timesPD;
	}

	public String getAmt() {
		return amt;
	}

	public void setAmt(String amt) {
		this.amt = amt;
	}

	/**
	 * Comma-separated millisecond values; for example, "28800000,72000000" splits into two
	 * entries, 8 h and 20 h in milliseconds.
	 */
	public String getTimes() {
		return times;
	}

	public void setTimes(String times) {
		this.times = times;
	}

	public Boolean getEnable() {
		return enable;
	}

	public void setEnable(Boolean enable) {
		this.enable = enable;
	}
}
