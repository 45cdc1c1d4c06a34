/*
 * Records one blood pressure reading as a serializable bean; every value is boxed, so any may be
 * null, and nothing checks that high exceeds low or that the numbers fall within a range.
 */
package com.selbetor.shared.datamodel;

import java.io.Serializable;
import java.util.Date;

/**
 * 一次血压测量.
 */
public class BloodPressure implements Serializable {

	private static final long serialVersionUID = 1L;

	// 患者身份证号
	private String idCardNo;
	// 高压 mmHg
	private Integer high;
	// 低压 mmHg
	private Integer low;
	/**
	 * No unit is fixed here, unlike the two pressures.
	 */
	private Integer heartRate;
	/**
	 * Stored and returned as the same Date object, so any later change to it shows through here.
	 */
	private Date testTime;

	public BloodPressure() {
	}

	public String getIdCardNo() {
		return idCardNo;
	}

	public void setIdCardNo(String idCardNo) {
		this.idCardNo = idCardNo;
	}

	public Integer getHigh() {
		return high;
	}

	public void setHigh(Integer high) {
		this.high = high;
	}

	public Integer getLow() {
		return low;
	}

	public void setLow(Integer low) {
		this.low = low;
	}

	public Integer getHeartRate() {
		return heartRate;
	}

	public void setHeartRate(Integer heartRate) {
		this.heartRate = heartRate;
	}

	public Date getTestTime() {
		return testTime;
	}

	public void setTestTime(Date testTime) {
		this.testTime = testTime;
	}
}
