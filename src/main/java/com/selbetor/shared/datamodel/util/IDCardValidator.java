/*
 * Validates an 18-character ID number through tests in order: digits and last character, province
 * prefix, birth date via isValidBirthDate, then the weighted check code. Each failure returns
 * false at once, so later steps rely on earlier ones.
 */
package com.selbetor.shared.datamodel.util;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * 18 位居民身份证号码校验 (GB 11643-1999): 结构、地区码、出生日期和
 * ISO 7064 MOD 11-2 校验码.
 */
public class IDCardValidator {

	/** 前 17 位的加权因子 */
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };

	/** 加权和除以 11 的余数所对应的校验码 */
	private static final char[] CHECK_CODES = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };

	/** 省级行政区代码 */
	private static final List<String> PROVINCE_CODES = Arrays.asList("11", "12", "13", "14", "15",
			"21", "22", "23", "31", "32", "33", "34", "35", "36", "37", "41", "42", "43", "44", "45",
			"46", "50", "51", "52", "53", "54", "61", "62", "63", "64", "65", "71", "81", "82", "91");

	/**
	 * 号码为 18 位, 前 17 位是数字, 最后一位是数字或 X (大小写均可), 前两位是省级代码,
	 * 第 7 到 14 位是 1900 年以后、不晚于今天的有效日期, 且最后一位与校验码相符时返回 true.
	 */
	public static boolean isValidateIDCard(String idCard) {
		if (idCard == null || idCard.length() != 18) {
			return false;
		}
		for (int i = 0; i < 17; i++) {
			char c = idCard.charAt(i);
			if (c < '0' || c > '9') {
				return false;
			}
		}
		char last = Character.toUpperCase(idCard.charAt(17));
		if ((last < '0' || last > '9') && last != 'X') {
			return false;
		}
		if (!PROVINCE_CODES.contains(idCard.substring(0, 2))) {
			return false;
		}
		// Positions 6 to 13 are already known to be digits, so parsing them cannot throw.
		if (!isValidBirthDate(idCard.substring(6, 14))) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
		}
		// Example: a weighted sum of 189 gives 189 % 11 = 2, which maps to 'X'; last was
		// upper-cased, so a lowercase 'x' matches too.
		return CHECK_CODES[sum % 11] == last;
	}

	private static boolean isValidBirthDate(String yyyyMMdd) {
		int year = Integer.parseInt(yyyyMMdd.substring(0, 4));
		int month = Integer.parseInt(yyyyMMdd.substring(4, 6));
		int day = Integer.parseInt(yyyyMMdd.substring(6, 8));
		if (year < 1900 || month < 1 || month > 12 || day < 1) {
			return false;
		}
		Calendar birth = Calendar.getInstance();
		birth.clear();
		// Setting day 1 first lets getActualMaximum give the month's real length, e.g. 29 for
		// February 2000, before the day is checked against it.
		birth.set(year, month - 1, 1);
		if (day > birth.getActualMaximum(Calendar.DAY_OF_MONTH)) {
			return false;
		}
		birth.set(Calendar.DAY_OF_MONTH, day);
		// A date after the moment of the call fails; today itself passes.
		return !birth.after(Calendar.getInstance());
	}
}
