/*
 * Keeps chat history in the chat_history table of the per-user database from EaseMobDbOpenHelper,
 * tagging each row with an order id so history can be read back per participant and order.
 * saveMessage stores the whole message as JSON from MessageEncoder, plus separate columns for id,
 * time, direction, status, flags and participant. constructEMMessgae parses the JSON and then
 * overwrites those fields from the columns. Update and delete address rows by the autoincrement
 * _id. Callers share a lazily built static instance that reset clears.
 */
package com.selbetor.doctorvip.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.easemob.chat.EMMessage;
import com.easemob.chat.MessageEncoder;
import com.selbetor.doctorvip.DoctorVipApplication;

import java.util.ArrayList;
import java.util.List;

public class EMMessageDao {
	
	public static final String TABLE_NAME = "chat_history";
	
	// common column names
	public static final String COLUMN_NAME_ID = "_id";
	public static final String COLUMN_NAME_MSG_BODY = "msgbody";
	public static final String COLUMN_NAME_MSG_TIME = "msgtime";
	public static final String COLUMN_NAME_GROUP_NAME = "groupname";
	public static final String COLUMN_NAME_MSG_ID = "msgid";
	public static final String COLUMN_NAME_MSG_DIR = "msgdir";
	public static final String COLUMN_NAME_PARTICIPANT = "participant";
	public static final String COLUMN_NAME_ISACKED = "isacked";
	public static final String COLUMN_NAME_ISDELIVERED = "isdelivered";
	public static final String COLUMN_NAME_STATUS = "status";
	public static final String COLUMN_NAME_ORDER_ID = "order_id";
	
	private static EMMessageDao intance;
	private EaseMobDbOpenHelper dbHelper;
	
	public static EMMessageDao getInstance() {
		if (intance == null) {
			intance = new EMMessageDao(DoctorVipApplication.getInstance(), 
					DoctorVipApplication.getInstance().getUserName());
		}
		return intance;
	}
	/**
	 * Private, so getInstance is the only way to obtain a DAO. dbfile matters only when
	 * EaseMobDbOpenHelper has no cached helper.
	 */
	private EMMessageDao(Context context, String dbfile) {
		dbHelper = EaseMobDbOpenHelper.getInstance(context, dbfile);
	}
	
	/**
	 * save an easemob message to database
	 * @param message the message to save
	 * @param order_id the order the message belongs to
	 * @return the row id of the inserted message, or -1 if the database is not open
	 */
	public synchronized Integer saveMessage(EMMessage message,Long order_id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int _id = -1;
		if (db.isOpen()) {
			ContentValues vals = new ContentValues();
			vals.put(COLUMN_NAME_MSG_ID, message.getMsgId());
			vals.put(COLUMN_NAME_MSG_TIME, message.getMsgTime());
			vals.put(COLUMN_NAME_MSG_DIR, message.direct.ordinal());
			// The booleans are stored as 1 or 0 in INTEGER columns; constructEMMessgae reads any
			// non-zero value as true.
			vals.put(COLUMN_NAME_ISACKED, message.isAcked);
			vals.put(COLUMN_NAME_ISDELIVERED, message.isDelivered);
			vals.put(COLUMN_NAME_STATUS, message.status.ordinal());
			// The order is stored as text; a null order becomes the string "null", and
			// getMessagesByOrderId converts its argument the same way, so those rows are still
			// found with a null order.
			vals.put(COLUMN_NAME_ORDER_ID, String.valueOf(order_id));
			String participant;
			// The participant is the other side: the sender for received messages, the recipient
			// for sent ones. For group chats it is also written as groupname, which
			// constructEMMessgae uses to restore the chat type.
			if (message.direct == EMMessage.Direct.RECEIVE) {
				participant = message.getFrom();
				vals.put(COLUMN_NAME_PARTICIPANT, participant);
			} else {
				participant = message.getTo();
				vals.put(COLUMN_NAME_PARTICIPANT, participant);
			}
			vals.put(COLUMN_NAME_MSG_BODY, MessageEncoder.getJSONMsg(message, true));
			if (message.getChatType() == EMMessage.ChatType.GroupChat) {
				vals.put(COLUMN_NAME_GROUP_NAME, participant);
			}
			db.insert(TABLE_NAME, null, vals);
			// _id is an INTEGER PRIMARY KEY, so this rowid is the new row's _id and can be passed
			// to updateMessage or deleteMessage.
			Cursor cursor = db.rawQuery("select last_insert_rowid() from " + TABLE_NAME, null);
            if (cursor.moveToFirst()) {  
                _id = cursor.getInt(0);  
            }  
            cursor.close();  
		}
		return _id;
	}
	
	
	/**
	 * update message
	 * @param _id row id of the message
	 * @param vals the new column values
	 */
	public void updateMessage(int _id, ContentValues vals) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// The id is bound as text, but the INTEGER affinity of _id makes SQLite compare
			// numerically, so "5" matches row 5.
			db.update(TABLE_NAME, vals, COLUMN_NAME_ID
					+ " = ?", new String[]{String.valueOf(_id)});
		}
	}


	/**
	 * reconstruct an easemob message from the current cursor row
	 * @param c cursor positioned on a chat_history row
	 * @return the message
	 */
	private EMMessage constructEMMessgae(Cursor c) {
		String msgJson = c.getString(c.getColumnIndex(COLUMN_NAME_MSG_BODY));
		EMMessage message = MessageEncoder.getMsgFromJson(msgJson);
		// Values from the columns replace what the JSON held, so the columns decide id, time,
		// direction, status and flags.
		message.setMsgId(c.getString(c.getColumnIndex(COLUMN_NAME_MSG_ID)));
		message.setMsgTime(c.getLong(c.getColumnIndex(COLUMN_NAME_MSG_TIME)));
		int direction = c.getInt(c.getColumnIndex(COLUMN_NAME_MSG_DIR));
		// Any stored direction other than SEND's ordinal becomes RECEIVE.
		if (direction == EMMessage.Direct.SEND.ordinal()) {
			message.direct = EMMessage.Direct.SEND;
		} else {
			message.direct = EMMessage.Direct.RECEIVE;
		}
		int status = c.getInt(c.getColumnIndex(COLUMN_NAME_STATUS));
		// A status matching none of the four ordinals keeps whatever the JSON parse produced.
		if (status == EMMessage.Status.CREATE.ordinal()) {
			message.status = EMMessage.Status.CREATE;
		} else if (status == EMMessage.Status.INPROGRESS.ordinal()) {
			message.status = EMMessage.Status.INPROGRESS;
		} else if (status == EMMessage.Status.SUCCESS.ordinal()) {
			message.status = EMMessage.Status.SUCCESS;
		} else if (status == EMMessage.Status.FAIL.ordinal()) {
			message.status = EMMessage.Status.FAIL;
		}
		int isacked = c.getInt(c.getColumnIndex(COLUMN_NAME_ISACKED));
		if (isacked == 0) {
			message.isAcked = false;
		} else {
			message.isAcked = true;
		}
		int isdelivered = c.getInt(c.getColumnIndex(COLUMN_NAME_ISDELIVERED));
		if (isdelivered == 0) {
			message.isDelivered = false;
		} else {
			message.isDelivered = true;
		}
		
		// Every message loaded from history is marked as read.
		message.setUnread(false);
		
		String groupName = c.getString(c.getColumnIndex(COLUMN_NAME_GROUP_NAME));
		// A null groupname means a one-to-one chat; otherwise the chat is a group and its
		// recipient is set to the group name.
		if (groupName == null) {
			message.setChatType(EMMessage.ChatType.Chat);
		} else {
			message.setChatType(EMMessage.ChatType.GroupChat);
			message.setTo(groupName);
		}
		return message;
	}
	
	/**
	 * get the messages with a participant that belong to an order
	 * @param participants the chat participant
	 * @param order_id the order id
	 * @return the messages found
	 */
	public List<EMMessage> getMessagesByOrderId(String participants,Long order_id) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<EMMessage> messages = new ArrayList<EMMessage>();
		if (db.isOpen()) {
			// Both values must match exactly as text. With no ORDER BY, rows come back in whatever
			// order SQLite returns them.
			Cursor c = db.rawQuery("select * from " + TABLE_NAME 
					+ " where " + COLUMN_NAME_PARTICIPANT + "=? and "+COLUMN_NAME_ORDER_ID+"=?", new String[]{participants,String.valueOf(order_id)});
			while (c.moveToNext()) {
				EMMessage message = constructEMMessgae(c);
				messages.add(message);
			}
			c.close();
		}
		return messages;
	}
	
	
	/**
	 * delete one message from database knowing its row id
	 * @param msgId row id of the message
	 */
	public void deleteMessage(String msgId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// The argument is compared with the _id row number, so passing "12" deletes the row
			// saveMessage returned as 12.
			db.delete(TABLE_NAME, COLUMN_NAME_ID
					+ " = ?", new String[]{msgId});
		}
	}
	
	/**
	 * Clears only this DAO; the cached EaseMobDbOpenHelper and its file stay until its closeDB
	 * runs.
	 */
	public void reset() {
		if (intance != null) {
			intance = null;
		}
	}
	
}
