/*
 * Lists blood sugar measurement periods in the order of the day, each with a Chinese display text.
 */
package com.selbetor.shared.datamodel.enumtype;

/**
 * 血糖测量时段. 顺序与血糖页面的下拉列表一致, 不能改.
 */
public enum BloodSugarType {

	/**
	 * ordinal() equals the dropdown position: beforeBreakfast is 0, beforeLunch is 3 and other is
	 * 10.
	 */
	beforeBreakfast("早餐前"),
	afterBreakfastOneHour("早餐后一小时"),
	afterBreakfastTwoHour("早餐后两小时"),
	beforeLunch("午餐前"),
	afterLunchOneHour("午餐后一小时"),
	afterLunchTwoHour("午餐后两小时"),
	beforeSupper("晚餐前"),
	afterSupperOneHour("晚餐后一小时"),
	afterSupperTwoHour("晚餐后两小时"),
	beforeSleep("睡前"),
	other("其它");

	private final String text;

	private BloodSugarType(String text) {
		this.text = text;
	}

	/**
	 * 中文显示文字
	 */
	public String getText() {
		return text;
	}
}
