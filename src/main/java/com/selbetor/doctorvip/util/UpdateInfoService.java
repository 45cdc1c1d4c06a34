package com.selbetor.doctorvip.util;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;

import com.selbetor.shared.datamodel.AppVersion;
import com.selbetor.shared.datamodel.enumtype.AppType;
import com.selbetor.ws.client.token.SelbetorTokenFree;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import retrofit.client.Response;
import retrofit.mime.TypedInput;

/**
 * 版本更新: downloads the package of an AppVersion from the server, shows the progress in the
 * caller's dialog and hands the file to the package installer.
 */
public class UpdateInfoService {

	public static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public UpdateInfoService(Context context) {
		this.context = context;
	}

	/**
	 * Runs the download on a worker thread. The dialog goes from 0 to 100 (percent) and is
	 * dismissed at the end; a failure shows a toast instead of the installer.
	 */
	public void downLoadFile(final AppVersion appVersion, final ProgressDialog progressDialog) {
		if (progressDialog != null) {
			progressDialog.setMax(100);
			progressDialog.setProgress(0);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				File apk = null;
				try {
					apk = download(appVersion, progressDialog);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final File result = apk;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (progressDialog != null && progressDialog.isShowing()) {
							try {
								progressDialog.dismiss();
							} catch (Exception e) {
								// the window may already be gone
							}
						}
						if (result == null) {
							ToastUtil.showShort(context, "下载新版本失败，请稍后重试");
						} else {
							installApk(result);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * GET the package through SelbetorTokenFree.downloadApp and write it to
	 * doctorvip_&lt;versionCode&gt;.apk in the download dir. Null when the server sent nothing.
	 */
	private File download(AppVersion appVersion, final ProgressDialog progressDialog) throws IOException {
		AppType appType = appVersion.getAppType() != null ? appVersion.getAppType() : AppType.anHeartChatDoc;
		Integer versionCode = appVersion.getVersionCode();
		Response response = NetWorkService.createByteLongApi(SelbetorTokenFree.class)
				.downloadApp(appType.name(), versionCode);
		if (response == null || response.getBody() == null) {
			return null;
		}
		TypedInput body = response.getBody();
		long total = body.length();
		File file = new File(getDownloadDir(), "doctorvip_" + versionCode + ".apk");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = body.in();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			long done = 0;
			int lastPercent = -1;
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				done += len;
				if (total > 0) {
					final int percent = (int) (done * 100 / total);
					if (percent != lastPercent) {
						lastPercent = percent;
						postProgress(progressDialog, percent);
					}
				}
			}
			out.flush();
			postProgress(progressDialog, 100);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
		if (file.length() == 0) {
			file.delete();
			return null;
		}
		return file;
	}

	private void postProgress(final ProgressDialog progressDialog, final int percent) {
		if (progressDialog == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				progressDialog.setProgress(percent);
			}
		});
	}

	/** external files dir "download" when storage is there, else the internal files dir */
	private File getDownloadDir() {
		File dir = context.getExternalFilesDir("download");
		if (dir == null) {
			dir = new File(context.getFilesDir(), "download");
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * ACTION_VIEW of the file with the package archive type. The app has no FileProvider, so on
	 * Android 7+ the file:// check of StrictMode is lifted first.
	 */
	private void installApk(File apk) {
		if (Build.VERSION.SDK_INT >= 24) {
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), APK_MIME_TYPE);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ToastUtil.showShort(context, "没有找到安装程序");
		} catch (RuntimeException e) {
			e.printStackTrace();
			ToastUtil.showShort(context, "无法安装新版本");
		}
	}
}
