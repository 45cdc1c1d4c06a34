/*
 * Exercises MainActivity after a real login against a StubServer: the bottom-bar tabs and their
 * titles, the consult list, the patient list with its search, the doctor's own info and his
 * packages. Tests that need more than the seed build variant seeds as JSON and write them to temp
 * files; seedWithMorePatients, write, loginToMain, tab, text and waitForMessage are
 * package-visible and are also used by other test classes. Each test starts a server and keeps it
 * in the field for the @After method. Lists are waited for through StubServerRule.waitFor and then
 * populated so that their rows can be read as children.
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
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.selbetor.doctorvip.DoctorVipApplication;
import com.selbetor.doctorvip.R;
import com.selbetor.doctorvip.StubServerRule;
import com.selbetor.doctorvip.util.NetWorkService;
import com.selbetor.shared.datamodel.Doctor;
import com.selbetor.shared.datamodel.DoctorPackagePassHelper;
import com.selbetor.shared.datamodel.enumtype.DoctorPackageStatus;
import com.selbetor.ws.client.doctor.SelbeTorDoctor;
import com.selbetor.ws.client.doctorassist.SelbetorDoctorPackage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.time.LocalDate;
import java.time.Period;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** MainActivity's tabs and what they open: the consult list, the patient list, my info, my packages. */
@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {

	/** Patients added by {@link #seedWithMorePatients}: 张伟, male, born 1980-04-15, and 王芳. */
	static final String SECOND_ID = "110102198004150031";
	/**
	 * Group id of the second patient's chat; the consult test sends the patient's message to it.
	 */
	static final String SECOND_GROUP = "145998877660001";
	static final String THIRD_ID = "110101197001010024";

	private StubServer server;

	@After
	public void stopServer() throws Exception {
		StubServerRule.stop(server);
	}

	/**
	 * The seed plus two patients of the same doctor, stored after 李秀英 (re-exam in three days):
	 * 张伟 with a re-exam tomorrow, 王芳 with none.
	 */
	static String seedWithMorePatients() throws Exception {
		JsonObject seed = JsonParser.parseReader(new FileReader(StubServerRule.SEED)).getAsJsonObject();
		seed.getAsJsonArray("groups").add(group(2, SECOND_GROUP, "张伟", SECOND_ID));
		seed.getAsJsonArray("groups").add(group(3, "145998877660002", "王芳", THIRD_ID));
		// A daysAgo of -1 places this re-exam tomorrow at 15:30, which is what the patient list
		// shows for the second patient.
		seed.getAsJsonArray("datings").add(JsonParser.parseString("{\"doctorId\":\"" + DOCTOR_ID
				+ "\",\"patientId\":\"" + SECOND_ID + "\",\"daysAgo\":-1,\"at\":\"15:30\"}"));
		return write(seed);
	}

	/**
	 * Builds a group row for the same doctor and seat; the patient's chat user is "u" followed by
	 * the id, which is the sender the consult test uses.
	 */
	private static JsonObject group(int id, String groupId, String name, String patientId) {
		return JsonParser.parseString("{\"id\":" + id + ",\"groupId\":\"" + groupId + "\",\"groupName\":\"" + name
				+ "\",\"groupDesc\":\"{}\",\"doctorId\":\"" + DOCTOR_ID + "\",\"docEase\":\"doctor_wjg\",\"pacId\":1,"
				+ "\"seatingId\":1,\"seatingEase\":\"seat_zhang\",\"userId\":\"" + patientId + "\","
				+ "\"userEase\":\"u" + patientId + "\",\"daysAgo\":10}").getAsJsonObject();
	}

	static String write(JsonObject seed) throws Exception {
		// Written to a temp file because pointAppAtStub takes a path; the path is returned for
		// that call.
		File file = File.createTempFile("seed", ".json");
		FileWriter writer = new FileWriter(file);
		writer.write(seed.toString());
		writer.close();
		return file.getPath();
	}

	/** Logs in through the login screen and starts the main screen it opens. */
	static ActivityController<MainActivity> loginToMain() throws Exception {
		// Builds MainActivity from the intent that the login started, so it gets whatever extras
		// the login put in, then runs the queued main-thread work.
		LoginActivity login = StubServerRule.login(DOCTOR_ID, DOCTOR_PASSWORD);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
				shadowOf(login).getNextStartedActivity()).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Clicks a tab of the bottom bar and waits for its fragment's list to be filled or its notice shown. */
	static ListView tab(final MainActivity main, int bar, final int list) throws Exception {
		main.findViewById(bar).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		StubServerRule.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView view = (ListView) main.findViewById(list);
				// Done once the list has rows or the no-message notice is showing; populateItems
				// then creates the rows so getChildAt can read them.
				return view != null && (view.getAdapter().getCount() > 0
						|| main.findViewById(R.id.fragment_nomsg).getVisibility() == View.VISIBLE);
			}
		});
		ListView view = (ListView) main.findViewById(list);
		shadowOf(view).populateItems();
		return view;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Reads a view of a whole screen through its decor view.
	 */
	static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** Runs the looper until a message dialog (BaseActivity.isWait) shows this text. */
	static void waitForMessage(final String message) throws Exception {
		StubServerRule.waitFor(() -> RegisterActivityTest.dialogSays(message));
	}

	static int age(int year, int month, int day) {
		// Whole years from the birth date to today, so the expected age does not depend on the day
		// the tests run.
		return Period.between(LocalDate.of(year, month, day), LocalDate.now()).getYears();
	}

	@Test
	public void tabsShowTheirTitlesAndBackTwiceLeaves() throws Exception {
		server = StubServerRule.pointAppAtStub(StubServerRule.SEED);
		MainActivity main = loginToMain().get();
		View add = main.findViewById(R.id.main_top_add);
		assertEquals("患者对话", text(main, R.id.title_name));
		// The add button shows only on the patient tab.
		assertEquals(View.GONE, add.getVisibility());

		main.findViewById(R.id.main_bar_patientlist_layout).performClick();
		assertEquals("我的患者", text(main, R.id.title_name));
		assertEquals(View.VISIBLE, add.getVisibility());
		// On the patient tab the add button opens the screen for adding a patient.
		add.performClick();
		assertEquals(PatientPlusActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		main.findViewById(R.id.main_bar_myinfo_layout).performClick();
		assertEquals("我", text(main, R.id.title_name));
		assertEquals(View.GONE, add.getVisibility());

		// The same key event is sent for every press.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// after the interval a Back counts as a first one again
		shadowOf(Looper.getMainLooper()).idleFor(2100, TimeUnit.MILLISECONDS);
		// Past the interval this press counts as a first one again, so the screen stays open.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(main.isFinishing());
		// A second press within the interval finishes the main screen.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}

	@Test
	public void consultListPutsTheNewestChatFirstWithItsMarkersAndOpensTheChat() throws Exception {
		server = StubServerRule.pointAppAtStub(seedWithMorePatients());
		MainActivity main = loginToMain().get();
		// an assistant's command says the first group's re-exam is due; then the second group's patient writes
		EMMessage due = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		due.setChatType(EMMessage.ChatType.GroupChat);
		due.setFrom("AppAdmin");
		due.setTo(GROUP_ID);
		due.setAttribute("command", "{\"action\":\"dateTimeArrived\"}");
		due.addBody(new TextMessageBody("复诊"));
		EMChatManager.getInstance().receiveMessage(due);
		// The short pause gives the second message a later time, so its chat is the newest and
		// sorts first.
		Thread.sleep(5);
		EMMessage hello = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		hello.setChatType(EMMessage.ChatType.GroupChat);
		hello.setFrom("u" + SECOND_ID);
		hello.setTo(SECOND_GROUP);
		hello.addBody(new TextMessageBody("医生您好"));
		EMChatManager.getInstance().receiveMessage(hello);

		ListView list = tab(main, R.id.main_bar_consult_layout, R.id.fragment_consult_list);
		// One row per group of the doctor, three in all.
		assertEquals(3, list.getAdapter().getCount());
		View first = list.getChildAt(0);
		View second = list.getChildAt(1);
		assertEquals("张伟", text(first, R.id.fragconsult_item_name));
		assertEquals(View.VISIBLE, first.findViewById(R.id.fragconsult_item_unreadmsg).getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.fragconsult_item_recheckon).getVisibility());
		assertEquals("李秀英", text(second, R.id.fragconsult_item_name));
		// The third row has nothing unread; its marker is INVISIBLE, which keeps its space, while
		// the re-exam marker of the first row is GONE.
		assertEquals(View.INVISIBLE, list.getChildAt(2).findViewById(R.id.fragconsult_item_unreadmsg).getVisibility());
		assertEquals(View.VISIBLE, second.findViewById(R.id.fragconsult_item_recheckon).getVisibility());

		// The second row is the seed's group, and its chat intent carries the group id under
		// "userId".
		shadowOf(list).performItemClick(1);
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(GROUP_ID, chat.getStringExtra("userId"));
		// Starting the chat checks that the screen sets up from this intent without failing.
		Robolectric.buildActivity(ChatActivity.class, chat).setup();
	}

	@Test
	public void aDoctorWithoutPatientsOrPackagesSeesTheNotices() throws Exception {
		JsonObject seed = JsonParser.parseReader(new FileReader(StubServerRule.SEED)).getAsJsonObject();
		// Empty groups and packages leave the doctor with no patients and nothing to list.
		seed.add("groups", new JsonArray());
		seed.add("packages", new JsonArray());
		server = StubServerRule.pointAppAtStub(write(seed));
		MainActivity main = loginToMain().get();
		tab(main, R.id.main_bar_consult_layout, R.id.fragment_consult_list);
		assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_nomsg).getVisibility());
		assertEquals("目前没有病人开始咨询", ShadowToast.getTextOfLatestToast());
		tab(main, R.id.main_bar_patientlist_layout, R.id.fragment_patilist_list);
		assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_nomsg).getVisibility());
		assertEquals("您还没有病人", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.main_bar_myinfo_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.fragmyinfo_mymenu).performClick();
		StubServerRule.next(main, DoctorMenuActivity.class);
		// The package screen loads in the background, so the test waits until its notice has been
		// toasted.
		StubServerRule.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "您还未添加套餐".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void patientListIsOrderedByTheNextReExamSearchesAndOpensThePatient() throws Exception {
		server = StubServerRule.pointAppAtStub(seedWithMorePatients());
		MainActivity main = loginToMain().get();
		ListView list = tab(main, R.id.main_bar_patientlist_layout, R.id.fragment_patilist_list);
		// Three patients: the seed's one and the two that were added.
		assertEquals(3, list.getAdapter().getCount());
		// 张伟's re-exam (tomorrow) comes before 李秀英's (in three days), though he is stored second
		View first = list.getChildAt(0);
		assertEquals("张伟", text(first, R.id.fragpatilist_item_patiname));
		assertEquals("年龄：" + age(1980, 4, 15) + "岁", text(first, R.id.fragpatilist_item_patiage));
		assertEquals("性别：男", text(first, R.id.fragpatilist_item_patigender));
		LocalDate tomorrow = LocalDate.now().plusDays(1);
		assertEquals("已预约复诊：" + tomorrow + " 15:30", text(first, R.id.fragpatilist_item_recheck));
		View second = list.getChildAt(1);
		assertEquals("李秀英", text(second, R.id.fragpatilist_item_patiname));
		assertEquals("年龄：" + age(1958, 6, 21) + "岁", text(second, R.id.fragpatilist_item_patiage));
		assertEquals("性别：女", text(second, R.id.fragpatilist_item_patigender));
		assertEquals("王芳", text(list.getChildAt(2), R.id.fragpatilist_item_patiname));
		assertEquals("", text(list.getChildAt(2), R.id.fragpatilist_item_recheck));

		// Each row's pill button opens the pill screen for that patient's group.
		second.findViewById(R.id.fragpatilist_item_pill).performClick();
		Intent pill = shadowOf(main).getNextStartedActivity();
		assertEquals(PlusPillActivity.class.getName(), pill.getComponent().getClassName());
		assertEquals(GROUP_ID, pill.getStringExtra("groupId"));

		SearchView search = (SearchView) main.findViewById(R.id.fragment_patilist_searchview);
		// A submitted query narrows the list to the rows that match, here a single patient.
		search.setQuery("秀英", true);
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(list).populateItems();
		// The seed's patient has a re-exam booked at 10:00, three days ahead.
		String inThreeDays = "已预约复诊：" + LocalDate.now().plusDays(3) + " 10:00";
		assertEquals(inThreeDays, text(list.getChildAt(0), R.id.fragpatilist_item_recheck));
		// A row click opens that patient's menu for the same group.
		shadowOf(list).performItemClick(0);
		Intent card = shadowOf(main).getNextStartedActivity();
		assertEquals(PatientMenuActivity.class.getName(), card.getComponent().getClassName());
		assertEquals(GROUP_ID, card.getStringExtra("groupId"));

		// a patient without a re-exam shows none, whatever row showed one before
		search.setQuery("王芳", true);
		shadowOf(list).populateItems();
		assertEquals("王芳", text(list.getChildAt(0), R.id.fragpatilist_item_patiname));
		assertEquals("", text(list.getChildAt(0), R.id.fragpatilist_item_recheck));
		// as its hint says, the search also finds a patient by the doctor's note
		search.setQuery("高血压三年", true);
		shadowOf(list).populateItems();
		assertEquals("李秀英", text(list.getChildAt(0), R.id.fragpatilist_item_patiname));
		search.setQuery("王五", true);
		// A query matching nobody toasts this notice.
		assertEquals("没有搜索到相关病人", ShadowToast.getTextOfLatestToast());
		search.setQuery("", false);
		// Clearing the query brings back all three rows, and the row that was reused shows its own
		// re-exam again.
		assertEquals(3, list.getAdapter().getCount());
		shadowOf(list).populateItems();
		assertEquals(inThreeDays, text(list.getChildAt(0), R.id.fragpatilist_item_recheck));
	}

	@Test
	public void myInfoShowsTheDoctorHisQrCodeAndSavesTheBiography() throws Exception {
		server = StubServerRule.pointAppAtStub(StubServerRule.SEED);
		final MainActivity main = loginToMain().get();
		main.findViewById(R.id.main_bar_myinfo_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The info tab shows the logged-in doctor's record as the server holds it.
		assertEquals("王建国", text(main, R.id.fragmyinfo_name));
		assertEquals(DOCTOR_ID, text(main, R.id.fragmyinfo_idcardno));
		assertEquals("男", text(main, R.id.fragmyinfo_gender));
		assertEquals("13800138000", text(main, R.id.fragmyinfo_phone));

		main.findViewById(R.id.fragmyinfo_qrcode).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		Bitmap qr = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.qrcode_img)).getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		// ZXing decodes the pixels of the shown QR image; the text must be the app's QR URL
		// followed by the doctor's id card number.
		String content = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
		assertEquals(DoctorVipApplication.getInstance().getQrcodeUrl() + DOCTOR_ID, content);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		((TextView) main.findViewById(R.id.fragmyinfo_simple)).setText("  ");
		// A biography of blanks only is refused with a toast, and nothing is saved.
		main.findViewById(R.id.fragmyinfo_save).performClick();
		assertEquals("请您填写您的简介！", ShadowToast.getTextOfLatestToast());

		((TextView) main.findViewById(R.id.fragmyinfo_special)).setText("高血压、心衰");
		((TextView) main.findViewById(R.id.fragmyinfo_simple)).setText("心内科主任医师。");
		main.findViewById(R.id.fragmyinfo_save).performClick();
		StubServerRule.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "保存成功！".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The doctor is read back from the server directly, so the test checks what was stored and
		// not only what the screen shows.
		Doctor stored = NetWorkService.createApi(SelbeTorDoctor.class).getDoctor(
				NetWorkService.bear + DoctorVipApplication.getInstance().getToken().getAccess_token(), DOCTOR_ID);
		assertEquals("高血压、心衰", stored.getFields());
		assertEquals("心内科主任医师。", stored.getBiography());
		assertEquals("心内科主任医师。", text(main, R.id.fragmyinfo_simple));
	}

	@Test
	public void myPackagesAreListedOpenedAndSavedWithTheToken() throws Exception {
		server = StubServerRule.pointAppAtStub(StubServerRule.SEED);
		MainActivity main = loginToMain().get();
		main.findViewById(R.id.main_bar_myinfo_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.fragmyinfo_mymenu).performClick();
		final DoctorMenuActivity menu = StubServerRule.next(main, DoctorMenuActivity.class);
		final ExpandableListView packages = (ExpandableListView) menu.findViewById(R.id.doctor_detial_menu_list);
		StubServerRule.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Done once at least one package group has been loaded.
				return packages.getExpandableListAdapter().getGroupCount() > 0;
			}
		});
		assertEquals("王建国", text(menu, R.id.doctor_detail_name));
		assertEquals(1, packages.getExpandableListAdapter().getGroupCount());
		// The single package is shown expanded from the start.
		assertTrue(packages.isGroupExpanded(0));
		shadowOf(packages).populateItems();
		assertEquals("心血管随访套餐", text(packages.getChildAt(0), R.id.menugroup_item_name));
		assertEquals("三个月随访", text(packages.getChildAt(0), R.id.menugroup_item_note));
		assertEquals("199元", text(packages.getChildAt(0), R.id.menugroup_item_price));
		// The child rows follow the package row, one for each item with its count.
		assertEquals("图文咨询 : 不限次", text(packages.getChildAt(1), R.id.menulist_item_phonezx));
		assertEquals("复诊预约 : 3次", text(packages.getChildAt(2), R.id.menulist_item_phonezx));

		// A click on the package row opens it in MenuEditActivity with its items.
		packages.performItemClick(packages.getChildAt(0), 0, 0);
		MenuEditActivity edit = StubServerRule.next(menu, MenuEditActivity.class);
		assertEquals("心血管随访套餐", text(edit, R.id.mymenu_name));
		assertEquals("199元", text(edit, R.id.mymenu_price));
		assertEquals(3, ((ListView) edit.findViewById(R.id.mymenu_items)).getAdapter().getCount());

		// meanwhile the package is renamed elsewhere; saving writes back the copy the editor shows
		String auth = NetWorkService.bear + DoctorVipApplication.getInstance().getToken().getAccess_token();
		final SelbetorDoctorPackage api = NetWorkService.createApi(SelbetorDoctorPackage.class);
		DoctorPackagePassHelper renamed = api.getPassHelper(auth, 1L);
		renamed.getPac().setName("改名套餐");
		// The renamed copy is stored under the same id before the editor saves.
		api.createPackage(auth, renamed);
		edit.findViewById(R.id.menu_save).performClick();
		final String token = auth;
		StubServerRule.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Done once the server again holds the editor's name, which shows that the
				// editor's save overwrote the rename.
				return "心血管随访套餐".equals(api.getPassHelper(token, 1L).getPac().getName());
			}
		});
		List<DoctorPackagePassHelper> mine = api.queryPassHelper(auth, DOCTOR_ID, DoctorPackageStatus.edit, null, 0, null);
		// The save replaced the package instead of adding a second one, and the stored copy keeps
		// its items.
		assertEquals(1, mine.size());
		assertNotNull(mine.get(0).getItems());

		// the server restarts and no longer knows the token: a save and the list say that they failed
		server.stop();
		// The new server starts from the seed, so it does not know the token handed out by the
		// first one.
		server = StubServerRule.pointAppAtStub(StubServerRule.SEED);
		edit.findViewById(R.id.menu_save).performClick();
		// Both the save and the reloaded package list fail, each with its own message.
		waitForMessage("保存套餐失败，请稍候重试");
		main.findViewById(R.id.fragmyinfo_mymenu).performClick();
		StubServerRule.next(main, DoctorMenuActivity.class);
		waitForMessage("获取套餐失败，原因：登录已失效，请重新登录");
	}
}
