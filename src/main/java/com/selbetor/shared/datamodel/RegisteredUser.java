/*
 * Represents a registered patient account by ID card number and cell phone.
 */
package com.selbetor.shared.datamodel;

import java.io.Serializable;

/**
 * 注册用户 (患者).
 */
public class RegisteredUser implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The patient's ID card number, the kind of value other beans hold in patientId or userId.
	 */
	private String idCardNo;
	private String cellPhone;

	public RegisteredUser() {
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
}
