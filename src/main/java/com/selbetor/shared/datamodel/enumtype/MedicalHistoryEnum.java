/*
 * Lists fifteen past-illness options with Chinese labels; ocd covers any other chronic illness.
 */
package com.selbetor.shared.datamodel.enumtype;

/**
 * 既往病史. 名称以逗号连接保存在病史字段中.
 */
public enum MedicalHistoryEnum {

	hbp("高血压"),
	db("糖尿病"),
	ch("冠心病"),
	mi("心肌梗死"),
	/**
	 * The text differs from FamilyMedicalHistoryEnum.hlm, although the name is the same.
	 */
	hlm("高血脂/高胆固醇"),
	hou("高尿酸或痛风"),
	ary("心律失常"),
	chd("先天性心脏病"),
	ci("心功能不全"),
	ifc("传染病"),
	cd("脑血管病"),
	the("恶性肿瘤"),
	ckd("慢性肾病"),
	crd("慢性呼吸系统疾病"),
	ocd("其他慢性疾病");

	private final String text;

	private MedicalHistoryEnum(String text) {
		this.text = text;
	}

	/**
	 * 中文显示文字
	 */
	public String getText() {
		return text;
	}
}
