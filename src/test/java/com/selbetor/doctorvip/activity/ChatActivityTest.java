/*
 * Robolectric tests of the doctor's group consultation chat, run against a fresh stub server per
 * test. Before each test the seed doctor signs in through the login screen and the MainActivity it
 * starts is kept, whose consult list the tests read or click to open ChatActivity. Incoming
 * messages and server commands are injected through EMChatManager.receiveMessage as if the chat
 * service had delivered them, with commands carried in a "command" attribute holding JSON. Because
 * the chat manager, the DAOs and the observers are singletons, the setup logs out first and the
 * teardown drains queued tasks and clears that state.
 */
package com.selbetor.doctorvip.activity;

import static com.selbetor.doctorvip.StubServerRule.DOCTOR_ID;
import static com.selbetor.doctorvip.StubServerRule.DOCTOR_PASSWORD;
import static com.selbetor.doctorvip.StubServerRule.GROUP_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.selbetor.doctorvip.DoctorVipApplication;
import com.selbetor.doctorvip.R;
import com.selbetor.doctorvip.StubServerRule;
import com.selbetor.doctorvip.dao.HeartChatGroupDao;
import com.selbetor.doctorvip.dao.UserDao;
import com.selbetor.doctorvip.easemob.User;
import com.selbetor.doctorvip.util.NetWorkService;
import com.selbetor.shared.datamodel.HeartChatGroup;
import com.selbetor.shared.datamodel.ResultPassHelper;
import com.selbetor.shared.datamodel.ScannedUser;
import com.selbetor.ws.client.doctorassist.SelbetorHeartChat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

	/**
	 * Chat user the seeded patient sends from; the chat rows resolve it to the name 李秀英.
	 */
	private static final String PATIENT_EASE = "u110105195806212420";

	private StubServer server;
	private MainActivity main;

	@Before
	public void logIn() throws Exception {
		// Ends any chat session left in the shared chat manager, so this test's login starts from
		// a clean state.
		EMChatManager.getInstance().logout();
		server = StubServerRule.pointAppAtStub(StubServerRule.SEED);
		// login returns once the login screen has started its next screen; next builds that screen
		// from the queued intent.
		main = StubServerRule.next(StubServerRule.login(DOCTOR_ID, DOCTOR_PASSWORD), MainActivity.class);
	}

	@After
	public void stopServer() throws Exception {
		StubServerRule.stop(server);
	}

	/** The consult list's row of the group, drawn by its adapter. */
	private View consultRow(String groupId) {
		// Returns null while the group is not yet in the adapter, which is what the waitFor
		// conditions poll on.
		ListView list = (ListView) main.findViewById(R.id.fragment_consult_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (groupId.equals(((HeartChatGroup) list.getAdapter().getItem(i)).getGroupId())) {
				// getView with a null convertView inflates a fresh row, so its state reflects the
				// adapter's data now, not a recycled view.
				return list.getAdapter().getView(i, null, list);
			}
		}
		return null;
	}

	private ChatActivity openChat() {
		ListView list = (ListView) main.findViewById(R.id.fragment_consult_list);
		// Clicks position 0; the tests then check GROUP_ID's patient and messages, so they rely on
		// that group being first in the list.
		list.performItemClick(null, 0, 0);
		return StubServerRule.next(main, ChatActivity.class);
	}

	/**
	 * Builds a fresh row for the message at that adapter position, 0 being the first shown.
	 */
	private static View row(ChatActivity chat, int position) {
		ListView list = (ListView) chat.findViewById(R.id.list);
		return list.getAdapter().getView(position, null, list);
	}

	private static int rows(ChatActivity chat) {
		return ((ListView) chat.findViewById(R.id.list)).getAdapter().getCount();
	}

	/**
	 * A received group text: from is the sender's chat user and to is the group id, which is also
	 * the key of its conversation.
	 */
	private static EMMessage groupText(String from, String groupId, String text) {
		EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		message.setChatType(EMMessage.ChatType.GroupChat);
		message.setFrom(from);
		message.setTo(groupId);
		message.addBody(new TextMessageBody(text));
		return message;
	}

	private static String text(View row) {
		return ((TextView) row.findViewById(R.id.tv_chatcontent)).getText().toString();
	}

	@Test
	public void chatShowsThePatientAndSendsTypedTexts() throws Exception {
		final ChatActivity chat = openChat();
		assertEquals("李秀英", ((TextView) chat.findViewById(R.id.title_name)).getText().toString());
		assertEquals("女", ((TextView) chat.findViewById(R.id.panel_gender)).getText().toString());
		assertEquals("高血压三年", ((TextView) chat.findViewById(R.id.panel_pnote)).getText().toString());
		// The medication text is filled later by a background request, so the test waits for it
		// before comparing.
		StubServerRule.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) chat.findViewById(R.id.panel_pill)).getText().length() > 0;
			}
		});
		assertEquals("苯磺酸氨氯地平片", ((TextView) chat.findViewById(R.id.panel_pill)).getText().toString());
		// history "hbp,chd,db", family "hbp,other" and 哮喘: whole names, so no 冠心病 (ch) nor 恶性肿瘤 (the)
		assertEquals("先天性心脏病,糖尿病,高血压  高血压,哮喘",
				((TextView) chat.findViewById(R.id.panel_phh)).getText().toString());

		((TextView) chat.findViewById(R.id.et_sendmessage)).setText("今天血压多少？");
		// A successful send clears the input box.
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals("", ((TextView) chat.findViewById(R.id.et_sendmessage)).getText().toString());
		((TextView) chat.findViewById(R.id.et_sendmessage)).setText("   ");
		// Whitespace-only text is not sent: the conversation below still holds one message and the
		// list one row.
		chat.findViewById(R.id.btn_send).performClick();

		List<EMMessage> sent = EMChatManager.getInstance().getConversation(GROUP_ID).getAllMessages();
		assertEquals(1, sent.size());
		assertEquals(EMMessage.ChatType.GroupChat, sent.get(0).getChatType());
		assertEquals("今天血压多少？", ((TextMessageBody) sent.get(0).getBody()).getMessage());
		assertEquals(1, rows(chat));
		assertEquals("今天血压多少？", text(row(chat, 0)));
	}

	@Test
	public void incomingMessageMarksTheRowUnreadAndRefreshesTheOpenChat() throws Exception {
		// The message arrives before the chat is opened, so it should count as unread.
		EMChatManager.getInstance().receiveMessage(groupText(PATIENT_EASE, GROUP_ID, "医生您好"));
		StubServerRule.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return consultRow(GROUP_ID) != null;
			}
		});
		// The unread marker is checked on a freshly built row once the group is listed.
		assertEquals(View.VISIBLE, consultRow(GROUP_ID).findViewById(R.id.fragconsult_item_unreadmsg).getVisibility());

		ChatActivity chat = openChat();
		EMConversation conversation = EMChatManager.getInstance().getConversation(GROUP_ID);
		// Opening the chat clears the conversation's unread count.
		assertEquals(0, conversation.getUnreadMsgCount());
		assertEquals("医生您好", text(row(chat, 0)));
		assertEquals("李秀英", ((TextView) row(chat, 0).findViewById(R.id.tv_userid)).getText().toString());

		EMChatManager.getInstance().receiveMessage(groupText(PATIENT_EASE, GROUP_ID, "血压138/86"));
		// Idling the main looper lets the open chat refresh its list; the count stays 0 because
		// the chat is in front.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, rows(chat));
		assertEquals("血压138/86", text(row(chat, 1)));
		assertEquals(0, conversation.getUnreadMsgCount());
	}

	@Test
	public void newGroupCommandStoresTheGroupAndItsContacts() throws Exception {
		// a second patient, made on the server (as when he scans the doctor's code)
		ScannedUser patient = new ScannedUser();
		patient.setDoctorId(DOCTOR_ID);
		patient.setName("张伟");
		patient.setIdCardNo("110105198001010016");
		patient.setPhone("13700137000");
		// Calls the server directly with the login's bearer token; the returned value is the new
		// group's id.
		ResultPassHelper made = NetWorkService.createApi(SelbetorHeartChat.class).doctorCreateUser(
				NetWorkService.bear + DoctorVipApplication.getInstance().getToken().getAccess_token(), patient);
		final String groupId = made.getValue();
		// The group is not stored locally yet, so only the command below can bring it in.
		assertEquals(null, HeartChatGroupDao.getIntance().getHCGbyGroupId(groupId));

		EMMessage command = groupText("AppAdmin", groupId, "新的咨询");
		// An AppAdmin message with action new_group should make the app fetch and store the group;
		// the test then waits for its consult row.
		command.setAttribute("command", "{\"action\":\"new_group\"}");
		EMChatManager.getInstance().receiveMessage(command);
		StubServerRule.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return consultRow(groupId) != null;
			}
		});

		// The group is named after the patient and saved with the patient's contact (type 1),
		// together with the doctor and the assistant contacts.
		HeartChatGroup hcg = HeartChatGroupDao.getIntance().getHCGbyGroupId(groupId);
		assertEquals("张伟", hcg.getGroupName());
		User pati = UserDao.getIntance().getUser(hcg.getUserEase());
		assertEquals("张伟", pati.getNick());
		assertEquals(1, pati.getType());
		assertEquals("王建国", UserDao.getIntance().getUser("doctor_wjg").getNick());
		assertEquals("医助", UserDao.getIntance().getUser("seat_zhang").getNick());
	}

	@Test
	public void groupsWithoutADoctorNameInTheirDescriptionAreAllSaved() {
		// "咨询-" has nothing after the dash, giving an empty nick; with no description at all the
		// nick falls back to 医生. Both groups must still be saved.
		HeartChatGroup dashOnly = new HeartChatGroup();
		dashOnly.setGroupId("146000000000101");
		dashOnly.setGroupDesc("咨询-");
		dashOnly.setDocEase("doctor_dash");
		HeartChatGroup noDesc = new HeartChatGroup();
		noDesc.setGroupId("146000000000102");
		noDesc.setDocEase("doctor_none");
		HeartChatGroupDao.getIntance().saveHeartChatGroupList(Arrays.asList(dashOnly, noDesc));

		assertEquals("", UserDao.getIntance().getUser("doctor_dash").getNick());
		assertEquals("医生", UserDao.getIntance().getUser("doctor_none").getNick());
		assertNotNull(HeartChatGroupDao.getIntance().getHCGbyGroupId("146000000000102"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start runs: the chart pictures are really decoded
	public void dateTimeArrivedMarksTheRowAndBringsTheCharts() throws Exception {
		assertEquals(View.GONE, consultRow(GROUP_ID).findViewById(R.id.fragconsult_item_recheckon).getVisibility());
		EMMessage command = groupText("AppAdmin", GROUP_ID, "复诊时间到了");
		command.setAttribute("command", "{\"action\":\"dateTimeArrived\"}");
		// Counts per chart kind: one ECG, no blood pressure, two blood sugar.
		command.setAttribute("ecgTimes", "1");
		command.setAttribute("bpTimes", "0");
		command.setAttribute("bsTimes", "2");
		EMChatManager.getInstance().receiveMessage(command);
		final EMConversation conversation = EMChatManager.getInstance().getConversation(GROUP_ID);
		StubServerRule.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Four messages: the command itself, then one per kind in the order ECG, blood
				// pressure, blood sugar. A kind with no data, blood pressure here, becomes a text
				// instead of a picture.
				return conversation.getMsgCount() == 4;
			}
		});
		assertEquals(View.VISIBLE, consultRow(GROUP_ID).findViewById(R.id.fragconsult_item_recheckon).getVisibility());
		NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification is raised for the arrival.
		assertEquals(1, shadowOf(notifications).size());

		List<EMMessage> messages = conversation.getAllMessages();
		assertEquals(EMMessage.Type.IMAGE, messages.get(1).getType());
		assertEquals("暂无已记录的【血压】数据", ((TextMessageBody) messages.get(2).getBody()).getMessage());
		assertEquals(EMMessage.Type.IMAGE, messages.get(3).getType());
		// The two picture messages have their files written locally and are sent as the assistant
		// seat_zhang.
		for (int i : new int[] { 1, 3 }) {
			assertTrue(new File(((ImageMessageBody) messages.get(i).getBody()).getLocalUrl()).length() > 0);
			assertEquals("seat_zhang", messages.get(i).getFrom());
		}

		ChatActivity chat = openChat();
		assertEquals(4, rows(chat));
		// The ECG row's drawable is decoded for real under native graphics, so the plot check can
		// read its pixels.
		StubServerRule.assertEcgPlot(((BitmapDrawable) ((ImageView) row(chat, 1).findViewById(R.id.image)).getDrawable()).getBitmap());
		assertNotNull(((ImageView) row(chat, 3).findViewById(R.id.image)).getDrawable());
	}

	@Test
	public void chatButtonsOpenTheirScreensForTheGroup() throws Exception {
		ChatActivity chat = openChat();
		chat.findViewById(R.id.btn_patientinfo).performClick();
		PatientMenuActivity card = StubServerRule.next(chat, PatientMenuActivity.class);
		assertEquals("李秀英个人资料", ((TextView) card.findViewById(R.id.title_name)).getText().toString());
		// opened from the group chat, its send button goes back to the chat
		card.findViewById(R.id.patient_menu_sendmsg).performClick();
		// Opened from the group chat, the card's send button only finishes it and starts nothing.
		assertTrue(card.isFinishing());
		assertEquals(null, shadowOf(card).getNextStartedActivity());

		// Buttons and screens are paired by index; each click's intent must carry the group id.
		int[] buttons = { R.id.btn_ecgview, R.id.btn_medication, R.id.btn_more };
		Class<?>[] screens = { HealthDatActivity.class, PillActivity.class, ReExamActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			chat.findViewById(buttons[i]).performClick();
			// peek shows the screen started last without removing it, so each pass sees the screen
			// its own click started.
			Intent intent = shadowOf(chat).peekNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			assertEquals(GROUP_ID, intent.getStringExtra("groupId"));
		}
		// next takes the last started intent, which is ReExamActivity's from the final loop pass.
		ReExamActivity reExam = StubServerRule.next(chat, ReExamActivity.class);
		assertEquals("请为当前患者李秀英预约复诊时间",
				((TextView) reExam.findViewById(R.id.reexam_name)).getText().toString());
	}
}
