package com.selbetor.doctorvip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.easemob.chat.EMChatManager;
import com.selbetor.doctorvip.activity.LoginActivity;
import com.selbetor.doctorvip.easemob.task.BaseNotifyObserver;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Test support: starts the stub backend on a free loopback port, points the created application at
 * it, and drives the app's own screens.
 */
public class StubServerRule {

	public static final String SEED = "stubs/server/seed.json";
	public static final String DOCTOR_ID = "110101197503121533";
	public static final String DOCTOR_PASSWORD = "123456";
	public static final String GROUP_ID = "145998877665544";

	public static StubServer pointAppAtStub(String seedPath) {
		StubServer server = StubServer.start(0, seedPath == null ? null : new File(seedPath));
		DoctorVipApplication.getInstance().setServerHost(server.url());
		// a phone with its SD card in
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return server;
	}

	/**
	 * Stops the server; the app's singletons (its tasks, the doctor's database, the chat service and
	 * its listeners, the observers) outlive a test.
	 */
	public static void stop(StubServer server) throws Exception {
		// tasks of this test still queued would hold up the next test's tasks
		final boolean[] drained = { false };
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			public void run() {
				drained[0] = true;
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return drained[0];
			}
		});
		DoctorVipApplication.getInstance().closeDB();
		EMChatManager.getInstance().logout();
		BaseNotifyObserver.getInstance().deleteObservers();
		if (server != null) {
			server.stop();
		}
	}

	/** Runs the main looper until the condition holds (background tasks post their results there). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in through the login screen; returns it once it has started its next screen. */
	public static LoginActivity login(String idCardNo, String password) throws Exception {
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
		final LoginActivity login = controller.get();
		((EditText) login.findViewById(R.id.login_name_et)).setText(idCardNo);
		((EditText) login.findViewById(R.id.login_psd_et)).setText(password);
		login.findViewById(R.id.login_signin_btn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !login.loaDialog.isShowing();
			}
		});
		return login;
	}

	/** Starts the activity that the given one started last, as Android would. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Checks a decoded 12-lead picture: 1280 x 800, with the green trace in lead I's row (top left). */
	public static void assertEcgPlot(Bitmap shown) {
		assertEquals(1280, shown.getWidth());
		assertEquals(800, shown.getHeight());
		int green = 0;
		for (int x = 0; x < 640; x++) {
			for (int y = 0; y < 132; y++) {
				if (shown.getPixel(x, y) == Color.GREEN) {
					green++;
				}
			}
		}
		assertTrue("trace pixels in lead I's row: " + green, green > 500);
	}
}
