/*
 * Runs the patient health-data screens end to end against a StubServer that is started from a seed
 * JSON file. Each test points the app at a seed, logs in as the doctor, builds HealthDatActivity
 * with the group id and clicks one entry. It then waits for the LoadingDialog to close before
 * checking rows, toasts, alert messages or what a chart drew on a recording canvas. Variant seeds
 * are made by parsing the seed, editing the JSON and writing it to a temp file with
 * MainScreensTest.write. The server is kept in a field for the @After method, and the
 * HealthDatActivity opened last is kept in healthData so later steps can click its other entries.
 */
package com.selbetor.doctorvip.activity;

import static com.selbetor.doctorvip.StubServerRule.DOCTOR_ID;
import static com.selbetor.doctorvip.StubServerRule.DOCTOR_PASSWORD;
import static com.selbetor.doctorvip.StubServerRule.GROUP_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selbetor.doctorvip.DoctorVipApplication;
import com.selbetor.doctorvip.R;
import com.selbetor.doctorvip.StubServerRule;
import com.selbetor.doctorvip.util.HealthECGIMGUtil;
import com.selbetor.doctorvip.util.NetWorkService;
import com.selbetor.doctorvip.widget.SwipyRefreshLayout;
import com.selbetor.shared.datamodel.ECGData;
import com.selbetor.ui.common.wheel.LoadingDialog;
import com.selbetor.ws.client.ecgdata.SelbeTorECGData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * A patient's health data, opened from the chat of the seed's group: the ECG list and plot, blood
 * pressure and sugar charts, the medical history and its files. Charts are checked through what
 * they draw on a (legacy, recording) canvas, so the tests run the same on every machine.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class HealthDataTest {

	private StubServer server;

	@After
	public void stopServer() throws Exception {
		StubServerRule.stop(server);
	}

	// ------------------------------------------------------------ the way in

	@Test
	public void entriesOpenTheFourScreensForTheSameGroup() {
		// No server or login is needed here: each click only starts an intent, and the intent is
		// checked without running the screen it names.
		HealthDatActivity health = Robolectric.buildActivity(HealthDatActivity.class,
				new Intent().putExtra("groupId", GROUP_ID)).setup().get();
		// The entries and screens arrays pair up by index, so the click on entries[i] must start
		// screens[i].
		int[] entries = { R.id.health_ecg, R.id.health_press, R.id.health_sugar, R.id.health_mh };
		Class<?>[] screens = { SearchECGDataActivity.class, BloodPressActivity.class, BloodSugarActivity.class,
				PatientMHActivity.class };
		for (int i = 0; i < entries.length; i++) {
			health.findViewById(entries[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass of the loop sees
			// only the intent its own click started.
			Intent next = shadowOf(health).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			assertEquals(GROUP_ID, next.getStringExtra("groupId"));
		}
	}

	// ------------------------------------------------------------ ECG

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start runs: the plot is really decoded from its file
	public void ecgListPagesThroughTwelveRecordsAndARowOpensItsPlot() throws Exception {
		// The full seed holds twelve ECG records and the first page shows ten of them, newest
		// first.
		SearchECGDataActivity ecg = open(StubServerRule.SEED, R.id.health_ecg, SearchECGDataActivity.class);
		final ListView list = (ListView) ecg.findViewById(R.id.search_ecg_list);
		// Waits for exactly ten rows with no loading dialog showing, so a list that is still
		// filling does not pass.
		waitFor(list, 10);
		assertEquals(View.VISIBLE, ecg.findViewById(R.id.search_ecg_srl).getVisibility());
		assertEquals(View.GONE, ecg.findViewById(R.id.list_no_data).getVisibility());
		// newest first: today 08:00, 72/min, both diagnoses
		View first = row(list, 0);
		assertEquals("72", text(first, R.id.textView_heartbeat_number));
		assertEquals("正常心电图", text(first, R.id.textview_diag_auto_classtr));
		assertEquals("窦性心律", text(first, R.id.textView_diag_auto));
		assertEquals("窦性心律，大致正常心电图", text(first, R.id.textView_diag_manual));
		assertEquals(View.VISIBLE, first.findViewById(R.id.textView_diag_l2).getVisibility());
		// no manual diagnosis yet: its line is hidden
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.textView_diag_l2).getVisibility());

		// The first pull loads the last two records (10 + 2 = 12); the second finds nothing more,
		// so it only toasts and the count stays at 12.
		pullUp(ecg);
		waitFor(list, 12);
		pullUp(ecg);
		assertEquals("没有更多心电数据了", ShadowToast.getTextOfLatestToast());
		assertEquals(12, list.getAdapter().getCount());

		// the second row (two days ago, 13:17) opens as a 12-lead picture
		row(list, 1).findViewById(R.id.ecg_read_btn).performClick();
		// Returns the ShowECGPlotActivity that the read button started from the list screen.
		ShowECGPlotActivity plot = StubServerRule.next(ecg, ShowECGPlotActivity.class);
		waitForLoading();
		// The bitmap comes from the image view once loading has ended and is compared by the
		// rule's own plot check.
		StubServerRule.assertEcgPlot(((BitmapDrawable) ((ImageView) plot.findViewById(R.id.image)).getDrawable()).getBitmap());
	}

	@Test
	public void ecgRowShowsAFastHeartAndADiagnosisOfSeveralResults() throws Exception {
		// The one-record seed gives a single row at 104/min with two automatic results.
		SearchECGDataActivity ecg = open(MainScreensTest.write(oneEcgRecord()), R.id.health_ecg, SearchECGDataActivity.class);
		ListView list = (ListView) ecg.findViewById(R.id.search_ecg_list);
		waitFor(list, 1);
		View row = row(list, 0);
		assertEquals("104", text(row, R.id.textView_heartbeat_number));
		// At 104/min the rate badge is painted #E53935; the colour is read from the badge's
		// GradientDrawable background.
		assertEquals(Color.parseColor("#E53935"), ((GradientDrawable) row.findViewById(R.id.ecg_data_rateimg)
				.getBackground()).getColor().getDefaultColor());
		assertEquals("异常心电图", text(row, R.id.textview_diag_auto_classtr));
		// The result array of the automatic diagnosis JSON is shown joined with a full-width
		// semicolon, in array order.
		assertEquals("窦性心动过速；ST段压低", text(row, R.id.textView_diag_auto));
		// a single page: no further load
		pullUp(ecg);
		assertEquals("没有更多心电数据了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noEcgShowsTheNotice() throws Exception {
		JsonObject seed = seedJson();
		// Without the "ecg" array the patient has no records at all.
		seed.remove("ecg");
		SearchECGDataActivity ecg = open(MainScreensTest.write(seed), R.id.health_ecg, SearchECGDataActivity.class);
		// No list ever fills here, so the test waits only for the loading dialog to close before
		// reading the toast.
		waitForLoading();
		assertEquals("暂无心电数据", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, ecg.findViewById(R.id.list_no_data).getVisibility());
		assertEquals(View.GONE, ecg.findViewById(R.id.search_ecg_srl).getVisibility());
	}

	@Test
	public void eachLeadIsDrawnInItsOwnRowFromTheGzippedSamples() throws Exception {
		// No screen is opened: the record is fetched and drawn directly, so only the drawing code
		// is exercised.
		server = StubServerRule.pointAppAtStub(MainScreensTest.write(oneEcgRecord()));
		StubServerRule.login(DOCTOR_ID, DOCTOR_PASSWORD);
		// The authorization value is NetWorkService.bear followed by the access token from the
		// login; 1L is the id of the only record.
		ECGData data = NetWorkService.createApi(SelbeTorECGData.class).getECGData(
				NetWorkService.bear + DoctorVipApplication.getInstance().getToken().getAccess_token(), 1L);
		HealthECGIMGUtil util = new HealthECGIMGUtil();
		util.creatECGDataImage(DoctorVipApplication.getInstance(), data);
		// The drawing canvas is private, so it is read by reflection; under the class-level LEGACY
		// mode ShadowCanvas records each line drawn on it.
		Field field = HealthECGIMGUtil.class.getDeclaredField("mCanvas");
		field.setAccessible(true);
		ShadowCanvas canvas = shadowOf((Canvas) field.get(util));

		// constant leads: I 320, II 640, so III 320, aVR -480, aVL 0, aVF 480 (computed by the
		// server), V1..V6 -64, -128, ... -384; 32 units a pixel, rows 132 px apart from y 82,
		// I..aVF on the left, V1..V6 on the right
		int[] value = { 320, 640, 320, -480, 0, 480, -64, -128, -192, -256, -320, -384 };
		int[] drawn = new int[12];
		for (int i = 0; i < canvas.getLinePaintHistoryCount(); i++) {
			ShadowCanvas.LinePaintHistoryEvent line = canvas.getDrawnLine(i);
			// Only green lines are traces; grid and other lines are skipped.
			if (line.paint.getColor() != Color.GREEN) {
				continue;
			}
			int lead = -1;
			for (int l = 0; l < 12; l++) {
				int y = 132 * (l % 6 + 1) - 50 - value[l] / 32;
				boolean right = l >= 6;
				// Constant samples make every segment flat, so a trace line must start and stop on
				// its lead's y, on the left half for I..aVF and past x 640 for V1..V6.
				if (line.startY == y && line.stopY == y && (line.startX > 640) == right) {
					lead = l;
				}
			}
			// Any green line that fits no lead fails the test, so a misplaced row is caught and
			// not just missed from the count.
			assertTrue("a trace off its lead's row at y " + line.startY, lead >= 0);
			drawn[lead]++;
		}
		// 10 s at 500 Hz resampled to 125 Hz, of which 610 points (609 lines) fit a row
		for (int l = 0; l < 12; l++) {
			assertEquals("lines of lead " + l, 609, drawn[l]);
		}
	}

	// ------------------------------------------------------------ blood pressure and sugar

	@Test
	public void pressureChartsShowTodayAndSwitchToTheWeek() throws Exception {
		// The full seed has two pressure readings today and more over the week.
		BloodPressActivity press = open(StubServerRule.SEED, R.id.health_press, BloodPressActivity.class);
		waitForLoading();
		// The page in the WebView is loaded from the app's assets, beside the chart that is drawn
		// natively.
		assertEquals("file:///android_asset/blood_press.html",
				shadowOf((WebView) press.findViewById(R.id.blood_sp_webview)).getLastLoadedUrl());
		// The chart view is the container's first child; draw lays it out at 480x260 before
		// recording it.
		ViewGroup chart = (ViewGroup) press.findViewById(R.id.blood_sp_chart);
		// two readings today, each a point of high, low and heart rate
		assertEquals(6, draw(chart.getChildAt(0)).getCirclePaintHistoryCount());

		// Switching to the week replaces the chart, so the container still holds one child.
		press.findViewById(R.id.blood_sp_week).performClick();
		waitForLoading();
		assertEquals(1, chart.getChildCount());
		// Three circles per reading, so 42 circles are fourteen readings over the week.
		assertEquals(42, draw(chart.getChildAt(0)).getCirclePaintHistoryCount());
	}

	@Test
	public void noPressureTodayShowsTheNotice() throws Exception {
		JsonObject seed = seedJson();
		JsonArray older = new JsonArray();
		for (JsonElement e : seed.getAsJsonArray("bloodPressures")) {
			// Keeps only readings with daysAgo above zero, which leaves today without any reading.
			if (e.getAsJsonObject().get("daysAgo").getAsInt() > 0) {
				older.add(e);
			}
		}
		seed.add("bloodPressures", older);
		BloodPressActivity press = open(MainScreensTest.write(seed), R.id.health_press, BloodPressActivity.class);
		waitForLoading();
		// When today has no readings, an alert shows this notice and no chart is added to the
		// container.
		assertEquals("暂无已记录的血压数据", message(ShadowAlertDialog.getLatestAlertDialog()));
		assertEquals(0, ((ViewGroup) press.findViewById(R.id.blood_sp_chart)).getChildCount());
	}

	@Test
	public void sugarScatterShowsTodayAndTheWeekOfTheChosenMealTime() throws Exception {
		// The full seed has three sugar readings today.
		BloodSugarActivity sugar = open(StubServerRule.SEED, R.id.health_sugar, BloodSugarActivity.class);
		waitForLoading();
		assertEquals("file:///android_asset/blood_sugar.html",
				shadowOf((WebView) sugar.findViewById(R.id.blood_sugar_webview)).getLastLoadedUrl());
		View scatter = sugar.findViewById(R.id.blood_sugar_scat);
		assertEquals(View.VISIBLE, scatter.getVisibility());
		// drawnValues lists the red labels in drawing order, one per point, so this is today's
		// three readings left to right.
		assertEquals("[5.6, 7.4, 6.2]", drawnValues(draw(scatter)).toString());

		sugar.findViewById(R.id.blood_sugar_week).performClick();
		waitForLoading();
		// The meal-time row becomes visible in the week view; the scatter then shows seven values,
		// one per day.
		assertEquals(View.VISIBLE, sugar.findViewById(R.id.blood_sugar_typel1).getVisibility());
		assertEquals("[6, 5.7, 6.1, 5.8, 6.2, 5.9, 5.6]", drawnValues(draw(scatter)).toString());

		// the meal-time popup lists the eleven times; 睡前 shows the week before sleep
		TextView type = (TextView) sugar.findViewById(R.id.blood_sugar_type);
		type.performClick();
		// The popup is not part of the activity's views, so it is taken from the application's
		// shadow as the latest one shown.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView times = (ListView) popup.getContentView().findViewById(R.id.filter_spinner_list);
		assertEquals(11, times.getAdapter().getCount());
		assertEquals("睡前", text(times.getAdapter().getView(9, null, times), R.id.blood_model_name));
		// Position 9 and id 9 select the tenth of the eleven meal times.
		times.performItemClick(times.getAdapter().getView(9, null, times), 9, 9);
		waitForLoading();
		// Picking a time closes the popup, shows the time as the label and reloads the week for
		// it.
		assertFalse(popup.isShowing());
		assertEquals("睡前", type.getText().toString());
		assertEquals("[6.4, 6.2, 6.5, 6.3, 6.6, 6.4, 6.2]", drawnValues(draw(scatter)).toString());
	}

	@Test
	public void sugarEcgAndPressureCloseTheirLoadingWhenTheServerIsGone() throws Exception {
		// open also stores the HealthDatActivity in healthData, which the later steps of this test
		// click again.
		BloodSugarActivity sugar = open(StubServerRule.SEED, R.id.health_sugar, BloodSugarActivity.class);
		waitForLoading();
		// Stopping the server makes every later request fail; the field is nulled so the @After
		// method does not stop it again.
		server.stop();
		server = null;
		sugar.findViewById(R.id.blood_sugar_week).performClick();
		waitForLoading();
		// A failed week request shows the same notice as an empty week, and the scatter is made
		// INVISIBLE rather than GONE.
		assertEquals("选定时间段内，暂无已记录的血糖数据", message(ShadowAlertDialog.getLatestAlertDialog()));
		assertEquals(View.INVISIBLE, sugar.findViewById(R.id.blood_sugar_scat).getVisibility());

		// The ECG list with no server behaves like an empty one: the same toast, and the no-data
		// view in place of the list.
		healthData.findViewById(R.id.health_ecg).performClick();
		SearchECGDataActivity ecg = StubServerRule.next(healthData, SearchECGDataActivity.class);
		waitForLoading();
		assertEquals("暂无心电数据", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, ecg.findViewById(R.id.list_no_data).getVisibility());

		healthData.findViewById(R.id.health_press).performClick();
		StubServerRule.next(healthData, BloodPressActivity.class);
		waitForLoading();
		assertEquals("暂无已记录的血压数据", message(ShadowAlertDialog.getLatestAlertDialog()));
	}

	// ------------------------------------------------------------ medical history and its files

	@Test
	public void historyNoneYetThenEditedSavedAndShownAgain() throws Exception {
		JsonObject seed = seedJson();
		// Without "healthHistories" the patient has no history yet, and the screen says so in an
		// alert.
		seed.remove("healthHistories");
		PatientMHActivity mh = open(MainScreensTest.write(seed), R.id.health_mh, PatientMHActivity.class);
		waitForLoading();
		assertEquals("病人还未添加病史", message(ShadowAlertDialog.getLatestAlertDialog()));

		// Six boxes spread over the sections of the form; each is ticked, then read back after the
		// save.
		int[] ticked = { R.id.medihis_bs_gaoxy, R.id.medihis_bs_xiantianxingxzb, R.id.medihis_bs_qitamanxingjb,
				R.id.medihis_shh_anzhuangqbq, R.id.medihis_ycs_qita, R.id.medihis_ycs_tangnb };
		for (int id : ticked) {
			((CheckBox) mh.findViewById(id)).setChecked(true);
		}
		((EditText) mh.findViewById(R.id.medihis_bs_jutiname)).setText("慢性胃炎");
		((EditText) mh.findViewById(R.id.medihis_ycs_jutiname)).setText("哮喘");
		((EditText) mh.findViewById(R.id.medihis_check_highpress)).setText("148");
		((EditText) mh.findViewById(R.id.medihis_check_lowpress)).setText("92");
		((EditText) mh.findViewById(R.id.medihis_check_sugaresult)).setText("6.3");
		// The title's save button sends the whole form; the toast confirms that the server
		// accepted it.
		mh.findViewById(R.id.title_save).performClick();
		waitForLoading();
		assertEquals("保存完成", ShadowToast.getTextOfLatestToast());

		// health() clicks the history entry of the same HealthDatActivity again, so the new screen
		// loads what was just saved.
		PatientMHActivity again = StubServerRule.next(health(), PatientMHActivity.class);
		waitForLoading();
		for (int id : ticked) {
			assertTrue(((CheckBox) again.findViewById(id)).isChecked());
		}
		// names that hold another's name (chd/ch, ocd/cd, other/the) tick only their own box
		int[] unticked = { R.id.medihis_bs_guanxb, R.id.medihis_bs_naoxgb, R.id.medihis_ycs_exingzl,
				R.id.medihis_bs_tangnb, R.id.medihis_ycs_gaoxy };
		// Boxes left unticked must stay unticked after the round trip.
		for (int id : unticked) {
			assertFalse(((CheckBox) again.findViewById(id)).isChecked());
		}
		// The text helper takes a view, so the decor view of the second screen is passed.
		assertEquals("慢性胃炎", text(again.getWindow().getDecorView(), R.id.medihis_bs_jutiname));
		assertEquals("哮喘", text(again.getWindow().getDecorView(), R.id.medihis_ycs_jutiname));
		assertEquals("148", text(again.getWindow().getDecorView(), R.id.medihis_check_highpress));
		assertEquals("92", text(again.getWindow().getDecorView(), R.id.medihis_check_lowpress));
		assertEquals("6.3", text(again.getWindow().getDecorView(), R.id.medihis_check_sugaresult));
	}

	@Test
	public void historyFileOpensAsAnImageAndNextTimeFromTheCache() throws Exception {
		PatientMHActivity mh = open(StubServerRule.SEED, R.id.health_mh, PatientMHActivity.class);
		waitForLoading();
		// The results button opens the list of the patient's uploaded history files.
		mh.findViewById(R.id.medihis_check_resultsee).performClick();
		PMHFListActivity files = StubServerRule.next(mh, PMHFListActivity.class);
		ListView list = (ListView) files.findViewById(R.id.medica_listv);
		waitFor(list, 1);
		View row = row(list, 0);
		assertEquals("血常规报告.png", text(row, R.id.patient_upload_title));
		// Only the prefix is checked, because the upload time itself is not fixed.
		assertTrue(text(row, R.id.patient_upload_time).startsWith("上传时间:"));

		// A row click opens the file in PMHFImageActivity.
		list.performItemClick(row, 0, 0);
		final PMHFImageActivity image = StubServerRule.next(files, PMHFImageActivity.class);
		// The local progress bar goes GONE once the image has been loaded, which is the signal
		// that the download has finished.
		StubServerRule.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return image.findViewById(R.id.pb_load_local).getVisibility() == View.GONE;
			}
		});
		Bitmap shown = ((BitmapDrawable) ((ImageView) image.findViewById(R.id.image)).getDrawable()).getBitmap();
		// A bitmap created from bytes shows that the image was decoded from the downloaded file.
		assertNotNull(shadowOf(shown).getCreatedFromBytes());

		// the server is gone: the file opens from the cache
		server.stop();
		server = null;
		// The same row is opened again with no server running; the image has to come from what the
		// first open cached.
		list.performItemClick(row, 0, 0);
		PMHFImageActivity cached = StubServerRule.next(files, PMHFImageActivity.class);
		Bitmap again = ((BitmapDrawable) ((ImageView) cached.findViewById(R.id.image)).getDrawable()).getBitmap();
		// No wait is needed here: the cached image is already shown, at the same width as before.
		assertEquals(shown.getWidth(), again.getWidth());
		assertEquals(View.GONE, cached.findViewById(R.id.pb_load_local).getVisibility());
	}

	// ------------------------------------------------------------ helpers

	private HealthDatActivity healthData;

	/** Logs in, opens the patient's health data from the chat and one of its entries. */
	private <T extends Activity> T open(String seed, int entry, Class<T> type) throws Exception {
		// Starts a new StubServer on the given seed and keeps it in the field for the @After
		// method.
		server = StubServerRule.pointAppAtStub(seed);
		StubServerRule.login(DOCTOR_ID, DOCTOR_PASSWORD);
		// what the chat's health data button starts
		healthData = Robolectric.buildActivity(HealthDatActivity.class,
				new Intent().putExtra("groupId", GROUP_ID)).setup().get();
		healthData.findViewById(entry).performClick();
		// Returns the activity of the requested type that the entry click started.
		return StubServerRule.next(healthData, type);
	}

	/** The health data screen with the history entry clicked again. */
	private HealthDatActivity health() {
		healthData.findViewById(R.id.health_mh).performClick();
		return healthData;
	}

	private static JsonObject seedJson() throws Exception {
		// Parsed afresh on each call, so one test's edits never reach another test.
		return JsonParser.parseReader(new FileReader(StubServerRule.SEED)).getAsJsonObject();
	}

	/** The seed with a single ECG record (id 1): 104/min, constant leads, 10 s. */
	private static JsonObject oneEcgRecord() throws Exception {
		JsonObject seed = seedJson();
		JsonObject record = new JsonObject();
		record.addProperty("id", 1);
		record.addProperty("idCardNo", "110105195806212420");
		record.addProperty("daysAgo", 1);
		record.addProperty("heartRate", 104);
		// The automatic diagnosis is itself a JSON string: its class shows as the row's class text
		// and its results are joined in order.
		record.addProperty("autoDiagnosisResult", "{\"class\": \"异常心电图\", \"result\": [\"窦性心动过速\", \"ST段压低\"]}");
		// Each lead's single value is repeated 5000 times, which gives the 10 s at 500 Hz that the
		// drawing test assumes.
		record.addProperty("repeat", 5000);
		JsonObject leads = new JsonObject();
		// Only I, II and V1..V6 are sent; the other four limb leads are left to the server.
		String[] names = { "I", "II", "V1", "V2", "V3", "V4", "V5", "V6" };
		int[] values = { 320, 640, -64, -128, -192, -256, -320, -384 };
		for (int i = 0; i < names.length; i++) {
			JsonArray one = new JsonArray();
			one.add(values[i]);
			leads.add(names[i], one);
		}
		record.add("leads", leads);
		JsonArray ecg = new JsonArray();
		ecg.add(record);
		seed.add("ecg", ecg);
		return seed;
	}

	private static boolean loading() {
		// True while any shown dialog is a LoadingDialog that is still showing.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof LoadingDialog && d.isShowing()) {
				return true;
			}
		}
		return false;
	}

	private static void waitForLoading() throws Exception {
		// Waits through StubServerRule.waitFor until no loading dialog is showing.
		StubServerRule.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !loading();
			}
		});
	}

	private static void waitFor(final ListView list, final int rows) throws Exception {
		StubServerRule.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Needs an adapter, exactly the expected row count and no loading dialog, so a
				// list that is still paging does not pass early.
				return list.getAdapter() != null && list.getAdapter().getCount() == rows && !loading();
			}
		});
	}

	private static View row(ListView list, int position) {
		// A null convertView makes the adapter build a fresh row each time, so rows can be read
		// without laying out the list.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	/** Lays the screen out as a 480x800 phone shows it and pulls the list up past its end. */
	private static void pullUp(Activity activity) {
		View root = activity.getWindow().getDecorView();
		ListView list = (ListView) activity.findViewById(R.id.search_ecg_list);
		// Two passes of measure, layout and a large scroll bring the list to its last row before
		// the swipe starts.
		for (int i = 0; i < 2; i++) {
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			list.scrollListBy(100000);
		}
		SwipyRefreshLayout swipy = (SwipyRefreshLayout) activity.findViewById(R.id.search_ecg_srl);
		long t = SystemClock.uptimeMillis();
		// The touch y values run from 600 up to 300, so the finger drags the layout upward from
		// the bottom.
		float[] ys = { 600, 560, 400, 300 };
		for (int i = 0; i < ys.length; i++) {
			// The first event is DOWN, the last is UP and those between are MOVE.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP
					: MotionEvent.ACTION_MOVE;
			// All events share down time t and come 20 ms apart at x 200.
			MotionEvent ev = MotionEvent.obtain(t, t + i * 20, action, 200, ys[i], 0);
			swipy.dispatchTouchEvent(ev);
			// Each MotionEvent obtained from the pool is returned to it once it has been
			// dispatched.
			ev.recycle();
		}
	}

	/** Draws a chart at 480x260 on a recording canvas. */
	private static ShadowCanvas draw(View chart) {
		chart.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(260, View.MeasureSpec.EXACTLY));
		chart.layout(0, 0, 480, 260);
		// A new bitmap and canvas on each call, so one chart's recorded history never mixes with
		// another's.
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 260, Bitmap.Config.ARGB_8888));
		chart.draw(canvas);
		return shadowOf(canvas);
	}

	/** The values written beside the points of a scatter chart, left to right. */
	private static List<String> drawnValues(ShadowCanvas canvas) {
		List<String> values = new ArrayList<String>();
		for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
			ShadowCanvas.TextHistoryEvent text = canvas.getDrawnTextEvent(i);
			// Only text painted #E35A5A counts as a point value; axis and other labels are
			// skipped.
			if (text.paint.getColor() == Color.parseColor("#E35A5A")) {
				values.add(text.text);
			}
		}
		// One circle per label, so a point drawn without its value, or a stray label, fails here.
		assertEquals(values.size(), canvas.getCirclePaintHistoryCount());
		return values;
	}
}
