/*
 * Carries the intake data that a doctor fills in when creating a patient's file: identity, phone,
 * body measurements, allergies, the current complaint, history and readings. The history fields
 * parallel PatientHealthHistory: chronicName, otherSurgery and otherFH share their names there,
 * while medicalHistory, surgeryHistory and familyHistory correspond to history, surgery and
 * familyHistory.
 */
package com.selbetor.shared.datamodel;

import java.io.Serializable;

/**
 * 医生为患者建档时填写的资料.
 */
public class ScannedUser implements Serializable {

	private static final long serialVersionUID = 1L;

	// 医生身份证号
	private String doctorId;
	/**
	 * name, idCardNo and phone describe the patient, while doctorId above names the doctor who
	 * fills in the form.
	 */
	private String name;
	private String idCardNo;
	private String phone;
	// cm
	private Integer height;
	// kg
	private Integer weight;
	/**
	 * A primitive boolean defaults to false, so an unset form reads as no allergy; alergicDetail
	 * holds the matching free text.
	 */
	private boolean hasAlergic;
	private String alergicDetail;
	// 最近主要不适
	private String symtom;
	private String medicalHistory;
	private String chronicName;
	private String surgeryHistory;
	private String otherSurgery;
	private String familyHistory;
	private String otherFH;
	/**
	 * Blood pressure is an Integer here, so null means not given, whereas PatientHealthHistory
	 * uses 0 for that.
	 */
	private Integer highBloodPressure;
	private Integer lowBloodPressure;
	/**
	 * Blood sugar is kept as text, like PatientHealthHistory.bs.
	 */
	private String bloodSugar;

	public ScannedUser() {
	}

	public String getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIdCardNo() {
		return idCardNo;
	}

	public void setIdCardNo(String idCardNo) {
		this.idCardNo = idCardNo;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * Height is in whole centimeters and weight in whole kilograms, for example 170 and 65; both
	 * are Integer, so either may be null.
	 */
	public Integer getHeight() {
		return height;
	}

	public void setHeight(Integer height) {
		this.height = height;
	}

	public Integer getWeight() {
		return weight;
	}

	public void setWeight(Integer weight) {
		this.weight = weight;
	}

	public boolean isHasAlergic() {
		return hasAlergic;
	}

	public void setHasAlergic(boolean hasAlergic) {
		this.hasAlergic = hasAlergic;
	}

	public String getAlergicDetail() {
		return alergicDetail;
	}

	public void setAlergicDetail(String alergicDetail) {
		this.alergicDetail = alergicDetail;
	}

	public String getSymtom() {
		return symtom;
	}

	public void setSymtom(String symtom) {
		this.symtom = symtom;
	}

	public String getMedicalHistory() {
		return medicalHistory;
	}

	public void setMedicalHistory(String medicalHistory) {
		this.medicalHistory = medicalHistory;
	}

	public String getChronicName() {
		return chronicName;
	}

	public void setChronicName(String chronicName) {
		this.chronicName = chronicName;
	}

	public String getSurgeryHistory() {
		return surgeryHistory;
	}

	public void setSurgeryHistory(String surgeryHistory) {
		this.surgeryHistory = surgeryHistory;
	}

	public String getOtherSurgery() {
		return otherSurgery;
	}

	public void setOtherSurgery(String otherSurgery) {
		this.otherSurgery = otherSurgery;
	}

	public String getFamilyHistory() {
		return familyHistory;
	}

	public void setFamilyHistory(String familyHistory) {
		this.familyHistory = familyHistory;
	}

	public String getOtherFH() {
		return otherFH;
	}

	public void setOtherFH(String otherFH) {
		this.otherFH = otherFH;
	}

	public Integer getHighBloodPressure() {
		return highBloodPressure;
	}

	public void setHighBloodPressure(Integer highBloodPressure) {
		this.highBloodPressure = highBloodPressure;
	}

	public Integer getLowBloodPressure() {
		return lowBloodPressure;
	}

	public void setLowBloodPressure(Integer lowBloodPressure) {
		this.lowBloodPressure = lowBloodPressure;
	}

	public String getBloodSugar() {
		return bloodSugar;
	}

	public void setBloodSugar(String bloodSugar) {
		this.bloodSugar = bloodSugar;
	}
}
