/*
 * Stores notification messages in the app_notification_msgs table of the per-user database opened
 * through DbOpenHelper, with one row per messageID. Callers share one instance, built lazily from
 * the application's user name, until reset drops it. Save and update turn a message into
 * ContentValues and store the two status enums as ordinal numbers. getMsgById reads the columns
 * back one by one. getRecheckGroupIds and deleteByGroupId work on the easemob_string column
 * instead of the id, reading or removing every row that carries a given value.
 */
package com.selbetor.doctorvip.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selbetor.doctorvip.DoctorVipApplication;
import com.selbetor.shared.datamodel.AppNotificationMessage;

import java.util.HashSet;
import java.util.Set;

/**
 * Dao for notification message
 */
public class AppNotificationMessageDao {
	
	/**
	 * DbOpenHelper builds its CREATE TABLE statement from this name and the column constants
	 * below, so renaming one changes only databases created afterwards; existing files keep their
	 * old names.
	 */
	public static final String TABLE_NAME = "app_notification_msgs";
	
	/*
	 * column names for notification message table
	 */
	
	public static final String COLUMN_NAME_MESSAGE = "message";
	/**
	 * This column is the table's TEXT primary key, so inserting a second message with an id
	 * already present does not replace the stored row.
	 */
	public static final String COLUMN_NAME_MSG_ID = "messageID";
	public static final String COLUMN_NAME_TIME = "time";
	public static final String COLUMN_NAME_SUBJECT = "subject";
	public static final String COLUMN_NAME_STATUS = "status";
	public static final String COLUMN_NAME_ASK_STATUS = "ask_status";
	public static final String COLUMN_NAME_TESTTIME = "test_time";
	public static final String COLUMN_NAME_DOCTOR_IDCARDNO = "doctor_idcardno";
	public static final String COLUMN_NAME_REGISTER_IDCARDNO = "register_idcardno";
	public static final String COLUMN_NAME_PATIENT_IDCARDNO = "patient_idcardno";
	public static final String COLUMN_NAME_MSG_LEVEL = "msg_level";
	public static final String COLUMN_NAME_MSG_EASEMOB_STRING = "easemob_string";
	public static final String COLUMN_NAME_MSG_OTHER = "msg_other"; 
		
	
	/**
	 * Shared instance returned by getIntance; reset sets it back to null so the next call builds a
	 * new one.
	 */
	private static AppNotificationMessageDao intance;
	private DbOpenHelper dbHelper;
	
	
	public static AppNotificationMessageDao getIntance() {
		if (intance == null) {
			intance = new AppNotificationMessageDao(DoctorVipApplication.getInstance(), 
					DoctorVipApplication.getInstance().getUserName());
		}
		return intance;
	}
	
	/**
	 * The dbfile prefix is used only if DbOpenHelper has no cached helper yet; otherwise the
	 * existing helper and its file are reused.
	 */
	public AppNotificationMessageDao(Context context, String dbfile) {
		dbHelper = DbOpenHelper.getInstance(context, dbfile);
	}
	
	/**
	 * save a notification message to database
	 * @param msg the message to save
	 * @return the row id of the inserted message, or -1 if the database is not open
	 */
	public synchronized Integer saveMessage(AppNotificationMessage msg) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int _id = -1;
		if (db.isOpen()) {
			ContentValues vals = new ContentValues();
			vals.put(COLUMN_NAME_MESSAGE, msg.getMessage());
			vals.put(COLUMN_NAME_SUBJECT, msg.getSubject());
			vals.put(COLUMN_NAME_MSG_ID, msg.getMsgId());
			vals.put(COLUMN_NAME_TIME, msg.getTime());
			vals.put(COLUMN_NAME_TESTTIME, msg.getTestTime());
			// Enums are stored as ordinals, so reordering the enum constants changes what already
			// stored rows mean; getMsgById maps them back by comparing ordinals.
			vals.put(COLUMN_NAME_ASK_STATUS, msg.getAskStatus().ordinal());
			vals.put(COLUMN_NAME_STATUS, msg.getStatus().ordinal());
			vals.put(COLUMN_NAME_DOCTOR_IDCARDNO, msg.getMsgDoctorIdCardNo());
			vals.put(COLUMN_NAME_REGISTER_IDCARDNO, msg.getMsgRegisterIdCardNo());
			vals.put(COLUMN_NAME_PATIENT_IDCARDNO, msg.getMsgPatientIdCardNo());
			vals.put(COLUMN_NAME_MSG_EASEMOB_STRING, msg.getMsgEaseMobString());
			vals.put(COLUMN_NAME_MSG_LEVEL, msg.getMsgLevel());
			vals.put(COLUMN_NAME_MSG_OTHER, msg.getMsgOther());
			db.insert(TABLE_NAME, null, vals);
			// last_insert_rowid is read on the same connection straight after the insert, and
			// synchronized keeps another saveMessage on this instance from inserting in between.
			// Because the primary key is text, the value is SQLite's implicit row number, not the
			// messageID.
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
	 * @param msgId id of the message to update
	 * @param vals the new column values
	 */
	public void updateMessage(String msgId, ContentValues vals) {
		// Rows are matched on messageID; an id with no row updates nothing and raises no error.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.update(TABLE_NAME, vals, AppNotificationMessageDao.COLUMN_NAME_MSG_ID + " = ?", new String[]{msgId});
		}
	}
	
	/**
	 * Writes every column, messageID included, to the row whose messageID equals msg.getMsgId(); a
	 * message that was never saved is not inserted by this call.
	 */
	public void updateMessage(AppNotificationMessage msg) {
		ContentValues vals = new ContentValues();
		vals.put(COLUMN_NAME_MESSAGE, msg.getMessage());
		vals.put(COLUMN_NAME_SUBJECT, msg.getSubject());
		vals.put(COLUMN_NAME_MSG_ID, msg.getMsgId());
		vals.put(COLUMN_NAME_TIME, msg.getTime());
		vals.put(COLUMN_NAME_TESTTIME, msg.getTestTime());
		vals.put(COLUMN_NAME_STATUS, msg.getStatus().ordinal());
		vals.put(COLUMN_NAME_ASK_STATUS, msg.getAskStatus().ordinal());
		vals.put(COLUMN_NAME_DOCTOR_IDCARDNO, msg.getMsgDoctorIdCardNo());
		vals.put(COLUMN_NAME_REGISTER_IDCARDNO, msg.getMsgRegisterIdCardNo());
		vals.put(COLUMN_NAME_PATIENT_IDCARDNO, msg.getMsgPatientIdCardNo());
		vals.put(COLUMN_NAME_MSG_EASEMOB_STRING, msg.getMsgEaseMobString());
		vals.put(COLUMN_NAME_MSG_LEVEL, msg.getMsgLevel());
		vals.put(COLUMN_NAME_MSG_OTHER, msg.getMsgOther());
		updateMessage(msg.getMsgId(), vals);
	}


	/**
	 * query a notification message knowing its message id
	 * @param msgId id of the message
	 * @return the message, or null if not found
	 */
	public AppNotificationMessage getMsgById(String msgId) {
		// Returns early because rawQuery rejects a null selection argument.
		if(msgId==null){
			return null;
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		AppNotificationMessage msg = null;
		if (db.isOpen()) {
			Cursor c = db.rawQuery("select * from " + TABLE_NAME + " where "
					+ AppNotificationMessageDao.COLUMN_NAME_MSG_ID
					+ " = ?", new String[]{msgId});
			// Only the first row is read; since messageID is the primary key, at most one row can
			// match.
			if (c.moveToFirst()) {
				msg = new AppNotificationMessage();
				String subject = c.getString(c.getColumnIndex(COLUMN_NAME_SUBJECT));
				String message = c.getString(c.getColumnIndex(COLUMN_NAME_MESSAGE));
				// The schema declares time and test_time as TEXT, so the saved longs are held as
				// text and getLong converts them back to numbers.
				long time = c.getLong(c.getColumnIndex(COLUMN_NAME_TIME));
				long testTime = c.getLong(c.getColumnIndex(COLUMN_NAME_TESTTIME));
				int status = c.getInt(c.getColumnIndex(COLUMN_NAME_STATUS));
				msgId = c.getString(c.getColumnIndex(COLUMN_NAME_MSG_ID));
				int ask_status = c.getInt(c.getColumnIndex(COLUMN_NAME_ASK_STATUS));
				String msgDoctorIdCardNo = c.getString(c.getColumnIndex(COLUMN_NAME_DOCTOR_IDCARDNO));
				String msgRegisterIdCardNo = c.getString(c.getColumnIndex(COLUMN_NAME_REGISTER_IDCARDNO));
				String msgPateintIdCardNo = c.getString(c.getColumnIndex(COLUMN_NAME_PATIENT_IDCARDNO));
				String msgEaseMobString = c.getString(c.getColumnIndex(COLUMN_NAME_MSG_EASEMOB_STRING));
				String msgLevel = c.getString(c.getColumnIndex(COLUMN_NAME_MSG_LEVEL));
				String msgOther = c.getString(c.getColumnIndex(COLUMN_NAME_MSG_OTHER));
				msg.setMessage(message);
				msg.setMsgId(msgId);
				msg.setSubject(subject);
				msg.setTime(time);
				msg.setTestTime(testTime);
				msg.setMsgDoctorIdCardNo(msgDoctorIdCardNo);
				msg.setMsgRegisterIdCardNo(msgRegisterIdCardNo);
				msg.setMsgPatientIdCardNo(msgPateintIdCardNo);
				msg.setMsgEaseMobString(msgEaseMobString);
				msg.setMsgLevel(msgLevel);
				msg.setMsgOther(msgOther);
				// An ordinal matching neither constant leaves setAskStatus (and below, setStatus)
				// uncalled.
				if (ask_status == AppNotificationMessage.NotifyDoctorAskStatus.ASK.ordinal()) {
					msg.setAskStatus(AppNotificationMessage.NotifyDoctorAskStatus.ASK);
				} else if (ask_status == AppNotificationMessage.NotifyDoctorAskStatus.UNASK.ordinal()) {
					msg.setAskStatus(AppNotificationMessage.NotifyDoctorAskStatus.UNASK);
				}
				if (status == AppNotificationMessage.NotificationMesageStatus.READ.ordinal()) {
					msg.setStatus(AppNotificationMessage.NotificationMesageStatus.READ);
				} else if (status == AppNotificationMessage.NotificationMesageStatus.UNREAD.ordinal()) {
					msg.setStatus(AppNotificationMessage.NotificationMesageStatus.UNREAD);
				}
			}
			c.close();
		}
		return msg;
	}
	
	/**
	 * Collects easemob_string from rows whose msg_other is the literal dateTimeArrived. The Set
	 * removes duplicates, so three such rows with the same value give one entry. If nothing
	 * matches or the database is not open, the result is empty.
	 */
	public Set<String> getRecheckGroupIds(){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Set<String> groupIds=new HashSet<String>();
		if (db.isOpen()) {
			Cursor c = db.rawQuery("select "+COLUMN_NAME_MSG_EASEMOB_STRING+" from " + TABLE_NAME + " where "
					+ AppNotificationMessageDao.COLUMN_NAME_MSG_OTHER+" =?", new String[]{"dateTimeArrived"});
			while(c.moveToNext()){
				
				groupIds.add(c.getString(c.getColumnIndex(COLUMN_NAME_MSG_EASEMOB_STRING)));
			}
		c.close();
		}
		return groupIds;
	}
	
	/**
	 * Removes every row whose easemob_string equals group_id, so all notifications carrying that
	 * value go in one call.
	 */
	public void deleteByGroupId(String group_id){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// a null id matches no row
		if (db.isOpen() && group_id != null) {
			db.delete(TABLE_NAME, AppNotificationMessageDao.COLUMN_NAME_MSG_EASEMOB_STRING
					+ " = ?", new String[]{group_id});
		}
	}
	
	/**
	 * delete one message from database knowing its message id
	 * @param msgId id of the message to delete
	 */
	public void deleteMessage(String msgId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// a null id matches no row
		if (db.isOpen() && msgId != null) {
			db.delete(TABLE_NAME, AppNotificationMessageDao.COLUMN_NAME_MSG_ID
					+ " = ?", new String[]{msgId});
		}
	}
	
	/**
	 * Clears only the cached DAO. The DbOpenHelper singleton stays, so a DAO built after reset
	 * still uses the old database file unless DbOpenHelper.closeDB ran first.
	 */
	public void reset() {
		if (intance != null) {
			intance = null;
		}
	}

}
