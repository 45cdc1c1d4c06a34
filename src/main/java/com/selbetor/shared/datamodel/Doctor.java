/*
 * Carries a doctor's profile as a serializable bean: identity, contact data, professional title,
 * areas of expertise, a biography and the credentials of the doctor's chat account. Gender and
 * title take values from the Gender and DoctorTitle enums, so only their listed constants, or
 * null, can be stored.
 */
package com.selbetor.shared.datamodel;

import com.selbetor.shared.datamodel.enumtype.DoctorTitle;
import com.selbetor.shared.datamodel.enumtype.Gender;

import java.io.Serializable;
import java.util.Date;

/**
 * 医生资料.
 */
public class Doctor implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Numeric key; HeartDoctor.doctorId refers to a doctor by this value.
	 */
	private Long id;
	/**
	 * ID card number; DoctorPackage, DoctorPill, ReExamDating and HeartChatGroup name the doctor
	 * by this string in their doctorId fields instead of by id.
	 */
	private String idCardNo;
	private String name;
	private Gender gender;
	private Date dateOfBirth;
	private String cellPhone;
	private DoctorTitle title;
	// 擅长领域
	private String fields;
	// 简介
	private String biography;
	/**
	 * easemobUserName and easemobPassword form the login pair of the doctor's chat account;
	 * HeartChatGroup.docEase holds an account name of this kind.
	 */
	private String easemobUserName;
	private String easemobPassword;

	public Doctor() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getIdCardNo() {
		return idCardNo;
	}

	public void setIdCardNo(String idCardNo) {
		this.idCardNo = idCardNo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Gender getGender() {
		return gender;
	}

	public void setGender(Gender gender) {
		this.gender = gender;
	}

	public Date getDateOfBirth() {
		return dateOfBirth;
	}

	public void setDateOfBirth(Date dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}

	public String getCellPhone() {
		return cellPhone;
	}

	public void setCellPhone(String cellPhone) {
		this.cellPhone = cellPhone;
	}

	public DoctorTitle getTitle() {
		return title;
	}

	public void setTitle(DoctorTitle title) {
		this.title = title;
	}

	public String getFields() {
		return fields;
	}

	public void setFields(String fields) {
		this.fields = fields;
	}

	public String getBiography() {
		return biography;
	}

	public void setBiography(String biography) {
		this.biography = biography;
	}

	public String getEasemobUserName() {
		return easemobUserName;
	}

	public void setEasemobUserName(String easemobUserName) {
		this.easemobUserName = easemobUserName;
	}

	public String getEasemobPassword() {
		return easemobPassword;
	}

	public void setEasemobPassword(String easemobPassword) {
		this.easemobPassword = easemobPassword;
	}
}
