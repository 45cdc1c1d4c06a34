/*
 * Shows short or long toasts from any thread; show drops a null context, builds the toast at once
 * when already on the main looper, and otherwise posts it through one shared main-looper Handler.
 */
package com.selbetor.doctorvip.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast helper. A call from a worker thread is posted to the main thread, since a toast needs a
 * Looper.
 */
public class ToastUtil {

	/**
	 * Created on the first call from a worker thread and reused after that.
	 */
	private static Handler mainHandler;

	public static void showShort(Context context, String message) {
		show(context, message, Toast.LENGTH_SHORT);
	}

	public static void showShort(Context context, int resId) {
		// Checked here too, because getString dereferences the context before show can reject it.
		if (context == null) {
			return;
		}
		show(context, context.getString(resId), Toast.LENGTH_SHORT);
	}

	public static void showLong(Context context, String message) {
		show(context, message, Toast.LENGTH_LONG);
	}

	private static void show(final Context context, final String message, final int duration) {
		if (context == null) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, message, duration).show();
		} else {
			getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, message, duration).show();
				}
			});
		}
	}

	/**
	 * Synchronized so that worker threads racing on their first toast create only one Handler.
	 */
	private static synchronized Handler getMainHandler() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}
}
