package com.selbetor.doctorvip.util;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.regex.Pattern;

/**
 * 字符串工具: 姓名校验, 由身份证号求性别和年龄, 解析群描述和命令消息里的 JSON.
 */
public class StringUtil {

	/** 英文或汉字, 允许英文名中的空格和少数民族名中的间隔号 */
	private static final Pattern NAME_PATTERN = Pattern
			.compile("^[A-Za-z\\u4e00-\\u9fa5]+([ \\u00b7\\u2022][A-Za-z\\u4e00-\\u9fa5]+)*$");

	/**
	 * True for null, "" and a string of white space only.
	 */
	public static boolean isEmpty(String input) {
		if (input == null || input.length() == 0) {
			return true;
		}
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
				return false;
			}
		}
		return true;
	}

	/**
	 * A name is English letters or Chinese characters; words may be parted by one space or a
	 * middle dot ("Tom Li", "买买提·艾力").
	 */
	public static boolean verifyName(String name) {
		if (TextUtils.isEmpty(name)) {
			return false;
		}
		return NAME_PATTERN.matcher(name.trim()).matches();
	}

	/**
	 * "男" or "女" from the sex digit of a 15 or 18 digit ID card number (odd is male); "" when
	 * the number has neither length.
	 */
	public static String getGender(String idCardNo) {
		int g = genderDigit(idCardNo);
		if (g < 0) {
			return "";
		}
		return g % 2 == 1 ? "男" : "女";
	}

	/**
	 * 1 for male, 0 for female. A number whose sex can't be read gives 1, the app's default.
	 */
	public static int getGenderInt(String idCardNo) {
		int g = genderDigit(idCardNo);
		if (g < 0) {
			return 1;
		}
		return g % 2 == 1 ? 1 : 0;
	}

	private static int genderDigit(String idCardNo) {
		if (idCardNo == null) {
			return -1;
		}
		String id = idCardNo.trim();
		char c;
		if (id.length() == 18) {
			c = id.charAt(16);
		} else if (id.length() == 15) {
			c = id.charAt(14);
		} else {
			return -1;
		}
		if (c < '0' || c > '9') {
			return -1;
		}
		return c - '0';
	}

	/**
	 * Age in whole years today from the birth date in the ID card number (yyyyMMdd at 6 in an
	 * 18 digit number, yyMMdd of the 1900s in a 15 digit one). 0 when it can't be read.
	 */
	public static int getAgeByIdCard(String idCardNo) {
		if (idCardNo == null) {
			return 0;
		}
		String id = idCardNo.trim();
		String birth;
		if (id.length() == 18) {
			birth = id.substring(6, 14);
		} else if (id.length() == 15) {
			birth = "19" + id.substring(6, 12);
		} else {
			return 0;
		}
		int year, month, day;
		try {
			year = Integer.parseInt(birth.substring(0, 4));
			month = Integer.parseInt(birth.substring(4, 6));
			day = Integer.parseInt(birth.substring(6, 8));
		} catch (NumberFormatException e) {
			return 0;
		}
		if (month < 1 || month > 12 || day < 1 || day > 31) {
			return 0;
		}
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - year;
		int nowMonth = now.get(Calendar.MONTH) + 1;
		int nowDay = now.get(Calendar.DAY_OF_MONTH);
		if (nowMonth < month || (nowMonth == month && nowDay < day)) {
			age--;
		}
		return age < 0 ? 0 : age;
	}

	/**
	 * The doctor's name from a group description written as a JSON object, read from
	 * "doctorName", else "docName", else "name". "" for null, plain text or a JSON object with
	 * none of these keys, so callers can fall back to the "x-name-y" form.
	 */
	public static String parseJson(String groupDesc) {
		JSONObject json = toJson(groupDesc);
		if (json == null) {
			return "";
		}
		String[] keys = { "doctorName", "docName", "name" };
		for (String key : keys) {
			String value = json.optString(key, "");
			if (!TextUtils.isEmpty(value) && !"null".equals(value)) {
				return value;
			}
		}
		return "";
	}

	/**
	 * The "action" of a command message's "command" attribute, a JSON object such as
	 * {"action":"new_group"}; "" when it has none or is not JSON.
	 */
	public static String parseAction(String command) {
		JSONObject json = toJson(command);
		return json == null ? "" : json.optString("action", "");
	}

	private static JSONObject toJson(String text) {
		if (isEmpty(text)) {
			return null;
		}
		String trimmed = text.trim();
		if (!trimmed.startsWith("{")) {
			return null;
		}
		try {
			return new JSONObject(trimmed);
		} catch (JSONException e) {
			return null;
		}
	}
}
