/*
 * Shows one group chat and a side panel about its patient. onCreate resolves the group id, loads
 * its HeartChatGroup and chat conversation, fills the panel, and starts PatientMHTask, whose
 * result patientHandler writes into the panel. Sent texts and incoming messages for this group
 * both end in refresh, which reloads all of the conversation's messages into MessageAdapter and
 * scrolls to the last one. The activity listens for new-message events from onCreate until
 * onDestroy, and the other buttons open patient screens given the same group id.
 */
package com.selbetor.doctorvip.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.ImageUtils;
import com.selbetor.doctorvip.BaseActivity;
import com.selbetor.doctorvip.R;
import com.selbetor.doctorvip.dao.HeartChatGroupDao;
import com.selbetor.doctorvip.easemob.task.PatientMHTask;
import com.selbetor.doctorvip.util.StringUtil;
import com.selbetor.doctorvip.util.UserChatUtils;
import com.selbetor.shared.datamodel.HeartChatGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 群聊界面: the group named by the "userId" extra (a group id), its messages, the patient panel and
 * the buttons to the patient's card, health data, pills and re-exam.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener, EMEventListener {

	/**
	 * The group id from the "userId" extra; it is the conversation key, the receiver of sent
	 * messages and the "groupId" extra passed to other screens.
	 */
	private String groupId;
	private HeartChatGroup hcg;
	private EMConversation conversation;
	private ListView listView;
	private EditText sendEdit;
	private MessageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);

		groupId = getIntent().getStringExtra("userId");
		hcg = HeartChatGroupDao.getIntance().getHCGbyGroupId(groupId);
		conversation = EMChatManager.getInstance().getConversation(groupId);
		// Opening the chat counts its messages as read.
		conversation.resetUnreadMsgCount();

		listView = (ListView) findViewById(R.id.list);
		sendEdit = (EditText) findViewById(R.id.et_sendmessage);
		// Built only after conversation is set, because MessageAdapter's field initializer copies
		// conversation.getAllMessages().
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);

		findViewById(R.id.btn_send).setOnClickListener(this);
		findViewById(R.id.btn_patientinfo).setOnClickListener(this);
		findViewById(R.id.btn_ecgview).setOnClickListener(this);
		findViewById(R.id.btn_medication).setOnClickListener(this);
		findViewById(R.id.btn_more).setOnClickListener(this);

		// With no stored group for this id, the title and panel keep their layout text and no
		// patient data is fetched.
		if (hcg != null) {
			((TextView) findViewById(R.id.title_name)).setText(hcg.getGroupName());
			((TextView) findViewById(R.id.panel_name)).setText(hcg.getGroupName());
			((TextView) findViewById(R.id.panel_age)).setText(StringUtil.getAgeByIdCard(hcg.getUserId()) + "岁");
			((TextView) findViewById(R.id.panel_gender)).setText(StringUtil.getGender(hcg.getUserId()));
			((TextView) findViewById(R.id.panel_pnote)).setText(hcg.getDocNote());
			// patientHandler is a field initializer, so it already exists here before the task can
			// post to it.
			new PatientMHTask(patientHandler, hcg.getUserId()).start();
		}
		// Only new-message events are delivered; onDestroy unregisters so events stop reaching
		// this activity once it is destroyed.
		EMChatManager.getInstance().registerEventListener(this,
				new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage });
	}

	@Override
	protected void onDestroy() {
		EMChatManager.getInstance().unregisterEventListener(this);
		super.onDestroy();
	}

	@SuppressLint("HandlerLeak")
	private Handler patientHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Other message codes from the task are ignored, leaving the history and pill fields
			// as they were.
			if (msg.what == PatientMHTask.OBTAIN_PATIENTINFO_SUCCESS) {
				Bundle data = msg.getData();
				((TextView) findViewById(R.id.panel_phh)).setText(data.getString("phhbs") + " "
						+ data.getString("phhss") + " " + data.getString("phhjzs"));
				((TextView) findViewById(R.id.panel_pill)).setText(data.getString("pill"));
			}
		}
	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Send is handled apart because it stays on this screen; every other registered button
		// opens a screen.
		if (id == R.id.btn_send) {
			sendText();
			return;
		}
		Intent intent;
		if (id == R.id.btn_patientinfo) {
			intent = new Intent(this, PatientMenuActivity.class);
			// Tells PatientMenuActivity it was opened from a group chat, passed as the ordinal of
			// ChatType.GroupChat.
			intent.putExtra("From", EMMessage.ChatType.GroupChat.ordinal());
		} else if (id == R.id.btn_ecgview) {
			intent = new Intent(this, HealthDatActivity.class);
		} else if (id == R.id.btn_medication) {
			intent = new Intent(this, PillActivity.class);
		} else {
			// Reached only by btn_more, the one remaining button given this listener.
			intent = new Intent(this, ReExamActivity.class);
		}
		intent.putExtra("groupId", groupId);
		startActivity(intent);
	}

	private void sendText() {
		String text = sendEdit.getText().toString();
		// Text that is empty or only whitespace is not sent; other text is sent untrimmed.
		if (TextUtils.isEmpty(text.trim())) {
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.setChatType(EMMessage.ChatType.GroupChat);
		message.setReceipt(groupId);
		message.addBody(new TextMessageBody(text));
		// The box is cleared at once, before the send result comes back.
		sendEdit.setText("");
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				refresh();
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String message) {
				// Refreshes on failure as on success, so the list shows the conversation as it
				// stands after the attempt.
				refresh();
			}
		});
	}

	@Override
	public void onEvent(EMNotifierEvent event) {
		EMMessage message = (EMMessage) event.getData();
		// Only messages addressed to this group update the screen; groupId is null when the intent
		// had no "userId" extra.
		if (groupId != null && groupId.equals(message.getTo())) {
			conversation.resetUnreadMsgCount();
			refresh();
		}
	}

	private void refresh() {
		// Runs the update on the UI thread, where the adapter and list may be changed, since
		// refresh is called from the send callbacks and from onEvent.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter.setMessages(conversation.getAllMessages());
				listView.setSelection(adapter.getCount() - 1);
			}
		});
	}

	private class MessageAdapter extends BaseAdapter {
		/**
		 * Starts with a copy of the conversation's messages; setMessages later keeps the given
		 * list itself.
		 */
		private List<EMMessage> messages = new ArrayList<EMMessage>(conversation.getAllMessages());

		void setMessages(List<EMMessage> list) {
			messages = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Must match the four values of getItemViewType, so the list only hands back a
			// recycled row of the same layout.
			return 4;
		}

		@Override
		public int getItemViewType(int position) {
			EMMessage message = messages.get(position);
			// Image adds 2 and sent adds 1: received text 0, sent text 1, received image 2, sent
			// image 3.
			return (message.getType() == EMMessage.Type.IMAGE ? 2 : 0)
					+ (message.direct == EMMessage.Direct.SEND ? 1 : 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EMMessage message = messages.get(position);
			boolean sent = message.direct == EMMessage.Direct.SEND;
			// A recycled view already has the layout for this type, so only new rows are inflated.
			if (convertView == null) {
				int layout;
				if (message.getType() == EMMessage.Type.IMAGE) {
					layout = sent ? R.layout.row_sent_picture : R.layout.row_received_picture;
				} else {
					layout = sent ? R.layout.row_sent_message : R.layout.row_received_message;
				}
				convertView = getLayoutInflater().inflate(layout, parent, false);
			}
			ImageView head = (ImageView) convertView.findViewById(R.id.iv_userhead);
			// Sent rows show the logged-in user's avatar; received rows show the sender's avatar
			// and nick.
			if (sent) {
				UserChatUtils.setCurrentUserAvatar(ChatActivity.this, head);
			} else {
				UserChatUtils.setUserAvatar(ChatActivity.this, message.getFrom(), head);
				UserChatUtils.setUserNick(message.getFrom(), (TextView) convertView.findViewById(R.id.tv_userid));
			}
			if (message.getType() == EMMessage.Type.IMAGE) {
				// The image is read from its local file and decoded scaled with 480 by 480 as the
				// target size.
				String path = ((ImageMessageBody) message.getBody()).getLocalUrl();
				((ImageView) convertView.findViewById(R.id.image))
						.setImageBitmap(ImageUtils.decodeScaleImage(path, 480, 480));
			} else {
				((TextView) convertView.findViewById(R.id.tv_chatcontent))
						.setText(((TextMessageBody) message.getBody()).getMessage());
			}
			return convertView;
		}
	}
}
