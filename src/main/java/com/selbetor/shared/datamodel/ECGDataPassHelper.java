/*
 * Carries the scalar fields of an ECG record without the lead data, which keeps lists of
 * recordings small. The field names and types match ECGData, so values can be copied field by
 * field.
 */
package com.selbetor.shared.datamodel;

import java.io.Serializable;
import java.util.Date;

/**
 * 心电记录的摘要 (不含导联数据), 用于列表.
 * 诊断结果为 JSON, 见 ECGDataUtil.
 */
public class ECGDataPassHelper implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private Date time;
	private Integer heartRate;
	/**
	 * The diagnosis strings use the JSON form that ECGDataUtil reads. For plain non-JSON text,
	 * getClassByJson yields "", while getResuByJson yields the trimmed text.
	 */
	private String autoDiagnosisResult;
	private String manulDiagnosisResult;

	public ECGDataPassHelper() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public Integer getHeartRate() {
		return heartRate;
	}

	public void setHeartRate(Integer heartRate) {
		this.heartRate = heartRate;
	}

	public String getAutoDiagnosisResult() {
		return autoDiagnosisResult;
	}

	public void setAutoDiagnosisResult(String autoDiagnosisResult) {
		this.autoDiagnosisResult = autoDiagnosisResult;
	}

	public String getManulDiagnosisResult() {
		return manulDiagnosisResult;
	}

	public void setManulDiagnosisResult(String manulDiagnosisResult) {
		this.manulDiagnosisResult = manulDiagnosisResult;
	}
}
