/*
 * Registers a doctor for the 爱心医生 app by linking a record key to an existing Doctor.
 */
package com.selbetor.shared.datamodel;

import java.io.Serializable;

/**
 * 爱心医生的登记.
 */
public class HeartDoctor implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	// Doctor 的 id
	private Long doctorId;

	public HeartDoctor() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Links by Doctor.id, a Long, not by the ID card number.
	 */
	public Long getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(Long doctorId) {
		this.doctorId = doctorId;
	}
}
