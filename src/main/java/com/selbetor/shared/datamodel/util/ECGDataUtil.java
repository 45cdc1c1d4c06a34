package com.selbetor.shared.datamodel.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

/**
 * 读取心电诊断结果. 诊断结果 (自动诊断和人工诊断) 是一个 JSON 对象:
 * <pre>
 * {"class": "异常心电图", "result": ["窦性心动过速", "ST段压低"]}
 * </pre>
 * class 是诊断分类; result 是诊断结论, 可以是一个字符串或字符串数组.
 */
public class ECGDataUtil {

	/** result 为数组时各条结论之间的分隔 */
	private static final String RESULT_SEPARATOR = "；";

	/**
	 * 诊断分类. 空、不是 JSON 对象或没有 class 时返回 "".
	 */
	public static String getClassByJson(String json) {
		JsonObject obj = parse(json);
		if (obj == null) {
			return "";
		}
		return textOf(obj.get("class"));
	}

	/**
	 * 诊断结论, 数组时用 "；" 连接. 空时返回 ""; 不是 JSON 对象时原样返回 (纯文字的诊断).
	 */
	public static String getResuByJson(String json) {
		if (json == null || json.trim().length() == 0) {
			return "";
		}
		JsonObject obj = parse(json);
		if (obj == null) {
			return json.trim();
		}
		return textOf(obj.get("result"));
	}

	private static JsonObject parse(String json) {
		if (json == null || json.trim().length() == 0) {
			return null;
		}
		try {
			JsonElement e = JsonParser.parseString(json);
			return e.isJsonObject() ? e.getAsJsonObject() : null;
		} catch (JsonParseException e) {
			return null;
		}
	}

	private static String textOf(JsonElement e) {
		if (e == null || e.isJsonNull()) {
			return "";
		}
		if (e.isJsonArray()) {
			JsonArray arr = e.getAsJsonArray();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < arr.size(); i++) {
				String s = textOf(arr.get(i));
				if (s.length() == 0) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append(RESULT_SEPARATOR);
				}
				sb.append(s);
			}
			return sb.toString();
		}
		if (e.isJsonPrimitive()) {
			return e.getAsString();
		}
		return e.toString();
	}
}
