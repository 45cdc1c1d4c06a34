/*
 * Holds one 12-lead ECG recording for a patient: the time, the heart rate, the automatic and
 * manual diagnosis JSON, and one compressed byte array per lead. To read a lead, a caller
 * decompresses its bytes and passes them to DataUtil.toShortArray, which turns each byte pair into
 * one sample.
 */
package com.selbetor.shared.datamodel;

import java.io.Serializable;
import java.util.Date;

/**
 * 一条 12 导联心电记录. 每个导联是 gzip 压缩后的采样数据
 * (500 Hz, 每个采样为 16 位有符号整数, 低字节在前), 见 ZipUtil 与 DataUtil.
 * 诊断结果为 JSON, 见 ECGDataUtil.
 */
public class ECGData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Record key; ECGDataPassHelper repeats this field with the same name and type.
	 */
	private Long id;
	// 患者身份证号
	private String idCardNo;
	/**
	 * Recording time; the heartRate field after it is an Integer and may be null.
	 */
	private Date time;
	private Integer heartRate;
	/**
	 * Both diagnosis strings can be read with ECGDataUtil.getClassByJson and getResuByJson, which
	 * return "" for null or blank input.
	 */
	private String autoDiagnosisResult;
	private String manulDiagnosisResult;
	/**
	 * After decompression, a lead's length divided by 2 gives its sample count: 10000 bytes yield
	 * 5000 samples, which is 10 s at 500 Hz.
	 */
	private byte[] vI;
	private byte[] vII;
	private byte[] vIII;
	private byte[] aVr;
	private byte[] aVl;
	private byte[] aVf;
	private byte[] v1;
	private byte[] v2;
	private byte[] v3;
	private byte[] v4;
	private byte[] v5;
	private byte[] v6;

	public ECGData() {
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

	/**
	 * The arrays are stored and returned by reference, so changing a returned array changes this
	 * record.
	 */
	public byte[] getvI() {
		return vI;
	}

	public void setvI(byte[] vI) {
		this.vI = vI;
	}

	public byte[] getvII() {
		return vII;
	}

	public void setvII(byte[] vII) {
		this.vII = vII;
	}

	public byte[] getvIII() {
		return vIII;
	}

	public void setvIII(byte[] vIII) {
		this.vIII = vIII;
	}

	public byte[] getaVr() {
		return aVr;
	}

	public void setaVr(byte[] aVr) {
		this.aVr = aVr;
	}

	public byte[] getaVl() {
		return aVl;
	}

	public void setaVl(byte[] aVl) {
		this.aVl = aVl;
	}

	public byte[] getaVf() {
		return aVf;
	}

	public void setaVf(byte[] aVf) {
		this.aVf = aVf;
	}

	public byte[] getV1() {
		return v1;
	}

	public void setV1(byte[] v1) {
		this.v1 = v1;
	}

	public byte[] getV2() {
		return v2;
	}

	public void setV2(byte[] v2) {
		this.v2 = v2;
	}

	public byte[] getV3() {
		return v3;
	}

	public void setV3(byte[] v3) {
		this.v3 = v3;
	}

	public byte[] getV4() {
		return v4;
	}

	public void setV4(byte[] v4) {
		this.v4 = v4;
	}

	public byte[] getV5() {
		return v5;
	}

	public void setV5(byte[] v5) {
		this.v5 = v5;
	}

	public byte[] getV6() {
		return v6;
	}

	public void setV6(byte[] v6) {
		this.v6 = v6;
	}
}
