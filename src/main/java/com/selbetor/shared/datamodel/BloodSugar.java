/*
 * Records one blood sugar reading as a serializable bean: whose reading it is, its type, the value
 * and its time, with no checks on any field.
 */
package com.selbetor.shared.datamodel;

import com.selbetor.shared.datamodel.enumtype.BloodSugarType;

import java.io.Serializable;
import java.util.Date;

/**
 * 一次血糖测量.
 */
public class BloodSugar implements Serializable {

	private static final long serialVersionUID = 1L;

	// 患者身份证号
	private String idCardNo;
	/**
	 * May be null; nothing here enforces a type.
	 */
	private BloodSugarType type;
	// mmol/L
	private Double number;
	/**
	 * Stored and returned as the same Date object, so changing it elsewhere alters this reading.
	 */
	private Date createTime;

	public BloodSugar() {
	}

	public String getIdCardNo() {
		return idCardNo;
	}

	public void setIdCardNo(String idCardNo) {
		this.idCardNo = idCardNo;
	}

	public BloodSugarType getType() {
		return type;
	}

	public void setType(BloodSugarType type) {
		this.type = type;
	}

	public Double getNumber() {
		return number;
	}

	public void setNumber(Double number) {
		this.number = number;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}
