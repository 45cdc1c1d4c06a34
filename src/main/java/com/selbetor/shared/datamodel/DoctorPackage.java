/*
 * Describes a service package that a doctor offers, with its price, a note and its publication
 * state. The package's items are not fields here; DoctorPackagePassHelper carries them alongside
 * it.
 */
package com.selbetor.shared.datamodel;

import com.selbetor.shared.datamodel.enumtype.DoctorPackageStatus;

import java.io.Serializable;

/**
 * 医生的服务套餐.
 */
public class DoctorPackage implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	// 医生身份证号
	private String doctorId;
	private String name;
	// 元, 0 为免费
	private Integer price;
	private String note;
	/**
	 * Takes edit, published or closed from DoctorPackageStatus; the setter accepts any of them, or
	 * null.
	 */
	private DoctorPackageStatus status;

	public DoctorPackage() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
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

	/**
	 * Price is in whole yuan, unlike DoctorPill.charge, which is in fen: 30 here is 30 yuan, while
	 * the same amount there is 3000.
	 */
	public Integer getPrice() {
		return price;
	}

	public void setPrice(Integer price) {
		this.price = price;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public DoctorPackageStatus getStatus() {
		return status;
	}

	public void setStatus(DoctorPackageStatus status) {
		this.status = status;
	}
}
