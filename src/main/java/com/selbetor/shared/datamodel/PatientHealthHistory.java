/*
 * Stores a patient's medical, surgical and family history, plus blood pressure and blood sugar
 * readings, keyed by the patient's ID card number. A history list splits on commas into enum
 * names; for example, "hbp,db" gives hbp and db, which display as 高血压 and 糖尿病.
 */
package com.selbetor.shared.datamodel;

import java.io.Serializable;

/**
 * 患者病史. history, surgery, familyHistory 是逗号分隔的枚举名,
 * 例如 "hbp,db" (见 MedicalHistoryEnum, SurgeryHistoryEnum, FamilyMedicalHistoryEnum).
 */
public class PatientHealthHistory implements Serializable {

	private static final long serialVersionUID = 1L;

	// 患者身份证号
	private String patientId;
	/**
	 * Names come from MedicalHistoryEnum, for example "hbp,ocd".
	 */
	private String history;
	// 其他慢性病
	private String chronicName;
	/**
	 * Names come from SurgeryHistoryEnum; otherSurgery holds free text beside them.
	 */
	private String surgery;
	private String otherSurgery;
	/**
	 * Names come from FamilyMedicalHistoryEnum. Its codes overlap those of MedicalHistoryEnum, but
	 * the text for hlm differs, so decode them with this enum.
	 */
	private String familyHistory;
	// 其他家族史
	private String otherFH;
	// 高压, 0 表示未记录
	private int bph;
	// 低压, 0 表示未记录
	private int bpl;
	// 血糖
	private String bs;

	public PatientHealthHistory() {
	}

	public String getPatientId() {
		return patientId;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public String getHistory() {
		return history;
	}

	public void setHistory(String history) {
		this.history = history;
	}

	public String getChronicName() {
		return chronicName;
	}

	public void setChronicName(String chronicName) {
		this.chronicName = chronicName;
	}

	public String getSurgery() {
		return surgery;
	}

	public void setSurgery(String surgery) {
		this.surgery = surgery;
	}

	public String getOtherSurgery() {
		return otherSurgery;
	}

	public void setOtherSurgery(String otherSurgery) {
		this.otherSurgery = otherSurgery;
	}

	public String getFamilyHistory() {
		return familyHistory;
	}

	public void setFamilyHistory(String familyHistory) {
		this.familyHistory = familyHistory;
	}

	public String getOtherFH() {
		return otherFH;
	}

	public void setOtherFH(String otherFH) {
		this.otherFH = otherFH;
	}

	/**
	 * As an int, the value reads 0 when it was never set. ScannedUser holds the same readings as
	 * Integer, where null plays that role, so copying from there needs a null check, because
	 * unboxing null throws.
	 */
	public int getBph() {
		return bph;
	}

	public void setBph(int bph) {
		this.bph = bph;
	}

	public int getBpl() {
		return bpl;
	}

	public void setBpl(int bpl) {
		this.bpl = bpl;
	}

	public String getBs() {
		return bs;
	}

	public void setBs(String bs) {
		this.bs = bs;
	}
}
