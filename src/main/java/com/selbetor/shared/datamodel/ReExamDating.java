/*
 * Records a follow-up appointment between a doctor and a patient, both named by ID card number, at
 * a single date and time.
 */
package com.selbetor.shared.datamodel;

import java.io.Serializable;
import java.util.Date;

/**
 * 复诊预约.
 */
public class ReExamDating implements Serializable {

	private static final long serialVersionUID = 1L;

	// 医生身份证号
	private String doctorId;
	// 患者身份证号
	private String patientId;
	/**
	 * One Date carries both the day and the clock time of the appointment.
	 */
	private Date dateTime;

	public ReExamDating() {
	}

	public String getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	public String getPatientId() {
		return patientId;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public Date getDateTime() {
		return dateTime;
	}

	public void setDateTime(Date dateTime) {
		this.dateTime = dateTime;
	}
}
