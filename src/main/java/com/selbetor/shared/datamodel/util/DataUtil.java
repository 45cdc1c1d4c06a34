/*
 * Decodes raw little-endian byte pairs into 16-bit samples, such as ECG lead data.
 */
package com.selbetor.shared.datamodel.util;

/**
 * 字节与采样数据的转换.
 */
public class DataUtil {

	/**
	 * 每两个字节组成一个 16 位有符号整数, 低字节在前 (little-endian).
	 * 末尾多出的单个字节被忽略; null 得到空数组.
	 */
	public static short[] toShortArray(byte[] data) {
		if (data == null) {
			return new short[0];
		}
		short[] out = new short[data.length / 2];
		for (int i = 0; i < out.length; i++) {
			// The mask keeps the low byte unsigned; for example, bytes ff ff give -1.
			out[i] = (short) ((data[2 * i] & 0xff) | (data[2 * i + 1] << 8));
		}
		return out;
	}
}
