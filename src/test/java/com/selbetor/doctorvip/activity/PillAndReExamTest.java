/*
 * Robolectric tests cover the pill list and its reminder screen, the doctor's prescriptions, and
 * re-exam booking, all against a stub server started per test. The helpers at the bottom follow
 * the app's own path. main starts the stub and logs in. chat, patientList, plusPill, pills and
 * detail click through to a screen and return it once loaded. They wait through
 * StubServerRule.waitFor, either for list rows to appear or for BaseActivity's private loaDialog,
 * read by reflection, to close. Date and time pickers are driven through ShadowAlertDialog. The
 * main looper is idled after clicks so that posted work runs before the assertions.
 */
package com.selbetor.doctorvip.activity;

import static com.selbetor.doctorvip.StubServerRule.DOCTOR_ID;
import static com.selbetor.doctorvip.StubServerRule.DOCTOR_PASSWORD;
import static com.selbetor.doctorvip.StubServerRule.GROUP_ID;
import static com.selbetor.doctorvip.activity.MainScreensTest.waitForMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selbetor.doctorvip.BaseActivity;
import com.selbetor.doctorvip.DoctorVipApplication;
import com.selbetor.doctorvip.R;
import com.selbetor.doctorvip.StubServerRule;
import com.selbetor.doctorvip.util.DateUtils;
import com.selbetor.shared.datamodel.DoctorPill;
import com.selbetor.shared.datamodel.HeartChatGroup;
import com.selbetor.shared.datamodel.Pill;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileReader;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * The pill list and a pill's reminder (from the chat's medication button), the doctor's
 * prescriptions (from the patient list's pill button) and the re-exam booking (from the chat's
 * re-exam button), against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class PillAndReExamTest {

	/** The seed's patient, with one pill, one prescription and a re-exam in three days. */
	private static final String PATIENT = "110105195806212420";
	/**
	 * The raw times value of the seed's pill; expected texts are derived from it through
	 * DateUtils.parseTime instead of being written as literals.
	 */
	private static final String SEED_ALARM = "1704067200000";
	/** A second patient of the same doctor, added by twoPatients(), with nothing yet. */
	private static final String GROUP_2 = "145998877665545";

	private StubServer server;

	@After
	public void stopServer() throws Exception {
		StubServerRule.stop(server);
	}

	// ------------------------------------------------------------ pills

	@Test
	public void pillListShowsThePatientsPillsAndARowOpensItsReminder() throws Exception {
		// a second pill that has no intake times yet
		JsonObject seed = JsonParser.parseReader(new FileReader(StubServerRule.SEED)).getAsJsonObject();
		// deepCopy keeps the added pill from sharing the seed's object; an empty "times" gives a
		// pill with no intake time.
		JsonObject noTimes = seed.getAsJsonArray("pills").get(0).getAsJsonObject().deepCopy();
		noTimes.addProperty("id", 2);
		noTimes.addProperty("name", "阿司匹林肠溶片");
		noTimes.addProperty("times", "");
		seed.getAsJsonArray("pills").add(noTimes);
		PillActivity pills = pills(chat(main(MainScreensTest.write(seed)), GROUP_ID));

		ListView list = (ListView) pills.findViewById(R.id.medica_listv);
		assertEquals(View.VISIBLE, list.getVisibility());
		// Both rows are laid out, the second one being the pill without times.
		assertEquals(2, list.getChildCount());
		assertEquals("苯磺酸氨氯地平片", text(list.getChildAt(0), R.id.medica_item_name));
		assertEquals("1片", text(list.getChildAt(0), R.id.medica_item_yongliang));
		assertEquals(DateUtils.parseTime(SEED_ALARM), text(list.getChildAt(0), R.id.medica_item_time));
		assertEquals("", text(list.getChildAt(1), R.id.medica_item_time));
		// the first row, reused for the pill without times
		View reused = list.getAdapter().getView(1, list.getChildAt(0), list);
		// The first row, passed as convertView for the pill without times, must have its time
		// cleared rather than kept.
		assertEquals("", text(reused, R.id.medica_item_time));

		PillDetailActivity detail = detail(pills);
		assertEquals("苯磺酸氨氯地平片", text(detail, R.id.medicaldetail_name));
		assertEquals("每日1次", ((Spinner) detail.findViewById(R.id.medicaldetail_count)).getSelectedItem());
		assertEquals("1片", ((Spinner) detail.findViewById(R.id.medicaldetail_count_num)).getSelectedItem());
		assertEquals(DateUtils.parseTime(SEED_ALARM), text(detail, R.id.medicaldetail_alarm1));
		// With one dose a day the second alarm row stays hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.medicaldetail_alarmtime1).getVisibility());
	}

	@Test
	public void pillEditedTwiceKeepsItsDosesADayAndItsChangedAlarms() throws Exception {
		ChatActivity chat = chat(main(StubServerRule.SEED), GROUP_ID);
		String first = DateUtils.parseTime(SEED_ALARM);

		// two doses a day, the second at 20:30, two pills each
		PillDetailActivity detail = detail(pills(chat));
		((Spinner) detail.findViewById(R.id.medicaldetail_count)).setSelection(1);
		((Spinner) detail.findViewById(R.id.medicaldetail_count_num)).setSelection(1);
		// Idling lets the spinners' selection listeners run; index 1 selects 每日2次 and 2片, as
		// asserted after reopening.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.medicaldetail_alarmtime1).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.medicaldetail_alarmtime2).getVisibility());
		pickTime(detail, R.id.medicaldetail_alarm2, 20, 30);
		save(detail);

		// reopened from the chat, the list and the reminder show what the server keeps
		PillActivity pills = pills(chat);
		// The list row joins the intake times with a space.
		assertEquals(first + " 20:30", text(((ListView) pills.findViewById(R.id.medica_listv)).getChildAt(0),
				R.id.medica_item_time));
		detail = detail(pills);
		assertEquals("每日2次", ((Spinner) detail.findViewById(R.id.medicaldetail_count)).getSelectedItem());
		assertEquals("2片", ((Spinner) detail.findViewById(R.id.medicaldetail_count_num)).getSelectedItem());
		assertEquals(first, text(detail, R.id.medicaldetail_alarm1));
		assertEquals("20:30", text(detail, R.id.medicaldetail_alarm2));

		// saved again unchanged: still two doses a day at the same times, for the same patient
		save(detail);
		// Reading the Pill model from the adapter checks the stored fields, not just the text: two
		// doses a day, the same times, the same patient.
		Pill again = (Pill) ((ListView) pills(chat).findViewById(R.id.medica_listv)).getAdapter().getItem(0);
		assertEquals(Integer.valueOf(2), again.getTimesPD());
		assertEquals(first + " 20:30", DateUtils.parseTime(again.getTimes()));
		assertEquals(PATIENT, again.getPatientId());
	}

	@Test
	public void pillScreensShowTheNoticeAndRefuseAMissingNameOrShownAlarm() throws Exception {
		MainActivity main = main(twoPatients());
		pills(chat(main, GROUP_2));
		// The second patient has no pills, so opening the list shows an alert.
		assertEquals("该病人没有用药数据", message(ShadowAlertDialog.getLatestAlertDialog()));

		PillDetailActivity detail = detail(pills(chat(main, GROUP_ID)));
		((EditText) detail.findViewById(R.id.medicaldetail_name)).setText(" ");
		// A name of only a space counts as missing.
		detail.findViewById(R.id.medicaldetail_save).performClick();
		assertEquals("请输入药品名称", ShadowToast.getTextOfLatestToast());

		((EditText) detail.findViewById(R.id.medicaldetail_name)).setText("苯磺酸氨氯地平片");
		((Spinner) detail.findViewById(R.id.medicaldetail_count)).setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		// After only medicaldetail_alarm2 is picked, save still refuses with the message about
		// reminder time 二 and the screen stays open.
		pickTime(detail, R.id.medicaldetail_alarm2, 12, 0);
		detail.findViewById(R.id.medicaldetail_save).performClick();
		assertEquals("请选择用药提醒时间二", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(detail.isFinishing());
	}

	@Test
	public void pillListAndReminderSaveTellOfALostServer() throws Exception {
		ChatActivity chat = chat(main(StubServerRule.SEED), GROUP_ID);
		PillDetailActivity detail = detail(pills(chat));
		// Stopping the stub makes every later request fail.
		server.stop();
		server = null;

		detail.findViewById(R.id.medicaldetail_save).performClick();
		waitForMessage("由于网络等原因，创建失败");
		// On failure the loading dialog is closed and the screen stays open for a retry.
		assertFalse(((Dialog) loading(detail)).isShowing());
		assertFalse(detail.isFinishing());

		chat.findViewById(R.id.btn_medication).performClick();
		// Opening the pill list also fails, with its own message.
		PillActivity pills = StubServerRule.next(chat, PillActivity.class);
		waitForMessage("由于网络等原因，没有获取到数据");
		assertFalse(((Dialog) loading(pills)).isShowing());
	}

	// ------------------------------------------------------------ prescriptions

	@Test
	public void doctorPrescribesTwoPillsAndTheListReloadsNewestFirst() throws Exception {
		PlusPillActivity plus = plusPill(main(StubServerRule.SEED), GROUP_ID);
		final ExpandableListView list = (ExpandableListView) plus.findViewById(R.id.plus_pill_expandlv);
		// The seed holds one prescription.
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		assertEquals("阿托伐他汀钙片", ((DoctorPill) list.getExpandableListAdapter().getGroup(0)).getName());

		prescribe(plus, "阿司匹林肠溶片", "3", "12", 7, false);
		Calendar next = prescribe(plus, "美托洛尔缓释片", "1", "35", 14, true);
		// Only the second prescription's alert is checked; the form fields are cleared after each
		// add.
		assertEquals("已新增一条开药信息", message(ShadowAlertDialog.getLatestAlertDialog()));
		assertEquals("", text(plus, R.id.plus_pill_count));
		assertEquals("", text(plus, R.id.plus_pill_price));

		// The list reloads newest first: the two new entries, then the seed's.
		assertEquals(3, list.getExpandableListAdapter().getGroupCount());
		DoctorPill newest = (DoctorPill) list.getExpandableListAdapter().getGroup(0);
		assertEquals("美托洛尔缓释片", newest.getName());
		assertEquals("阿司匹林肠溶片", ((DoctorPill) list.getExpandableListAdapter().getGroup(1)).getName());
		// A price of 35 typed as yuan is stored as a charge of 3500, and the child row shows it
		// again as 35元.
		assertEquals(Integer.valueOf(3500), newest.getCharge());
		assertEquals(PATIENT, newest.getPatientId());
		assertEquals(DOCTOR_ID, newest.getDoctorId());
		// The next date is the picked day at 09:00.
		assertEquals(DateUtils.sdf_yyyy_MM_dd.format(next.getTime()) + " 09:00",
				DateUtils.sdf_yyyy_MM_dd_HHmm.format(newest.getNextDate()));

		// one group open at a time; the child shows count, price in yuan and the SMS choice
		list.expandGroup(1);
		// Expanding group 0 collapses group 1, which was opened first.
		list.expandGroup(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(list.isGroupExpanded(1));
		assertTrue(list.isGroupExpanded(0));
		// A null convertView makes the adapter inflate a fresh child row.
		View child = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
		assertEquals("购买数量：1盒", text(child, R.id.pluspill_item_count));
		assertEquals("付款金额：35元", text(child, R.id.pluspill_item_price));
		assertEquals("短信提醒：是", text(child, R.id.pluspill_item_isnotice));
	}

	// ------------------------------------------------------------ re-exam

	@Test
	public void reExamBookedInTheChatLeadsThePatientListAndShowsOnTheCard() throws Exception {
		MainActivity main = main(twoPatients());
		ListView patients = patientList(main);
		// Before any booking, the seed's group leads the patient list.
		assertEquals(GROUP_ID, ((HeartChatGroup) patients.getAdapter().getItem(0)).getGroupId());

		ChatActivity chat = chat(main, GROUP_2);
		chat.findViewById(R.id.btn_more).performClick();
		// The before and after times bracket the opening, so the check still passes if the minute
		// changes while the screen starts.
		Date before = new Date();
		final ReExamActivity reExam = StubServerRule.next(chat, ReExamActivity.class);
		Date after = new Date();
		assertEquals("请为当前患者张伟预约复诊时间", text(reExam, R.id.reexam_name));
		String now = text(reExam, R.id.reexam_time_hour) + ":" + text(reExam, R.id.reexam_time_minute);
		assertTrue(now, now.equals(DateUtils.sdf_H.format(before) + ":" + DateUtils.sdf_m.format(before))
				|| now.equals(DateUtils.sdf_H.format(after) + ":" + DateUtils.sdf_m.format(after)));

		// Books tomorrow; the picked time shows zero-padded, as 08 and 05.
		Calendar day = pickDate(reExam, R.id.reexam_date_layout, 1);
		pickTime(reExam, R.id.reexam_time_lyout, 8, 5);
		assertEquals("08", text(reExam, R.id.reexam_time_hour));
		assertEquals("05", text(reExam, R.id.reexam_time_minute));
		reExam.findViewById(R.id.reexam_save).performClick();
		StubServerRule.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				return dialog != null && "已完成复诊预约".equals(message(dialog));
			}
		});
		// Confirming the success alert closes the booking screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(reExam.isFinishing());

		String booked = DateUtils.sdf_yyyy_MM_dd.format(day.getTime()) + " 08:05";
		patients = patientList(main);
		// After the booking, the second patient moves to the top of the list and its row shows the
		// booked time.
		assertEquals(GROUP_2, ((HeartChatGroup) patients.getAdapter().getItem(0)).getGroupId());
		assertEquals("已预约复诊：" + booked, text(patients.getChildAt(0), R.id.fragpatilist_item_recheck));

		patients.performItemClick(patients.getChildAt(0), 0, 0);
		final PatientMenuActivity card = StubServerRule.next(main, PatientMenuActivity.class);
		// The card's re-exam list becomes visible only after its data arrives.
		StubServerRule.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return card.findViewById(R.id.patient_menu_rechecklist).getVisibility() == View.VISIBLE;
			}
		});
		ListView rechecks = (ListView) card.findViewById(R.id.patient_menu_rechecklist);
		assertEquals(1, rechecks.getAdapter().getCount());
		assertEquals("复诊预约时间：" + booked,
				text(rechecks.getAdapter().getView(0, null, rechecks), R.id.menulist_item_phonezx));
	}

	@Test
	public void zeroCountPastReExamTimeAndMissingTokenAreRefused() throws Exception {
		MainActivity main = main(StubServerRule.SEED);
		PlusPillActivity plus = plusPill(main, GROUP_ID);
		((EditText) plus.findViewById(R.id.plus_pill_name)).setText("阿司匹林肠溶片");
		((EditText) plus.findViewById(R.id.plus_pill_count)).setText("0");
		((EditText) plus.findViewById(R.id.plus_pill_price)).setText("12");
		pickDate(plus, R.id.plus_pill_datelayout, 7);
		// Kept so that assertSame can prove OK opened no new dialog, such as a confirmation, after
		// the refusal.
		Dialog dateDialog = ShadowAlertDialog.getLatestAlertDialog();
		plus.findViewById(R.id.plus_pill_ok).performClick();
		assertEquals("药品数量不能为零", ShadowToast.getTextOfLatestToast());
		assertSame(dateDialog, ShadowAlertDialog.getLatestAlertDialog());

		ChatActivity chat = chat(main, GROUP_ID);
		chat.findViewById(R.id.btn_more).performClick();
		ReExamActivity reExam = StubServerRule.next(chat, ReExamActivity.class);
		// Yesterday is refused before any request is sent, so the loading dialog never shows.
		pickDate(reExam, R.id.reexam_date_layout, -1);
		dateDialog = ShadowAlertDialog.getLatestAlertDialog();
		reExam.findViewById(R.id.reexam_save).performClick();
		assertEquals("复诊预约时间应大于当前时间", ShadowToast.getTextOfLatestToast());
		assertFalse(((Dialog) loading(reExam)).isShowing());
		assertSame(dateDialog, ShadowAlertDialog.getLatestAlertDialog());

		// a future time without the doctor's token
		pickDate(reExam, R.id.reexam_date_layout, 1);
		// A future time with no token reaches the request, which fails with the generic message.
		DoctorVipApplication.getInstance().setToken(null);
		reExam.findViewById(R.id.reexam_save).performClick();
		waitForMessage("由于网络等原因，预约失败");
		assertFalse(((Dialog) loading(reExam)).isShowing());
	}

	// ------------------------------------------------------------ the app's way to the screens

	private MainActivity main(String seed) throws Exception {
		// Also starts the stub and records it in the field for @After.
		server = StubServerRule.pointAppAtStub(seed);
		return StubServerRule.next(StubServerRule.login(DOCTOR_ID, DOCTOR_PASSWORD), MainActivity.class);
	}

	/** The seed with a second patient of the doctor, who has no pill, prescription or re-exam. */
	private static String twoPatients() throws Exception {
		JsonObject seed = JsonParser.parseReader(new FileReader(StubServerRule.SEED)).getAsJsonObject();
		JsonArray groups = seed.getAsJsonArray("groups");
		// A copy of the seed's first group, with a new id, group id, names, userId and userEase,
		// gives a second patient of the same doctor.
		JsonObject group = groups.get(0).getAsJsonObject().deepCopy();
		group.addProperty("id", 2);
		group.addProperty("groupId", GROUP_2);
		group.addProperty("groupName", "张伟");
		group.addProperty("groupDesc", "{\"doctorName\": \"王建国\", \"patientName\": \"张伟\"}");
		group.addProperty("userId", "110105196204153216");
		group.addProperty("userEase", "u110105196204153216");
		groups.add(group);
		return MainScreensTest.write(seed);
	}

	/** The consult list's row of the group opens its chat. */
	private static ChatActivity chat(MainActivity main, String groupId) throws Exception {
		main.findViewById(R.id.main_bar_consult_layout).performClick();
		ListView list = rows(main, R.id.fragment_consult_list);
		// Clicks by adapter position found through rowOf; no row view is needed.
		list.performItemClick(null, rowOf(list, groupId), 0);
		return StubServerRule.next(main, ChatActivity.class);
	}

	private static ListView patientList(MainActivity main) throws Exception {
		main.findViewById(R.id.main_bar_patientlist_layout).performClick();
		return rows(main, R.id.fragment_patilist_list);
	}

	/** The patient list's pill button of the group opens the prescriptions, loaded. */
	private static PlusPillActivity plusPill(MainActivity main, String groupId) throws Exception {
		ListView list = patientList(main);
		// getChildAt uses the adapter position as a child index, which only matches while the list
		// shows its first row at the top.
		list.getChildAt(rowOf(list, groupId)).findViewById(R.id.fragpatilist_item_pill).performClick();
		PlusPillActivity plus = StubServerRule.next(main, PlusPillActivity.class);
		waitLoaded(plus);
		return plus;
	}

	/** Fills the form, confirms it and waits for the answer. */
	private static Calendar prescribe(PlusPillActivity plus, String name, String count, String price, int days,
			boolean sms) throws Exception {
		((EditText) plus.findViewById(R.id.plus_pill_name)).setText(name);
		((EditText) plus.findViewById(R.id.plus_pill_count)).setText(count);
		((EditText) plus.findViewById(R.id.plus_pill_price)).setText(price);
		// Picks the SMS reminder yes or no before the date.
		plus.findViewById(sms ? R.id.plus_pill_notice_yes : R.id.plus_pill_notice_no).performClick();
		Calendar day = pickDate(plus, R.id.plus_pill_datelayout, days);
		plus.findViewById(R.id.plus_pill_ok).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要新增开药信息？", message(confirm));
		// Confirming sends the request; idling and waitLoaded let the list reload before the
		// caller reads it.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		waitLoaded(plus);
		return day;
	}

	/** Chat → medication button → the pill list, loaded. */
	private static PillActivity pills(ChatActivity chat) throws Exception {
		chat.findViewById(R.id.btn_medication).performClick();
		PillActivity pills = StubServerRule.next(chat, PillActivity.class);
		waitLoaded(pills);
		return pills;
	}

	/** The pill list's first row opens its reminder. */
	private static PillDetailActivity detail(PillActivity pills) {
		ListView list = (ListView) pills.findViewById(R.id.medica_listv);
		// Always opens the first row.
		list.performItemClick(list.getChildAt(0), 0, 0);
		PillDetailActivity detail = StubServerRule.next(pills, PillDetailActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		return detail;
	}

	private static void save(final PillDetailActivity detail) throws Exception {
		detail.findViewById(R.id.medicaldetail_save).performClick();
		// Saving is asynchronous; the screen finishes itself on success, and then the toast is
		// checked.
		StubServerRule.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return detail.isFinishing();
			}
		});
		assertEquals("保存用药成功", ShadowToast.getTextOfLatestToast());
	}

	private static ListView rows(final Activity activity, final int id) throws Exception {
		// The view is looked up again on each poll because it may not exist yet, hence the null
		// check.
		StubServerRule.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) activity.findViewById(id);
				return list != null && list.getChildCount() > 0;
			}
		});
		return (ListView) activity.findViewById(id);
	}

	/**
	 * A linear search by group id over the adapter; a missing group fails the test with an
	 * AssertionError.
	 */
	private static int rowOf(AdapterView<?> list, String groupId) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (groupId.equals(((HeartChatGroup) list.getAdapter().getItem(i)).getGroupId())) {
				return i;
			}
		}
		throw new AssertionError("no row of " + groupId);
	}

	private static void waitLoaded(final Activity activity) throws Exception {
		StubServerRule.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The loading dialog closing is what marks a screen as loaded.
				return !((Dialog) loading(activity)).isShowing();
			}
		});
	}

	private static Object loading(Activity activity) throws Exception {
		// The field is declared on BaseActivity, not on the subclass, so it is looked up there; if
		// the field is renamed this lookup throws.
		Field field = BaseActivity.class.getDeclaredField("loaDialog");
		field.setAccessible(true);
		return field.get(activity);
	}

	/** Picks a time in the dialog that the view opens and confirms it. */
	private static void pickTime(Activity activity, int id, int hour, int minute) {
		activity.findViewById(id).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's TimePicker is found by R.id.time_picker, and the positive button confirms
		// the chosen time.
		TimePicker picker = (TimePicker) dialog.findViewById(R.id.time_picker);
		picker.setCurrentHour(hour);
		picker.setCurrentMinute(minute);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks the date days from today in the dialog that the view opens and confirms it. */
	private static Calendar pickDate(Activity activity, int id, int days) {
		// A negative value of days gives a past date; Calendar.add carries into the next month or
		// year, so 7 days from the 28th lands in the following month.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, days);
		activity.findViewById(id).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(day.get(Calendar.YEAR),
				day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return day;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static String message(AlertDialog dialog) {
		// Reads the dialog message through its Robolectric shadow.
		return shadowOf(dialog).getMessage().toString();
	}
}
