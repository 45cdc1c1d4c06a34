/*
 * Hashes text to a lowercase hex MD5 string, and null gives null. The checked exceptions, which a
 * standard Java runtime does not raise for MD5 or UTF-8, become IllegalStateException.
 */
package com.selbetor.shared.datamodel.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要.
 */
public class MD5Util {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * 文字按 UTF-8 编码后求 MD5, 结果为 32 位小写十六进制. null 返回 null.
	 */
	public static String md5(String text) {
		if (text == null) {
			return null;
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] hash = digest.digest(text.getBytes("UTF-8"));
			char[] out = new char[hash.length * 2];
			for (int i = 0; i < hash.length; i++) {
				// The mask after the shift drops sign extension of negative bytes: -1 (0xff)
				// yields 'f','f'.
				out[i * 2] = HEX[(hash[i] >> 4) & 0x0f];
				out[i * 2 + 1] = HEX[hash[i] & 0x0f];
			}
			return new String(out);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
