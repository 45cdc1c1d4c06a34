/*
 * Robolectric tests drive the add-patient form and the patient card against a stub server that
 * each test starts through StubServerRule and that stopServer stops afterwards. Each test logs in
 * through MainScreensTest.loginToMain and reaches the screen by clicking views, as a user would.
 * It then checks toasts and view texts. It also queries the stub through NetWorkService APIs,
 * using the current token, to confirm what the app sent and what it stored locally. The server
 * field is the only state the tests share, and a test that restarts the server reassigns it so the
 * live instance is the one stopped.
 */
package com.selbetor.doctorvip.activity;

import static com.selbetor.doctorvip.StubServerRule.DOCTOR_ID;
import static com.selbetor.doctorvip.StubServerRule.GROUP_ID;
import static com.selbetor.doctorvip.activity.MainScreensTest.age;
import static com.selbetor.doctorvip.activity.MainScreensTest.loginToMain;
import static com.selbetor.doctorvip.activity.MainScreensTest.tab;
import static com.selbetor.doctorvip.activity.MainScreensTest.text;
import static com.selbetor.doctorvip.activity.MainScreensTest.waitForMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selbetor.doctorvip.DoctorVipApplication;
import com.selbetor.doctorvip.R;
import com.selbetor.doctorvip.StubServerRule;
import com.selbetor.doctorvip.dao.HeartChatGroupDao;
import com.selbetor.doctorvip.dao.UserDao;
import com.selbetor.doctorvip.util.NetWorkService;
import com.selbetor.shared.datamodel.HeartChatGroup;
import com.selbetor.shared.datamodel.PatientHealthHistory;
import com.selbetor.ws.client.doctorassist.SelbetorHeartChat;
import com.selbetor.ws.client.doctorassist.SelbetorPatientVip;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.FileReader;
import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Adding a patient (main → 添加) and the patient card (a row of the patient list). */
@RunWith(RobolectricTestRunner.class)
public class PatientScreensTest {

	/** A valid ID card number of a woman born 1962-09-09. */
	static final String NEW_ID = "110108196209090043";

	private StubServer server;

	@After
	public void stopServer() throws Exception {
		StubServerRule.stop(server);
	}

	/**
	 * Builds the authorization value from NetWorkService.bear and the app's current access token,
	 * so it only works after login has stored a token.
	 */
	private static String auth() {
		return NetWorkService.bear + DoctorVipApplication.getInstance().getToken().getAccess_token();
	}

	/**
	 * Sets the text directly instead of sending key events; the cast to TextView covers EditText
	 * fields too.
	 */
	private static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	/**
	 * Varargs, so one call can tick several boxes or radio buttons.
	 */
	private static void check(Activity screen, int... ids) {
		for (int id : ids) {
			((CompoundButton) screen.findViewById(id)).setChecked(true);
		}
	}

	/** Clicks 添加 on the add form and answers the toast it shows. */
	private static String add(PatientPlusActivity plus) {
		// Clearing first keeps a toast from an earlier click from being read as the answer to this
		// one.
		ShadowToast.reset();
		plus.findViewById(R.id.pati_plus_addbtn).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	/** The add form as the patients tab's add button opens it. */
	private static PatientPlusActivity openAddForm(MainActivity main) {
		// Selects the patients tab before its top-bar add button, and next() returns the activity
		// that main started.
		main.findViewById(R.id.main_bar_patientlist_layout).performClick();
		main.findViewById(R.id.main_top_add).performClick();
		return StubServerRule.next(main, PatientPlusActivity.class);
	}

	@Test
	public void addFormChecksItsFieldsInOrder() throws Exception {
		server = StubServerRule.pointAppAtStub(StubServerRule.SEED);
		PatientPlusActivity plus = openAddForm(loginToMain().get());
		assertEquals("添加患者", text(plus, R.id.title_name));
		// Each click reports only the first failing field, so the test fills the form one field at
		// a time and walks the checks in order.
		assertEquals("请您输入患者姓名", add(plus));
		type(plus, R.id.pati_plus_name, "赵敏2");
		// A name containing the digit 2 is refused as not English or Chinese.
		assertEquals("患者姓名应为英文或者汉字", add(plus));
		type(plus, R.id.pati_plus_name, "赵敏");
		assertEquals("请您输入患者身份证号", add(plus));
		// This number differs from NEW_ID only in its last character, which is enough for the form
		// to refuse it.
		type(plus, R.id.pati_plus_idcard, "110108196209090044");
		assertEquals("您输入的身份证号有误", add(plus));
		type(plus, R.id.pati_plus_idcard, NEW_ID);
		assertEquals("请您输入患者手机号码", add(plus));
		// Ten digits, one fewer than the eleven-digit number that is accepted next.
		type(plus, R.id.pati_plus_phone, "1390013900");
		assertEquals("您输入的手机号码有误", add(plus));
		type(plus, R.id.pati_plus_phone, "13700137000");
		assertEquals("请您输入正确的身高", add(plus));
		type(plus, R.id.pati_plus_bodyhigh, "160");
		assertEquals("请您输入正确的体重", add(plus));
		type(plus, R.id.pati_plus_bodyweight, "55");
		// Checking pati_plus_rb_you_guomin makes the allergy text required; the next test checks
		// pati_plus_rb_wu_guomin instead and needs none.
		check(plus, R.id.pati_plus_rb_you_guomin);
		assertEquals("请您输入过敏史", add(plus));
		type(plus, R.id.pati_plus_guomin, "青霉素");
		assertEquals("请您输入最近主要不适", add(plus));
		// After every refusal the form stays open.
		assertFalse(plus.isFinishing());
		// nothing reached the server
		assertTrue(NetWorkService.createApi(SelbetorHeartChat.class).query(auth(), null, NEW_ID, null, null, null,
				null, null, null, null, null, null, null).isEmpty());
	}

	@Test
	public void anAddedPatientIsStoredAndShowsInBothLists() throws Exception {
		server = StubServerRule.pointAppAtStub(StubServerRule.SEED);
		ActivityController<MainActivity> controller = loginToMain();
		MainActivity main = controller.get();
		final PatientPlusActivity plus = openAddForm(main);
		type(plus, R.id.pati_plus_name, "赵敏");
		type(plus, R.id.pati_plus_idcard, NEW_ID);
		type(plus, R.id.pati_plus_phone, "13700137000");
		type(plus, R.id.pati_plus_bodyhigh, "160");
		type(plus, R.id.pati_plus_bodyweight, "55");
		check(plus, R.id.pati_plus_rb_wu_guomin);
		type(plus, R.id.pati_plus_recent_state, "胸闷");
		// These boxes produce the history strings asserted below; the joined names are compared as
		// whole strings, so their order matters.
		check(plus, R.id.pati_plus_bs_tangnb, R.id.pati_plus_bs_gaoxy, R.id.pati_plus_shh_shepinxr,
				R.id.pati_plus_ycs_qita, R.id.pati_plus_ycs_gaoxy);
		type(plus, R.id.pati_plus_check_highpress, "150");
		type(plus, R.id.pati_plus_check_lowpress, "95");
		plus.findViewById(R.id.pati_plus_addbtn).performClick();
		// The add request is asynchronous, so the test polls until the form finishes itself on
		// success.
		StubServerRule.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return plus.isFinishing();
			}
		});
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(plus).getResultCode());

		// the server made the group, answered its id, and the app stored that group
		List<HeartChatGroup> onServer = NetWorkService.createApi(SelbetorHeartChat.class).query(auth(), null, NEW_ID,
				DOCTOR_ID, null, null, null, null, null, null, null, null, null);
		// Exactly one group exists for this patient and doctor; a duplicate add would fail here.
		assertEquals(1, onServer.size());
		// The local DAO is looked up with the id the server answered, which shows that the app
		// stored the group under the server's id.
		HeartChatGroup stored = HeartChatGroupDao.getIntance().getHCGbyGroupId(onServer.get(0).getGroupId());
		assertNotNull(stored);
		assertEquals("赵敏", stored.getGroupName());
		assertEquals(NEW_ID, stored.getUserId());
		// the histories went as enum names joined by commas
		PatientHealthHistory history = NetWorkService.createApi(SelbetorPatientVip.class)
				.getPatientHealthHistory(auth(), NEW_ID);
		assertEquals("hbp,db", history.getHistory());
		assertEquals("ra", history.getSurgery());
		assertEquals("hbp,other", history.getFamilyHistory());
		// 150 is the value typed into pati_plus_check_highpress.
		assertEquals(150, history.getBph());

		// back on the main screen both lists hold the new patient
		controller.pause().resume();
		// The seed holds one patient, so each list counts 2 after the add.
		ListView patients = tab(main, R.id.main_bar_patientlist_layout, R.id.fragment_patilist_list);
		assertEquals(2, patients.getAdapter().getCount());
		assertNotNull(shadowOf(patients).findItemContainingText("赵敏"));
		ListView consult = tab(main, R.id.main_bar_consult_layout, R.id.fragment_consult_list);
		assertEquals(2, consult.getAdapter().getCount());
		assertNotNull(shadowOf(consult).findItemContainingText("赵敏"));
	}

	@Test
	public void patientCardShowsThePackageSavesTheNoteAndOpensTheChat() throws Exception {
		// Copies the seed and sets the first package's price to 0 so the card shows 免费; write
		// returns the copy for the stub to load.
		JsonObject seed = JsonParser.parseReader(new FileReader(StubServerRule.SEED)).getAsJsonObject();
		seed.getAsJsonArray("packages").get(0).getAsJsonObject().getAsJsonObject("pac").addProperty("price", 0);
		server = StubServerRule.pointAppAtStub(MainScreensTest.write(seed));
		MainActivity main = loginToMain().get();
		ListView patients = tab(main, R.id.main_bar_patientlist_layout, R.id.fragment_patilist_list);
		// Robolectric only records the started intent, so the card is built from that intent with
		// setup().
		shadowOf(patients).performItemClick(0);
		final Intent open = shadowOf(main).getNextStartedActivity();
		final PatientMenuActivity card = Robolectric.buildActivity(PatientMenuActivity.class, open).setup().get();
		// The package loads asynchronously; a non-empty package name marks the card as filled.
		StubServerRule.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(card, R.id.patient_menu_pati_menuname).length() > 0;
			}
		});
		assertEquals("李秀英个人资料", text(card, R.id.title_name));
		assertEquals("李秀英", text(card, R.id.patient_menu_patiname));
		assertEquals("女", text(card, R.id.patient_menu_patigender));
		// The age is computed from the birth date so the expectation does not go stale over time.
		assertEquals(age(1958, 6, 21) + "岁", text(card, R.id.patient_menu_patiage));
		assertEquals("13900139000", text(card, R.id.patient_menu_patiphone));
		assertEquals("高血压三年", text(card, R.id.patient_menu_note));
		ListView rechecks = (ListView) card.findViewById(R.id.patient_menu_rechecklist);
		assertEquals(View.VISIBLE, rechecks.getVisibility());
		// populateItems lays out the rows so getChildAt returns views.
		shadowOf(rechecks).populateItems();
		// The seed books the re-exam three days from today at 10:00.
		assertEquals("复诊预约时间：" + LocalDate.now().plusDays(3) + " 10:00",
				text(rechecks.getChildAt(0), R.id.menulist_item_phonezx));
		assertEquals("心血管随访套餐", text(card, R.id.patient_menu_pati_menuname));
		assertEquals("免费", text(card, R.id.patient_menu_pati_menuprice));
		assertEquals("三个月随访", text(card, R.id.patient_menu_pati_menunote));
		ListView items = (ListView) card.findViewById(R.id.patient_menu_pati_menulist);
		assertEquals(3, items.getAdapter().getCount());
		shadowOf(items).populateItems();
		// The third item has 10 uses in all, with 8 left; the first item shows no count.
		assertEquals("心电解读 ： 10次", text(items.getChildAt(2), R.id.menulist_item_phonezx));
		assertEquals("剩余 8 次", text(items.getChildAt(2), R.id.menulist_item_phonezx_count));
		assertEquals("", text(items.getChildAt(0), R.id.menulist_item_phonezx_count));
		// the row that showed a count, reused for the unlimited item
		View reused = items.getAdapter().getView(0, items.getChildAt(2), items);
		// Passing the counted row as convertView checks that a recycled row has its count cleared
		// rather than kept.
		assertEquals("", text(reused, R.id.menulist_item_phonezx_count));

		View save = card.findViewById(R.id.patient_menu_notesave);
		// The save button stays hidden until the note is clicked for editing.
		assertEquals(View.INVISIBLE, save.getVisibility());
		card.findViewById(R.id.patient_menu_note).performClick();
		assertEquals(View.VISIBLE, save.getVisibility());
		type(card, R.id.patient_menu_note, "血压控制良好");
		save.performClick();
		// Saving is asynchronous; the success toast is the signal, after which the button hides
		// again.
		StubServerRule.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "添加备注成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(View.INVISIBLE, save.getVisibility());
		HeartChatGroup group = NetWorkService.createApi(SelbetorHeartChat.class).getGroup(auth(), GROUP_ID);
		// The note reaches both the server group and the local user found through the group's
		// userEase.
		assertEquals("血压控制良好", group.getDocNote());
		assertEquals("血压控制良好", UserDao.getIntance().getUser(group.getUserEase()).getDocNote());
		// opened again, the card shows the saved note
		PatientMenuActivity again = Robolectric.buildActivity(PatientMenuActivity.class, open).setup().get();
		assertEquals("血压控制良好", text(again, R.id.patient_menu_note));

		card.findViewById(R.id.patient_menu_sendmsg).performClick();
		Intent chat = shadowOf(card).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(GROUP_ID, chat.getStringExtra("userId"));
		// Sending a message passes the group id in the "userId" extra and finishes the card.
		assertTrue(card.isFinishing());
		assertFalse(Robolectric.buildActivity(ChatActivity.class, chat).setup().get().isFinishing());
	}

	@Test
	public void patientCardSaysWhatFailedAndAnUnknownGroupStillOpensTheChat() throws Exception {
		server = StubServerRule.pointAppAtStub(StubServerRule.SEED);
		MainActivity main = loginToMain().get();
		shadowOf(tab(main, R.id.main_bar_patientlist_layout, R.id.fragment_patilist_list)).performItemClick(0);
		Intent open = shadowOf(main).getNextStartedActivity();
		final PatientMenuActivity card = Robolectric.buildActivity(PatientMenuActivity.class, open).setup().get();
		StubServerRule.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(card, R.id.patient_menu_pati_menuname).length() > 0;
			}
		});
		// the server restarts and no longer knows the token
		server.stop();
		server = StubServerRule.pointAppAtStub(StubServerRule.SEED);
		// The note is unchanged, yet saving still goes to the server and fails on the stale token.
		card.findViewById(R.id.patient_menu_notesave).performClick();
		waitForMessage("添加备注失败，原因：登录已失效，请重新登录");
		// A fresh card fetches its package again and reports the same stale-login reason.
		Robolectric.buildActivity(PatientMenuActivity.class, open).setup();
		waitForMessage("获取套餐失败，原因：登录已失效，请重新登录");
		// no token at all
		DoctorVipApplication.getInstance().setToken(null);
		card.findViewById(R.id.patient_menu_notesave).performClick();
		waitForMessage("由于网络等原因，添加备注失败，请稍候重试");

		// a group that this phone has no record of
		PatientMenuActivity unknown = Robolectric.buildActivity(PatientMenuActivity.class,
				new Intent().putExtra("groupId", "145990000000001")).setup().get();
		// The phone has no record of this group, yet the chat still opens with the raw group id as
		// "userId".
		unknown.findViewById(R.id.patient_menu_sendmsg).performClick();
		assertEquals("145990000000001", shadowOf(unknown).getNextStartedActivity().getStringExtra("userId"));
	}
}
