package com.selbetor.doctorvip.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

/**
 * 图片工具: 由 Uri 求文件路径, 读取缩略图.
 */
public class ImageUtils {

	/**
	 * Path of a file:// Uri (how the camera and some galleries hand a picture back). Any other
	 * Uri gives null, and the caller then asks the media store.
	 */
	public static String getAbsolutePathFromNoStandardUri(Uri uri) {
		if (uri == null) {
			return null;
		}
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			String path = uri.getPath();
			return TextUtils.isEmpty(path) ? null : path;
		}
		return null;
	}

	/**
	 * Path of a content:// image through the media store's DATA column, or null when the
	 * provider does not know it.
	 */
	@SuppressWarnings("deprecation")
	public static String getAbsoluteImagePath(Context context, Uri uri) {
		if (context == null || uri == null) {
			return null;
		}
		String imagePath = null;
		Cursor cursor = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = context.getContentResolver().query(uri, proj, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (index >= 0) {
					imagePath = cursor.getString(index);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return imagePath;
	}

	/**
	 * Decodes the image at filePath no larger than w by h, keeping its aspect ratio: it is first
	 * sampled down by a power of two and then scaled to fit. Null when the file can't be decoded.
	 */
	public static Bitmap loadImgThumbnail(String filePath, int w, int h) {
		if (TextUtils.isEmpty(filePath) || w <= 0 || h <= 0) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (opts.outWidth / (sample * 2) >= w && opts.outHeight / (sample * 2) >= h) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);
		if (bitmap == null) {
			return null;
		}
		int bw = bitmap.getWidth();
		int bh = bitmap.getHeight();
		if (bw <= w && bh <= h) {
			return bitmap;
		}
		float scale = Math.min((float) w / bw, (float) h / bh);
		int tw = Math.max(1, Math.round(bw * scale));
		int th = Math.max(1, Math.round(bh * scale));
		Bitmap thumb = Bitmap.createScaledBitmap(bitmap, tw, th, true);
		if (thumb != bitmap) {
			bitmap.recycle();
		}
		return thumb;
	}
}
