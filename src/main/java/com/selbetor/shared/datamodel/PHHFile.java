/*
 * Holds one file that a patient uploaded to their health record: the owner's ID card number, the
 * file name, the upload time and the raw bytes.
 */
package com.selbetor.shared.datamodel;

import java.io.Serializable;
import java.util.Date;

/**
 * 患者上传的健康档案文件.
 */
public class PHHFile implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Numeric key of the file, separate from idCardNo, so one patient can own many files.
	 */
	private Long id;
	// 患者身份证号
	private String idCardNo;
	private String fileName;
	private Date createTime;
	/**
	 * The whole file content; the getter and setter share the array by reference.
	 */
	private byte[] data;

	public PHHFile() {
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

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
