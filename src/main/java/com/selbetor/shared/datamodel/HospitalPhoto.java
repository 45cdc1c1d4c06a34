/*
 * Holds one photo of a medical institution as PNG bytes, tied to the institution by hospitalId.
 */
package com.selbetor.shared.datamodel;

import java.io.Serializable;

/**
 * 医疗机构的实景照片.
 */
public class HospitalPhoto implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The class has no key of its own; hospitalId is its only identifying field.
	 */
	private Long hospitalId;
	// PNG
	private byte[] photo;

	public HospitalPhoto() {
	}

	public Long getHospitalId() {
		return hospitalId;
	}

	public void setHospitalId(Long hospitalId) {
		this.hospitalId = hospitalId;
	}

	public byte[] getPhoto() {
		return photo;
	}

	public void setPhoto(byte[] photo) {
		this.photo = photo;
	}
}
