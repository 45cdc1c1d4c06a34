// Stand-in for the Easemob chat SDK class com.easemob.chat.EMConversation (the real SDK can't be had).
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages with one user or in one group, kept in memory in the order they were added,
 * and the count of received messages not read yet.
 */
public class EMConversation {

	private final String userName;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private int unreadMsgCount = 0;

	EMConversation(String userName) {
		this.userName = userName;
	}

	/** The other side: a user name, or the group id for a group conversation. */
	public String getUserName() {
		return userName;
	}

	/**
	 * Adds a message once (a message whose id is already here is left out). A received message
	 * that is still unread counts as unread.
	 */
	public synchronized void addMessage(EMMessage message) {
		String msgId = message.getMsgId();
		if (msgId != null) {
			for (EMMessage m : messages) {
				if (msgId.equals(m.getMsgId())) {
					return;
				}
			}
		}
		messages.add(message);
		if (message.direct == EMMessage.Direct.RECEIVE && message.isUnread()) {
			unreadMsgCount++;
		}
	}

	/** A copy of the messages, oldest first. */
	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}

	/** The newest message, or null when the conversation is empty. */
	public synchronized EMMessage getLastMessage() {
		if (messages.isEmpty()) {
			return null;
		}
		return messages.get(messages.size() - 1);
	}

	public synchronized int getMsgCount() {
		return messages.size();
	}

	public synchronized int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	/** Marks every message read. */
	public synchronized void resetUnreadMsgCount() {
		for (EMMessage m : messages) {
			m.setUnread(false);
		}
		unreadMsgCount = 0;
	}

	synchronized void clear() {
		messages.clear();
		unreadMsgCount = 0;
	}
}
