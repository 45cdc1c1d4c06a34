/*
 * Describes a medical institution (a clinic) by name, serial number and location. Its id is the
 * value that HospitalPhoto.hospitalId and HeartDoctorHelper.hospitalId hold.
 */
package com.selbetor.shared.datamodel;

import java.io.Serializable;

/**
 * 医疗机构 (诊所).
 */
public class Hospital implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Numeric key; serial is a separate string, and nothing here checks that it is unique.
	 */
	private Long id;
	private String name;
	// 机构编号
	private String serial;
	private String province;
	private String city;

	public Hospital() {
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

	public String getSerial() {
		return serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
