/*
 * Records a drug that a doctor prescribed to a patient, with a box count, a charge and SMS
 * reminder settings. compareTo orders these records by creation time.
 */
package com.selbetor.shared.datamodel;

import java.io.Serializable;
import java.util.Date;

/**
 * 医生给患者开的药.
 */
public class DoctorPill implements Serializable, Comparable<DoctorPill> {

	private static final long serialVersionUID = 1L;

	// 医生身份证号
	private String doctorId;
	// 患者身份证号
	private String patientId;
	private String name;
	// 盒数
	private Integer amount;
	// 金额, 分
	private Integer charge;
	// 是否短信提醒
	private boolean sendSms;
	// 下次提醒日期
	private Date nextDate;
	// 开药时间
	private Date createTime;

	public DoctorPill() {
	}

	public String getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	public String getPatientId() {
		return patientId;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getAmount() {
		return amount;
	}

	public void setAmount(Integer amount) {
		this.amount = amount;
	}

	/**
	 * The charge is in fen, so 1250 means 12.50 yuan.
	 */
	public Integer getCharge() {
		return charge;
	}

	public void setCharge(Integer charge) {
		this.charge = charge;
	}

	public boolean isSendSms() {
		return sendSms;
	}

	public void setSendSms(boolean sendSms) {
		this.sendSms = sendSms;
	}

	public Date getNextDate() {
		return nextDate;
	}

	public void setNextDate(Date nextDate) {
		this.nextDate = nextDate;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	/**
	 * 开药时间晚的排在前面; 没有开药时间的排在最后.
	 */
	@Override
	public int compareTo(DoctorPill another) {
		// another must not be null, or the call to getCreateTime throws NullPointerException.
		Date other = another.getCreateTime();
		if (createTime == null) {
			// A null createTime sorts after any dated record: if this record has no date and the
			// other one does, the result is 1.
			return other == null ? 0 : 1;
		}
		if (other == null) {
			return -1;
		}
		// The operands are swapped to reverse natural order. For example, with this at 10:00 and
		// other at 09:00, other.compareTo(createTime) is -1, so the newer record comes first.
		return other.compareTo(createTime);
	}
}
