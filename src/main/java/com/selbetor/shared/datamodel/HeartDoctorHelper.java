/*
 * Collects what a doctor submits when registering: name, ID card number, phone, WeChat account,
 * address and medical institution. The institution can be given by key (hospitalId) and also by
 * name and serial, which match the fields of Hospital.
 */
package com.selbetor.shared.datamodel;

import java.io.Serializable;

/**
 * 医生注册信息.
 */
public class HeartDoctorHelper implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String idCardNo;
	private String cellPhone;
	/**
	 * The doctor's WeChat account as entered; no format is enforced here.
	 */
	private String wechat;
	/**
	 * province and city use the same field names as Hospital, so their values can be compared
	 * directly.
	 */
	private String province;
	private String city;
	private String address;
	/**
	 * A nullable Long whose values match Hospital.id; the setters never keep it in step with the
	 * hospital and serial strings.
	 */
	private Long hospitalId;
	// 医疗机构名称
	private String hospital;
	// 医疗机构编号
	private String serial;

	public HeartDoctorHelper() {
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

	public String getCellPhone() {
		return cellPhone;
	}

	public void setCellPhone(String cellPhone) {
		this.cellPhone = cellPhone;
	}

	public String getWechat() {
		return wechat;
	}

	public void setWechat(String wechat) {
		this.wechat = wechat;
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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Long getHospitalId() {
		return hospitalId;
	}

	public void setHospitalId(Long hospitalId) {
		this.hospitalId = hospitalId;
	}

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	public String getSerial() {
		return serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}
}
