package com.selbetor.doctorvip.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Uncaught exception handler: writes the crash, with the app version and the device, to
 * crash/crash-yyyyMMdd-HHmmss.log under the app's external files dir (or its files dir), then
 * hands the exception on to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";
	private static CrashHandler instance;

	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * Installs this handler. Called again (a new application in the same process), it keeps the
	 * first previous handler instead of chaining to itself.
	 */
	public void init(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			File file = saveCrashInfo(thread, ex);
			Log.e(TAG, "crash saved to " + (file == null ? "(nothing)" : file.getAbsolutePath()), ex);
		} catch (Throwable t) {
			// the log must never hide the crash itself
		}
		if (mDefaultHandler != null && mDefaultHandler != this) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			// What the JVM does without a default handler.
			System.err.print("Exception in thread \"" + thread.getName() + "\" ");
			ex.printStackTrace();
		}
	}

	/**
	 * The crash log file, or null when there is no context or the file can't be written.
	 */
	File saveCrashInfo(Thread thread, Throwable ex) {
		if (mContext == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		Date now = new Date();
		sb.append("time=").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now)).append('\n');
		try {
			PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			sb.append("versionName=").append(pi.versionName).append('\n');
			sb.append("versionCode=").append(pi.versionCode).append('\n');
		} catch (PackageManager.NameNotFoundException e) {
			sb.append("versionName=unknown\n");
		}
		sb.append("device=").append(Build.MANUFACTURER).append(' ').append(Build.MODEL).append('\n');
		sb.append("android=").append(Build.VERSION.RELEASE).append(" (sdk ").append(Build.VERSION.SDK_INT).append(")\n");
		sb.append("thread=").append(thread == null ? "" : thread.getName()).append('\n');
		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		printWriter.close();
		sb.append(writer.toString());

		File dir = mContext.getExternalFilesDir("crash");
		if (dir == null) {
			dir = new File(mContext.getFilesDir(), "crash");
		}
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		File file = new File(dir, "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(now) + ".log");
		OutputStreamWriter out = null;
		try {
			out = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
			out.write(sb.toString());
			out.flush();
			return file;
		} catch (Exception e) {
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
