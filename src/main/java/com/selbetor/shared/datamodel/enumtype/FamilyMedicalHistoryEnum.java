/*
 * Lists family history conditions with Chinese labels; several codes repeat those of
 * MedicalHistoryEnum, so a stored name must be decoded with this enum.
 */
package com.selbetor.shared.datamodel.enumtype;

/**
 * 遗传家族史. 名称以逗号连接保存.
 */
public enum FamilyMedicalHistoryEnum {

	hbp("高血压"),
	db("糖尿病"),
	ch("冠心病"),
	mi("心肌梗死"),
	hlm("高血脂或高胆固醇"),
	ary("心律失常"),
	cd("脑血管病"),
	the("恶性肿瘤"),
	other("其他");

	private final String text;

	private FamilyMedicalHistoryEnum(String text) {
		this.text = text;
	}

	/**
	 * 中文显示文字
	 */
	public String getText() {
		return text;
	}
}
