// Stand-in for the Easemob chat SDK class com.easemob.chat.EMChatManager (the real SDK can't be had).
package com.easemob.chat;

import android.text.TextUtils;
import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The chat service, kept in the app's process: sign-in, the conversations in memory, sending,
 * and the delivery of incoming messages to the registered listeners. There is no network: a
 * sent message is stored and reported sent, and an incoming message is put in through
 * receiveMessage (by a test or a try, standing in for the chat server).
 * Callbacks and events run on the calling thread, before the call returns.
 */
public class EMChatManager {

	private static final String TAG = "EMChatManager";

	public static final int ERROR_INVALID_USER_OR_PASSWORD = 202;
	public static final int ERROR_INVALID_RECEIPT = 500;

	private static EMChatManager instance;

	private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();
	private final List<ListenerEntry> listeners = new CopyOnWriteArrayList<ListenerEntry>();
	private String currentUser;
	private String currentUserNick;

	private static class ListenerEntry {
		final EMEventListener listener;
		final Set<EMNotifierEvent.Event> events;

		ListenerEntry(EMEventListener listener, Set<EMNotifierEvent.Event> events) {
			this.listener = listener;
			this.events = events;
		}
	}

	private EMChatManager() {
	}

	public static synchronized EMChatManager getInstance() {
		if (instance == null) {
			instance = new EMChatManager();
		}
		return instance;
	}

	/**
	 * Signs in: any non-empty user name with a non-empty password succeeds, anything else fails
	 * through onError. Signing in as another user drops the previous user's conversations.
	 */
	public void login(String userName, String password, EMCallBack callback) {
		if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
			Log.w(TAG, "login failed: empty user name or password");
			if (callback != null) {
				callback.onError(ERROR_INVALID_USER_OR_PASSWORD, "invalid user name or password");
			}
			return;
		}
		synchronized (this) {
			if (currentUser != null && !currentUser.equals(userName)) {
				conversations.clear();
			}
			currentUser = userName;
		}
		Log.i(TAG, "logged in as " + userName);
		if (callback != null) {
			callback.onSuccess();
		}
	}

	/**
	 * Signs out and drops every conversation and listener. Also the way for a test to start from an
	 * empty chat service, since this singleton lives as long as the process.
	 */
	public synchronized void logout() {
		currentUser = null;
		currentUserNick = null;
		conversations.clear();
		listeners.clear();
	}

	/** The signed-in user name, or null before login. */
	public synchronized String getCurrentUser() {
		return currentUser;
	}

	/** Stores the nick shown to others for the signed-in user; false when nobody is signed in. */
	public synchronized boolean updateCurrentUserNick(String nick) {
		if (currentUser == null) {
			return false;
		}
		currentUserNick = nick;
		Log.i(TAG, "nick of " + currentUser + " is now " + currentUserNick);
		return true;
	}

	/** The conversation with a user or group, made empty when there is none yet. */
	public synchronized EMConversation getConversation(String userName) {
		EMConversation conversation = conversations.get(userName);
		if (conversation == null) {
			conversation = new EMConversation(userName);
			conversations.put(userName, conversation);
		}
		return conversation;
	}

	/** Removes every message of a conversation; false when there was no such conversation. */
	public synchronized boolean clearConversation(String userName) {
		EMConversation conversation = conversations.get(userName);
		if (conversation == null) {
			return false;
		}
		conversation.clear();
		return true;
	}

	/**
	 * Sends a message to its receiver (getTo): it joins that conversation with status SUCCESS
	 * and onSuccess is called. A message without a receiver fails with status FAIL and onError.
	 */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		if (TextUtils.isEmpty(message.getTo())) {
			message.status = EMMessage.Status.FAIL;
			if (callback != null) {
				callback.onError(ERROR_INVALID_RECEIPT, "message has no receiver");
			}
			return;
		}
		message.status = EMMessage.Status.INPROGRESS;
		if (message.getFrom() == null) {
			message.setFrom(getCurrentUser());
		}
		getConversation(message.getTo()).addMessage(message);
		message.status = EMMessage.Status.SUCCESS;
		message.isDelivered = true;
		if (callback != null) {
			callback.onProgress(100, null);
			callback.onSuccess();
		}
	}

	/**
	 * Test and try hook, standing in for the chat server: a message arrives. It joins the
	 * conversation of its group (getTo) for a group chat, of its sender (getFrom) otherwise,
	 * counts as unread, and every listener registered for EventNewMessage gets it as the
	 * event's data. A group message without a group id or a single message without a sender
	 * is refused with IllegalArgumentException.
	 */
	public void receiveMessage(EMMessage message) {
		message.direct = EMMessage.Direct.RECEIVE;
		message.status = EMMessage.Status.SUCCESS;
		message.setUnread(true);
		if (message.getTo() == null && message.getChatType() == EMMessage.ChatType.Chat) {
			message.setTo(getCurrentUser());
		}
		String conversationId = message.getChatType() == EMMessage.ChatType.GroupChat
				? message.getTo() : message.getFrom();
		if (TextUtils.isEmpty(conversationId)) {
			throw new IllegalArgumentException("incoming message has no "
					+ (message.getChatType() == EMMessage.ChatType.GroupChat ? "group (to)" : "sender (from)"));
		}
		getConversation(conversationId).addMessage(message);
		EMNotifierEvent event = new EMNotifierEvent(EMNotifierEvent.Event.EventNewMessage, message);
		for (ListenerEntry entry : listeners) {
			if (entry.events.contains(EMNotifierEvent.Event.EventNewMessage)) {
				entry.listener.onEvent(event);
			}
		}
	}

	/** Registers a listener for the given events; registering it again replaces its events. */
	public void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
		Set<EMNotifierEvent.Event> wanted = EnumSet.noneOf(EMNotifierEvent.Event.class);
		wanted.addAll(Arrays.asList(events));
		unregisterEventListener(listener);
		listeners.add(new ListenerEntry(listener, wanted));
	}

	public void unregisterEventListener(EMEventListener listener) {
		for (ListenerEntry entry : listeners) {
			if (entry.listener == listener) {
				listeners.remove(entry);
			}
		}
	}
}
