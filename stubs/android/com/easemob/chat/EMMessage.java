// Stand-in for the Easemob chat SDK class com.easemob.chat.EMMessage (the real SDK can't be had).
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One chat message: its kind, its two sides, one body and a set of named attributes
 * (String, boolean or int values). Every message gets a unique id and the current time in ms.
 */
public class EMMessage {

	public enum Type {
		TXT, IMAGE
	}

	public enum ChatType {
		Chat, GroupChat
	}

	public enum Direct {
		SEND, RECEIVE
	}

	// The ordinals are stored in the chat history table, so the order stays as it is.
	public enum Status {
		SUCCESS, FAIL, INPROGRESS, CREATE
	}

	public Direct direct;
	public Status status = Status.CREATE;
	public boolean isAcked = false;
	public boolean isDelivered = false;

	private Type type;
	private ChatType chatType = ChatType.Chat;
	private String msgId;
	private long msgTime;
	private String from;
	private String to;
	private boolean unread;
	private MessageBody body;
	private final Map<String, Object> attributes = new LinkedHashMap<String, Object>();

	EMMessage(Type type, Direct direct) {
		this.type = type;
		this.direct = direct;
		this.msgId = UUID.randomUUID().toString();
		this.msgTime = System.currentTimeMillis();
	}

	/** A message written on this device: from the signed-in user, not unread. */
	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage(type, Direct.SEND);
		message.from = EMChatManager.getInstance().getCurrentUser();
		message.unread = false;
		return message;
	}

	/** A message coming in: to the signed-in user, unread until its conversation is read. */
	public static EMMessage createReceiveMessage(Type type) {
		EMMessage message = new EMMessage(type, Direct.RECEIVE);
		message.to = EMChatManager.getInstance().getCurrentUser();
		message.unread = true;
		return message;
	}

	public Type getType() {
		return type;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	/** Sets the receiver: a user name for a single chat, the group id for a group chat. */
	public void setReceipt(String receipt) {
		this.to = receipt;
	}

	public boolean isUnread() {
		return unread;
	}

	public void setUnread(boolean unread) {
		this.unread = unread;
	}

	public MessageBody getBody() {
		return body;
	}

	/** A message holds one body; adding another replaces it. */
	public void addBody(MessageBody body) {
		this.body = body;
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public void setAttribute(String name, boolean value) {
		attributes.put(name, Boolean.valueOf(value));
	}

	public void setAttribute(String name, int value) {
		attributes.put(name, Integer.valueOf(value));
	}

	/**
	 * A String attribute as set; a boolean or number attribute in its text form.
	 * @throws EaseMobException when the message has no such attribute
	 */
	public String getStringAttribute(String name) throws EaseMobException {
		Object value = attributes.get(name);
		if (value == null) {
			throw new EaseMobException("attribute " + name + " not found");
		}
		return value instanceof String ? (String) value : String.valueOf(value);
	}

	public String getStringAttribute(String name, String defaultValue) {
		Object value = attributes.get(name);
		if (value == null) {
			return defaultValue;
		}
		return value instanceof String ? (String) value : String.valueOf(value);
	}

	/**
	 * @throws EaseMobException when the attribute is missing or is not a whole number
	 */
	public int getIntAttribute(String name) throws EaseMobException {
		Object value = attributes.get(name);
		if (value == null) {
			throw new EaseMobException("attribute " + name + " not found");
		}
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		try {
			return Integer.parseInt(String.valueOf(value).trim());
		} catch (NumberFormatException e) {
			throw new EaseMobException("attribute " + name + " is not an int: " + value);
		}
	}

	public int getIntAttribute(String name, int defaultValue) {
		try {
			return getIntAttribute(name);
		} catch (EaseMobException e) {
			return defaultValue;
		}
	}

	/** The attributes in the order they were set, for MessageEncoder. */
	Map<String, Object> attributes() {
		return attributes;
	}

	@Override
	public String toString() {
		return "msg{id:" + msgId + ", from:" + from + ", to:" + to + ", type:" + type
				+ ", chatType:" + chatType + ", body:" + body + "}";
	}
}
