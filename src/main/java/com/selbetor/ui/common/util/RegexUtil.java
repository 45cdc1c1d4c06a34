/*
 * Matches the whole string against PHONE, so extra leading or trailing characters fail, and null
 * returns false instead of throwing.
 */
package com.selbetor.ui.common.util;

import java.util.regex.Pattern;

public class RegexUtil {

	/** 中国大陆手机号码: 11 digits starting with 13 to 19. */
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * 手机号码校验
	 */
	public static boolean phone(String str) {
		return str != null && PHONE.matcher(str).matches();
	}
}
