/*
 * Runs the login screen with Robolectric against a StubServer seeded from StubServerRule.SEED. The
 * tests cover input checks made before any request, a good login and the state it leaves behind, a
 * refused password and a network loss partway through the login. They also cover the remembered
 * password on a later start and the update dialog with its download. Each test that starts a
 * server keeps it in the field so the @After method stops it.
 */
package com.selbetor.doctorvip.activity;

import static com.selbetor.doctorvip.StubServerRule.DOCTOR_ID;
import static com.selbetor.doctorvip.StubServerRule.DOCTOR_PASSWORD;
import static com.selbetor.doctorvip.StubServerRule.GROUP_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selbetor.doctorvip.DoctorVipApplication;
import com.selbetor.doctorvip.R;
import com.selbetor.doctorvip.StubServerRule;
import com.selbetor.doctorvip.dao.HeartChatGroupDao;
import com.selbetor.doctorvip.dao.OAuthTokenDao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;
import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private StubServer server;

	@After
	public void stopServer() throws Exception {
		// Runs after every test, including one that failed, so a server never outlives its test.
		StubServerRule.stop(server);
	}

	@Test
	public void startsOnLoginScreenAndRefusesEmptyIdCard() {
		// No server is started: the empty id card is refused before any request is made.
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertNotNull(activity.findViewById(R.id.login_name_et));
		assertNotNull(activity.findViewById(R.id.login_psd_et));

		((EditText) activity.findViewById(R.id.login_psd_et)).setText("123456");
		activity.findViewById(R.id.login_signin_btn).performClick();
		assertEquals("身份证号不能为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void goodLoginOpensMainScreenAndKeepsTheSession() throws Exception {
		server = StubServerRule.pointAppAtStub(StubServerRule.SEED);
		// StubServerRule.login drives the login screen and returns it once the attempt has
		// finished.
		LoginActivity login = StubServerRule.login(DOCTOR_ID, DOCTOR_PASSWORD);

		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		DoctorVipApplication app = DoctorVipApplication.getInstance();
		assertEquals(DOCTOR_ID, app.getUserName());
		assertEquals("王建国", app.getDoctor().getName());
		// The token saved by OAuthTokenDao is the same one the application holds in memory.
		assertEquals(app.getToken().getAccess_token(),
				OAuthTokenDao.getIntance().getAuthToken().getAccess_token());
		// The login also stores the doctor's chat group, looked up by GROUP_ID.
		assertNotNull(HeartChatGroupDao.getIntance().getHCGbyGroupId(GROUP_ID));
		// The chat SDK is signed in under the doctor's chat user.
		assertEquals("doctor_wjg", EMChatManager.getInstance().getCurrentUser());
	}

	@Test
	public void wrongPasswordIsRefusedWithItsMessage() throws Exception {
		server = StubServerRule.pointAppAtStub(StubServerRule.SEED);
		LoginActivity login = StubServerRule.login(DOCTOR_ID, "654321");

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("用户名或者密码错误", shadowOf(dialog).getMessage().toString());
		// No activity is started after a refusal, so the doctor stays on the login screen.
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void lostNetworkAtTheHeartDoctorCheckFailsTheLogin() throws Exception {
		server = StubServerRule.pointAppAtStub(StubServerRule.SEED);
		// the server goes away as the app asks whether the doctor is a heart doctor (Retrofit logs
		// each call before it sends it)
		ShadowLog.stream = new PrintStream(new ByteArrayOutputStream()) {
			@Override
			public void println(String line) {
				if (line.contains("/heartDoctor/get")) {
					server.stop();
				}
			}
		};
		try {
			LoginActivity login = StubServerRule.login(DOCTOR_ID, DOCTOR_PASSWORD);
			assertEquals(null, shadowOf(login).getNextStartedActivity());
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("网络环境不好，连接超时", shadowOf(dialog).getMessage().toString());
		} finally {
			// Reset in finally so no later test keeps a stream that stops servers.
			ShadowLog.stream = null;
		}
	}

	@Test
	public void rememberedPasswordIsFilledInOnTheNextStart() throws Exception {
		server = StubServerRule.pointAppAtStub(StubServerRule.SEED);
		LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((CheckBox) first.findViewById(R.id.login_remember_psd_cb)).setChecked(true);
		StubServerRule.login(DOCTOR_ID, DOCTOR_PASSWORD);

		// A new login screen, started after a login with the remember box ticked, fills in the
		// stored id and password.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(DOCTOR_ID, ((TextView) again.findViewById(R.id.login_name_et)).getText().toString());
		assertEquals(DOCTOR_PASSWORD, ((TextView) again.findViewById(R.id.login_psd_et)).getText().toString());
	}

	@Test
	public void newerVersionShowsTheDialogAndDownloadsIt() throws Exception {
		JsonObject seed = JsonParser.parseReader(new FileReader(StubServerRule.SEED)).getAsJsonObject();
		// Raises the versionCode of the first appVersions entry to 2, so the version check made
		// when the login screen starts shows the update dialog.
		seed.getAsJsonArray("appVersions").get(0).getAsJsonObject().addProperty("versionCode", 2);
		server = StubServerRule.pointAppAtStub(MainScreensTest.write(seed));

		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		StubServerRule.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("版本更新提示", shadowOf(dialog).getTitle().toString());
		// The positive button starts the download; the loop waits with peek so that the intent is
		// still there to be read.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StubServerRule.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(login).peekNextStartedActivity() != null;
			}
		});
		Intent install = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The install intent points at the downloaded file, which must not be empty.
		assertTrue(new File(install.getData().getPath()).length() > 0);
	}
}
