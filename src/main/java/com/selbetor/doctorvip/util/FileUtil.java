package com.selbetor.doctorvip.util;

import android.text.TextUtils;

/**
 * 文件工具
 */
public class FileUtil {

	/**
	 * The extension of a file name or path, without the dot and in the case it was written:
	 * "/a/b.png" gives "png". A null or empty name, or one without an extension, gives "".
	 */
	public static String getFileFormat(String fileName) {
		if (TextUtils.isEmpty(fileName)) {
			return "";
		}
		int slash = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
		int point = fileName.lastIndexOf('.');
		if (point <= slash + 1 || point == fileName.length() - 1) {
			return "";
		}
		return fileName.substring(point + 1);
	}
}
