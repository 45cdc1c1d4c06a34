/*
 * Stores Serializable objects as files in the app's private files directory and reads them back
 * with Java object serialization. saveObject writes a file, and readObject checks for it with
 * isExistDataCache before deserializing it. The delete methods remove one named file or every file
 * in that directory; the methods are static and share nothing but those files.
 */
package com.selbetor.doctorvip.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 缓存管理类----头像文件存储
 * 
 */
public class CacheManager {
	private static long cache_time = 1000 * 60 * 60 * 24; // 缓存时间(ms)

	/**
	 * 写对象到指定的文件
	 * 
	 * @param context
	 * @param ser
	 *            要写入文件的对象
	 * @param file
	 *            文件地址，若为数据区文件则需添加路径标识
	 * @return 写入文件是否成功表识
	 */
	public static boolean saveObject(Context context, Serializable ser,
			String file) {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			// MODE_PRIVATE replaces any earlier file of the same name; openFileOutput rejects a
			// name containing a path separator, and that exception lands in the catch below, so
			// the method returns false.
			fos = context.openFileOutput(file, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(ser);
			oos.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// When opening failed, oos or fos is still null, so the empty catches absorb the
				// resulting NullPointerException and the method still reaches return false.
				oos.close();
			} catch (Exception e) {
			}
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
		return false;
	}

	/**
	 * 读取指定文件的对象
	 * 
	 * @param context
	 * @param file
	 *            缓存文件名
	 * @return 对应的对象
	 */
	public static Serializable readObject(Context context, String file) {
		// A missing file or a null context gives null without opening any stream.
		if (!isExistDataCache(context, file))
			return null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = context.openFileInput(file);
			ois = new ObjectInputStream(fis);
			return (Serializable) ois.readObject();
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			e.printStackTrace();
			// A class mismatch means this stored object can never be read back, so the file is
			// removed and the next call returns null at the existence check.
			if (e instanceof InvalidClassException) { // 清除缓存数据
				File data = context.getFileStreamPath(file);
				data.delete();
			}
		} finally {
			try {
				ois.close();
			} catch (Exception e) {
			}
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * 判断缓存是否存在
	 * 
	 * @param context
	 * @param cachefile
	 * @return
	 */
	public static boolean isExistDataCache(Context context, String cachefile) {
		boolean exist = false;
		if (context == null)
			return false;
		File data = context.getFileStreamPath(cachefile);
		if (data.exists()) {
			exist = true;
			System.out.println("头像是否有缓存：" + data.getAbsolutePath());
		}
		return exist;
	}

	/**
	 * 判断缓存是否失效
	 * 
	 * @return
	 */
	public static boolean isCacheDataFailure() {
		return true;
	}

	/**
	 * 清除所有缓存数据
	 * 
	 * @param context
	 */
	public static void deleteAllFailureCache(Context context) {
		File dir = context.getFilesDir();
		if (dir == null || !dir.exists() || !dir.isDirectory())
			return;
		// Every file in the files directory is removed, not only those written by saveObject; a
		// non-empty subdirectory stays, because File.delete fails on it.
		for (File file : dir.listFiles()) {
			file.delete();
		}
	}

	/**
	 * 清除指定缓存数据
	 * 
	 * @param context
	 * @param cacheFile
	 */
	public static void deleteCache(Context context, String cacheFile) {
		if (isExistDataCache(context, cacheFile)) {
			File data = context.getFileStreamPath(cacheFile);
			data.delete();
		}
	}

}
