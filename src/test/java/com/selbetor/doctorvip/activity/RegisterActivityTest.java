/*
 * Robolectric tests that drive doctor registration against a stub server: from the login screen
 * through the SMS code, the address picker popup, the hospital picker with its site photo and the
 * agreement, then setting a password on the recovery screen and logging in. Each test points the
 * app at a stub seeded from StubServerRule.SEED or from a JSON seed of its own, and waits through
 * waitFor for conditions instead of assuming replies are immediate. The helpers fill and read text
 * views by id and take SMS codes from the stub's outbox. They also hand results between activities
 * through their shadows, play the album, camera and crop intents with real PNG files, and send
 * touch events. The static counting list is the one piece of shared state: requestCode adds each
 * screen that started a countdown, and the @After method destroys them all before stopping the
 * server.
 */
package com.selbetor.doctorvip.activity;

import static com.selbetor.doctorvip.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selbetor.doctorvip.DoctorVipApplication;
import com.baidu.location.LocationClient;
import com.selbetor.doctorvip.R;
import com.selbetor.doctorvip.StubServerRule;
import com.selbetor.doctorvip.util.NetWorkService;
import com.selbetor.shared.datamodel.Addr;
import com.selbetor.shared.datamodel.Hospital;
import com.selbetor.ws.client.token.SelbetorTokenFree;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * Registering from the login screen (SMS code, address picker, hospital picker with its photo,
 * agreement), then setting the password by SMS and logging in with it.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	static final String PHONE = "13912345678";
	static final String ID_CARD = "110101198805122018";

	private StubServer server;

	/** Screens that asked for a code: their countdown ticks until the screen is left. */
	static final List<Activity> counting = new ArrayList<Activity>();

	/**
	 * Countdowns are ended before the server stops, so that no tick from this test runs after the
	 * server behind it is gone.
	 */
	@After
	public void stopServer() throws Exception {
		leaveCounting();
		StubServerRule.stop(server);
	}

	/** Leaves the screens that asked for a code, so that no tick reaches the next test. */
	static void leaveCounting() {
		// Instrumentation calls onDestroy directly on each activity, whatever state its controller
		// left it in.
		for (Activity a : counting) {
			new Instrumentation().callActivityOnDestroy(a);
		}
		// The list is static and outlives the test instance, so it must be emptied here or the
		// next test would destroy these activities again.
		counting.clear();
	}

	@Test
	public void newDoctorRegistersWithAddressAndPhotoThenSetsPasswordBySmsAndLogsIn() throws Exception {
		server = StubServerRule.pointAppAtStub(StubServerRule.SEED);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_signup_btn).performClick();
		RegisterActivity reg = StubServerRule.next(login, RegisterActivity.class);

		// After the code is sent, the button is disabled and counts down, showing text such as
		// "59s重新获取", which the pattern \d+s重新获取 accepts.
		String code = requestCode(server, reg, R.id.siginup_phonenum, R.id.siginup_get_verify_code, PHONE);
		TextView getCode = (TextView) reg.findViewById(R.id.siginup_get_verify_code);
		assertFalse(getCode.isEnabled());
		assertTrue(getCode.getText().toString().matches("\\d+s重新获取"));
		text(reg, R.id.siginup_verify_code, code);
		text(reg, R.id.siginup_username, "李医生");
		text(reg, R.id.siginup_idcardno, ID_CARD);
		text(reg, R.id.siginup_wechat, "li_doc");
		// Levels 1 to 4 are province, city, district and street; each pick waits until the list
		// shows that level's row, as loading follows the previous pick.
		PopupWindow popup = openPicker(reg);
		pick(popup, 1, "广东省");
		pick(popup, 2, "广州市");
		pick(popup, 3, "天河区");
		pick(popup, 4, "五山街道");
		popup.getContentView().findViewById(R.id.wheel_ok).performClick();
		// The field joins the four picked names with no separator.
		assertEquals("广东省广州市天河区五山街道", text(reg, R.id.siginup_city));
		text(reg, R.id.siginup_address_detail, "五山路1号");

		// the hospital: the first of the located province's list (北京市 without a fix), with a photo
		reg.findViewById(R.id.siginup_hospital).performClick();
		final HospitalActivity hosp = StubServerRule.next(reg, HospitalActivity.class);
		final ListView hospitals = (ListView) hosp.findViewById(R.id.hospital_lv);
		// Waiting for exactly 3 rows rather than any row makes sure the whole first list has
		// arrived before row 0 is clicked.
		waitFor(() -> hospitals.getAdapter().getCount() == 3);
		hospitals.performItemClick(null, 0, 0);
		assertEquals("北京协和医院", text(hosp, R.id.hospital_name));
		assertEquals("BJ0001", text(hosp, R.id.hospital_no));
		assertFalse(hosp.findViewById(R.id.hospital_no).isEnabled());
		photo(hosp, 0);
		hosp.findViewById(R.id.hospital_save).performClick();
		// The extra key must stay "hosiptal", as HospitalActivity puts it under that name.
		assertEquals(1, ((Hospital) shadowOf(hosp).getResultIntent().getSerializableExtra("hosiptal")).getId().longValue());
		returnResult(hosp, reg);
		assertEquals("北京协和医院", text(reg, R.id.siginup_hospital));
		assertEquals("BJ0001", text(reg, R.id.siginup_hospital_no));
		// then a clinic typed in instead: it is the one that registers
		reg.findViewById(R.id.siginup_hospital).performClick();
		final HospitalActivity typed = StubServerRule.next(reg, HospitalActivity.class);
		waitFor(() -> ((ListView) typed.findViewById(R.id.hospital_lv)).getAdapter().getCount() == 3);
		((SearchView) typed.findViewById(R.id.hospital_search)).setQuery("仁和诊所", true);
		// The detail form appears once the search finds no match and the screen switches to the
		// typed-in form.
		waitFor(() -> typed.findViewById(R.id.hospital_detailayout).getVisibility() == View.VISIBLE);
		text(typed, R.id.hospital_no, "RH01");
		photo(typed, 0);
		typed.findViewById(R.id.hospital_save).performClick();
		returnResult(typed, reg);
		assertEquals("仁和诊所", text(reg, R.id.siginup_hospital));
		assertEquals("RH01", text(reg, R.id.siginup_hospital_no));

		reg.findViewById(R.id.siginup_agree_info).performClick();
		AboutActivity agree = StubServerRule.next(reg, AboutActivity.class);
		assertEquals("服务协议", text(agree, R.id.title_name));
		assertEquals("file:///android_asset/signup_agreement.html",
				shadowOf(agree.webView).getLastLoadedUrl());
		((CheckBox) reg.findViewById(R.id.siginup_agree_cb)).setChecked(true);
		reg.findViewById(R.id.siginup_btn).performClick();
		waitFor(() -> reg.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		// The registered clinic is looked up on the stub by name through the token-free API,
		// showing the typed number was stored with it.
		List<Hospital> clinic = NetWorkService.createApi(SelbetorTokenFree.class).query("仁和诊所", null, null, 0, 20);
		assertEquals("RH01", clinic.get(0).getSerial());
		// RegisterActivity's RESULT_OK goes back to the login screen, which fills its name field
		// with the ID card number.
		returnResult(reg, login);
		assertEquals(ID_CARD, text(login, R.id.login_name_et));

		// no password yet: it is set through the recovery screen
		login.findViewById(R.id.login_miss_psd).performClick();
		FindBackPasswordActivity find = StubServerRule.next(login, FindBackPasswordActivity.class);
		// The new doctor has no password, so the recovery flow sets one using a second SMS code to
		// the same phone.
		recover(server, find, PHONE, ID_CARD, "abc123");
		waitFor(() -> find.isFinishing());
		assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());

		LoginActivity again = StubServerRule.login(ID_CARD, "abc123");
		// A login that succeeds starts MainActivity and leaves the logged-in doctor on the
		// application.
		assertEquals(new ComponentName(again, MainActivity.class), shadowOf(again).getNextStartedActivity().getComponent());
		assertEquals("李医生", DoctorVipApplication.getInstance().getDoctor().getName());
	}

	@Test
	public void formChecksAndSmsCodeAreEnforced() throws Exception {
		server = StubServerRule.pointAppAtStub(StubServerRule.SEED);
		final RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		View submit = reg.findViewById(R.id.siginup_btn);
		submit.performClick();
		// With the agreement unchecked, an empty form is rejected on the agreement first, before
		// any other field is looked at.
		assertEquals("请您阅读服务协议并同意", ShadowToast.getTextOfLatestToast());
		((CheckBox) reg.findViewById(R.id.siginup_agree_cb)).setChecked(true);
		text(reg, R.id.siginup_phonenum, PHONE);
		text(reg, R.id.siginup_verify_code, "123456");
		submit.performClick();
		// A code typed by hand is refused while no code was ever requested on this screen.
		assertEquals("您还未获取验证码", ShadowToast.getTextOfLatestToast());

		// a phone that is already a doctor's gets its message and the button back
		text(reg, R.id.siginup_phonenum, "13800138000");
		reg.findViewById(R.id.siginup_get_verify_code).performClick();
		waitFor(() -> dialogSays("该手机号已注册过，请更换手机号码注册"));
		assertTrue(reg.findViewById(R.id.siginup_get_verify_code).isEnabled());
		// The refusal came before any SMS was sent, so the outbox is still empty.
		assertTrue(server.outbox().isEmpty());

		String code = requestCode(server, reg, R.id.siginup_phonenum, R.id.siginup_get_verify_code, PHONE);
		text(reg, R.id.siginup_username, "李医生");
		// This number differs from ID_CARD only in its last digit, and the screen rejects it.
		text(reg, R.id.siginup_idcardno, "110101198805122019");
		submit.performClick();
		assertEquals("输入的身份证号有误!", ShadowToast.getTextOfLatestToast());
		text(reg, R.id.siginup_idcardno, ID_CARD);
		// The address text is typed straight in here, bypassing the picker.
		text(reg, R.id.siginup_city, "北京市北京市东城区");
		text(reg, R.id.siginup_address_detail, "东华门大街1号");
		submit.performClick();
		assertEquals("请选择医疗机构（诊所）", ShadowToast.getTextOfLatestToast());

		// a clinic typed in (as HospitalActivity hands it back, here without a photo), then a wrong code
		reg.findViewById(R.id.siginup_hospital).performClick();
		Intent clinic = new Intent().putExtra("type", 0).putExtra("name", "仁和诊所").putExtra("num", "RH01");
		// The click started HospitalActivity; its intent is answered directly, so that activity
		// never runs.
		shadowOf(reg).receiveResult(shadowOf(reg).getNextStartedActivity(), Activity.RESULT_OK, clinic);
		// A code sure to be wrong: 000001 when the real code is 000000, otherwise 000000.
		text(reg, R.id.siginup_verify_code, code.equals("000000") ? "000001" : "000000");
		submit.performClick();
		waitFor(() -> dialogSays("输入的验证码错误"));
		assertFalse(reg.isFinishing());
		// the right code registers, the photo being no part of it
		text(reg, R.id.siginup_verify_code, code);
		submit.performClick();
		waitFor(() -> reg.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
	}

	@Test
	public void addressPickerShowsTheNextLevelAfterAPick() throws Exception {
		server = StubServerRule.pointAppAtStub(StubServerRule.SEED);
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		PopupWindow popup = openPicker(reg);
		pick(popup, 1, "广东省");
		// After 广东省 the list shows that province's cities from the seed.
		waitFor(() -> names(popup).equals("广州市,深圳市"));
		assertEquals("广东省", text(popup.getContentView(), R.id.wheel_address1));
		pick(popup, 2, "深圳市");
		// 深圳市 has a single district in the seed.
		waitFor(() -> names(popup).equals("福田区"));
		popup.getContentView().findViewById(R.id.wheel_ok).performClick();
		// OK with only province and city picked is refused with a prompt for the district.
		assertEquals("请选择区县", ShadowToast.getTextOfLatestToast());

		// a tap on the province label shows the provinces again and clears the levels below
		popup.getContentView().findViewById(R.id.wheel_address1).performClick();
		// Back to the province level, listing the seeded provinces.
		assertEquals("北京市,广东省", names(popup));
		assertEquals("", text(popup.getContentView(), R.id.wheel_address2));
		assertTrue(popup.isShowing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start runs: the site photo's thumbnail is really decoded
	public void hospitalSearchWithNoMatchOpensTheTypedInForm() throws Exception {
		server = StubServerRule.pointAppAtStub(StubServerRule.SEED);
		final HospitalActivity hosp = Robolectric.buildActivity(HospitalActivity.class).setup().get();
		final ListView hospitals = (ListView) hosp.findViewById(R.id.hospital_lv);
		waitFor(() -> hospitals.getAdapter().getCount() == 3);
		// a listed hospital without a number: the number typed in goes with it
		hospitals.performItemClick(null, 2, 2);
		assertEquals("东城区东华门社区卫生服务中心", text(hosp, R.id.hospital_name));
		assertTrue(hosp.findViewById(R.id.hospital_no).isEnabled());
		text(hosp, R.id.hospital_no, "BJ0103");
		hosp.findViewById(R.id.hospital_save).performClick();
		// Saving is refused until a site photo has gone through the crop step.
		assertEquals("请您上传实景照片", ShadowToast.getTextOfLatestToast());
		photo(hosp, 1);
		hosp.findViewById(R.id.hospital_save).performClick();
		Intent result = shadowOf(hosp).getResultIntent();
		assertEquals(1, result.getIntExtra("type", -1));
		assertEquals("BJ0103", ((Hospital) result.getSerializableExtra("hosiptal")).getSerial());

		// a search with no match then opens the typed-in form, the earlier pick dropped
		((SearchView) hosp.findViewById(R.id.hospital_search)).setQuery("仁和诊所", true);
		// With no match, the query itself becomes the typed-in hospital's name.
		waitFor(() -> "仁和诊所".equals(text(hosp, R.id.hospital_name)));
		assertEquals("没有搜到 仁和诊所 相关医疗机构", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, hosp.findViewById(R.id.swipyfreshlayout).getVisibility());
		// The number from the earlier listed pick is cleared.
		assertEquals("", text(hosp, R.id.hospital_no));
		assertTrue(hosp.findViewById(R.id.hospital_no).isEnabled());
		text(hosp, R.id.hospital_no, "RH01");
		hosp.findViewById(R.id.hospital_save).performClick();
		result = shadowOf(hosp).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(hosp).getResultCode());
		assertEquals(0, result.getIntExtra("type", -1));
		assertEquals("仁和诊所", result.getStringExtra("name"));
		assertEquals("RH01", result.getStringExtra("num"));
		// img_path names the cropped photo file that photo() wrote, so it must have content.
		assertTrue(new File(result.getStringExtra("img_path")).length() > 0);
	}

	@Test
	public void hospitalsOfTheLocatedProvinceAreListed() throws Exception {
		server = StubServerRule.pointAppAtStub(StubServerRule.SEED);
		// The fix is in place only while the application's onCreate runs, and is cleared in
		// finally so other tests see no location.
		LocationClient.setFix("广东省", "广州市");
		try {
			// the application asks for its location once, as it is created
			DoctorVipApplication.getInstance().onCreate();
		} finally {
			LocationClient.setFix(null, null);
		}
		// The application is pointed at the stub again after onCreate has run a second time.
		DoctorVipApplication.getInstance().setServerHost(server.url());
		final HospitalActivity hosp = Robolectric.buildActivity(HospitalActivity.class).setup().get();
		final ListView hospitals = (ListView) hosp.findViewById(R.id.hospital_lv);
		waitFor(() -> hospitals.getAdapter().getCount() > 0);
		assertEquals(3, hospitals.getAdapter().getCount());
		assertEquals("广东省", ((Hospital) hospitals.getAdapter().getItem(0)).getProvince());
	}

	@Test
	public void hospitalListLoadsMorePagesWhenPulledUp() throws Exception {
		// A seed of 25 hospitals, all in 北京市, named 北京第1医院 up to 北京第25医院.
		JsonObject seed = new JsonObject();
		JsonArray list = new JsonArray();
		for (int i = 1; i <= 25; i++) {
			JsonObject h = new JsonObject();
			h.addProperty("name", "北京第" + i + "医院");
			h.addProperty("province", "北京市");
			h.addProperty("city", "北京市");
			list.add(h);
		}
		seed.add("hospitals", list);
		server = StubServerRule.pointAppAtStub(MainScreensTest.write(seed));

		final HospitalActivity hosp = Robolectric.buildActivity(HospitalActivity.class).setup().get();
		final ListView hospitals = (ListView) hosp.findViewById(R.id.hospital_lv);
		waitFor(() -> hospitals.getAdapter().getCount() > 0);
		// The first page holds 20 of the 25.
		assertEquals(20, hospitals.getAdapter().getCount());
		pullUp(hosp, hospitals);
		waitFor(() -> hospitals.getAdapter().getCount() > 20);
		// The pull adds the remaining 5, so row 20, the 21st, is 北京第21医院.
		assertEquals(25, hospitals.getAdapter().getCount());
		assertEquals("北京第21医院", ((Hospital) hospitals.getAdapter().getItem(20)).getName());
		pullUp(hosp, hospitals);
		// A third pull finds nothing left and says so instead of adding rows.
		assertEquals("没有更多医院了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutPageShowsItsAsset() throws Exception {
		// The "about" title extra picks both the heading and the asset loaded.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
				new Intent().putExtra("title", "about")).setup().get();
		assertEquals("关于心电专家", text(about, R.id.title_name));
		assertEquals("file:///android_asset/about_us.html", shadowOf(about.webView).getLastLoadedUrl());
		// open throws if an asset is missing, and read returns -1 on an empty one, so each check
		// needs a file with content.
		assertTrue(about.getAssets().open("about_us.html").read() >= 0);
		assertTrue(about.getAssets().open("signup_agreement.html").read() >= 0);
	}

	// ---------------------------------------------------------------- helpers

	/**
	 * Types the phone, taps "get code" and answers the code that the SMS outbox received, once the
	 * screen has the server's reply (its toast).
	 */
	static String requestCode(final StubServer server, Activity a, int phoneId, int buttonId, String phone)
			throws Exception {
		text(a, phoneId, phone);
		// Outbox size and toast count are taken before the click, so get(sent) is this request's
		// message and the toast proves the screen handled the reply.
		final int sent = server.outbox().size();
		final int toasts = ShadowToast.shownToastCount();
		a.findViewById(buttonId).performClick();
		// Recorded so that the @After method ends this screen's countdown.
		counting.add(a);
		waitFor(() -> server.outbox().size() > sent && ShadowToast.shownToastCount() > toasts);
		String[] sms = server.outbox().get(sent);
		// Each outbox entry is an array of phone then code.
		assertEquals(phone, sms[0]);
		return sms[1];
	}

	/** The recovery screen's steps: code, next, the ID card number and the new password twice. */
	static void recover(StubServer server, final FindBackPasswordActivity find, String phone, String idCardNo, String password)
			throws Exception {
		// The code is requested and typed in on the recovery screen's own fields.
		text(find, R.id.pwd_code, requestCode(server, find, R.id.pwd_phone, R.id.pwd_get_code, phone));
		find.findViewById(R.id.pwd_next_btn).performClick();
		// The third step, with the ID card and password fields, shows only once the code was
		// accepted.
		waitFor(() -> find.findViewById(R.id.pwd_l3).getVisibility() == View.VISIBLE);
		text(find, R.id.my_username, idCardNo);
		text(find, R.id.pwd_newpsd, password);
		text(find, R.id.pwd_newpsd1, password);
		find.findViewById(R.id.pwd_modify_btn).performClick();
	}

	static boolean dialogSays(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// getLatestAlertDialog is null before any dialog; a dismissed one must not count, hence
		// isShowing.
		return dialog != null && dialog.isShowing() && message.equals(shadowOf(dialog).getMessage().toString());
	}

	static void text(Activity a, int id, String value) {
		((TextView) a.findViewById(id)).setText(value);
	}

	static String text(Activity a, int id) {
		// Looking up from the decor view works the same for any view in the activity's window.
		return text(a.getWindow().getDecorView(), id);
	}

	/**
	 * Takes a root view so the popup's content, outside the activity's window, can be read too.
	 */
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Hands a finished activity's result to the one that started it. */
	private static void returnResult(Activity from, Activity to) {
		// from's starting intent identifies which request the result answers; idling the main
		// looper runs what onActivityResult posted before the caller asserts.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static PopupWindow openPicker(RegisterActivity reg) throws Exception {
		reg.findViewById(R.id.siginup_city).performClick();
		// The picker is a PopupWindow, found through the application shadow rather than the
		// activity.
		final PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// Waits until the provinces have loaded into the list.
		waitFor(() -> names(popup).contains("广东省"));
		return popup;
	}

	/** Picks the row of that level and name once the picker shows it. */
	private static void pick(final PopupWindow popup, final int level, final String name) throws Exception {
		final ListView list = (ListView) popup.getContentView().findViewById(R.id.wheel_single);
		// The position is found again after the wait, since the waiting lambda only yields a
		// boolean.
		waitFor(() -> position(list, level, name) >= 0);
		int position = position(list, level, name);
		list.performItemClick(null, position, position);
	}

	private static int position(ListView list, int level, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Addr a = (Addr) list.getAdapter().getItem(i);
			if (a.getLevel() == level && a.getName().equals(name)) {
				return i;
			}
		}
		return -1;
	}

	private static String names(PopupWindow popup) {
		ListView list = (ListView) popup.getContentView().findViewById(R.id.wheel_single);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Names joined by commas with no spaces, e.g. "广州市,深圳市".
			sb.append(i == 0 ? "" : ",").append(((Addr) list.getAdapter().getItem(i)).getName());
		}
		return sb.toString();
	}

	/** The site photo: from the album (item 0) or the camera (item 1), then the crop step. */
	private static void photo(HospitalActivity hosp, int item) throws Exception {
		hosp.findViewById(R.id.hospital_img).performClick();
		// Tapping the image opens a chooser whose item 0 is the album and item 1 the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		IntentForResult source = shadowOf(hosp).getNextStartedActivityForResult();
		Intent picked = new Intent();
		if (item == 0) {
			File album = File.createTempFile("album", ".png");
			png(album);
			// The album answers with the Uri of a temporary PNG.
			picked.setData(Uri.fromFile(album));
		} else {
			// the camera writes to the output it was given and returns no data
			png(new File(((Uri) source.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
			picked = null;
		}
		shadowOf(hosp).receiveResult(source.intent, Activity.RESULT_OK, picked);
		// Either source leads to a crop request whose output file is written here before the
		// crop's result is returned.
		IntentForResult crop = shadowOf(hosp).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		png(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(hosp).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
	}

	private static void png(File file) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		// A 300 by 200 image is written as PNG; the quality of 100 makes no difference to PNG
		// output.
		Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** A finger dragging the list up at its bottom edge, as SwipyRefreshLayout reads it. */
	private static void pullUp(HospitalActivity hosp, ListView list) {
		// Scrolling to the last row puts the list at its bottom, where an upward drag means "load
		// more"; idle lets the scroll take effect.
		list.setSelection(list.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		View swipy = hosp.findViewById(R.id.swipyfreshlayout);
		long t = SystemClock.uptimeMillis();
		// The drag starts at the horizontal centre, 10 px above the layout's bottom edge.
		float x = swipy.getWidth() / 2f, y = swipy.getHeight() - 10;
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		// A short move of 40 px starts the drag, then a long one to 300 px above the start,
		// lifting there.
		float[] ys = { y, y - 40, y - 300, y - 300 };
		for (int i = 0; i < actions.length; i++) {
			// Events are stamped 10 ms apart from one down time, with no meta state.
			MotionEvent e = MotionEvent.obtain(t, t + 10 * i, actions[i], x, ys[i], 0);
			swipy.dispatchTouchEvent(e);
			e.recycle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
