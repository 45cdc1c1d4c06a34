/*
 * Inflates gzip bytes into a new array. Null input, data that is not gzip and read failures all
 * return null, and the stream is closed whenever it was opened.
 */
package com.selbetor.shared.datamodel.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * gzip 解压.
 */
public class ZipUtil {

	/**
	 * 解压 gzip 数据. null 返回 null; 数据不是有效的 gzip 时也返回 null.
	 */
	public static byte[] unGZip(byte[] data) {
		if (data == null) {
			return null;
		}
		GZIPInputStream in = null;
		try {
			in = new GZIPInputStream(new ByteArrayInputStream(data));
			// Four times the input length only presizes the buffer; larger output still grows it.
			ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 4);
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
