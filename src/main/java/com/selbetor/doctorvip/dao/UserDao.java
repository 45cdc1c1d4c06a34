/*
 * Stores and reads contacts in one SQLite table of a per-user database, and maps each row to and
 * from a User object. A shared instance is created on first use and opens the database named after
 * the logged-in user. reset drops that instance, so the next getIntance call opens the database
 * for whoever is logged in at that point. Writes use replace for a list or a single contact, and
 * update for a row that already exists. Both reads rebuild each User and compute its alphabetical
 * index header from the nick or, when the nick is empty, the username.
 */
package com.selbetor.doctorvip.dao;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.easemob.util.HanziToPinyin;
import com.selbetor.doctorvip.DoctorVipApplication;
import com.selbetor.doctorvip.easemob.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 和联系人UI相关操作的DAO类 */
@SuppressLint("DefaultLocale")
public class UserDao {
	/** 数据库表名 **/
	public static final String TABLE_NAME = "uers";
	/** 用户账户 **/
	public static final String COLUMN_NAME_ID = "username";
	/** 用户昵称 **/
	public static final String COLUMN_NAME_NICK = "nick";
	/**用户类型**/
	public static final String COLUMN_NAME_TYPE = "model_type";
	/**病历**/
	public static final String COLUMN_NAME_DOC_PATIENTNOTE = "doc_patient_note";
	/**是否陌生人**/
	public static final String COLUMN_NAME_IS_STRANGER = "is_stranger";
	/**性别**/
	public static final String COLUMN_NAME_GENDER = "gender";
	/**
	 * Set once in the constructor. Every method asks it for a readable or writable database and
	 * skips its work when that database is not open.
	 */
	private EaseMobDbOpenHelper dbHelper;

	private static UserDao intance;

	public UserDao(Context context, String dbfile) {
		this.dbHelper = EaseMobDbOpenHelper.getInstance(context, dbfile);
	}

	/**
	 * Builds the shared instance on the first call, using the application context and the
	 * logged-in user's name as the database file. Later calls return the same object until reset
	 * clears it.
	 */
	public static UserDao getIntance() {
		if (intance == null) {
			intance = new UserDao(DoctorVipApplication.getInstance(),
					DoctorVipApplication.getInstance().getUserName());
		}
		return intance;

	}

	/** 保存好友list */
	public void saveContactList(List<User> contactList) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			for (User user : contactList) {
				ContentValues values = new ContentValues();
				values.put(COLUMN_NAME_TYPE, user.getType());
				values.put(COLUMN_NAME_ID, user.getUsername());
				values.put(COLUMN_NAME_DOC_PATIENTNOTE, user.getDocNote());
				values.put(COLUMN_NAME_GENDER, user.getGender());
				// A null nick is left out of the row. Because replace deletes a conflicting row
				// before it inserts, the nick column then takes its default instead of keeping the
				// stored nick.
				if (user.getNick() != null)
					values.put(COLUMN_NAME_NICK, user.getNick());
				db.replace(TABLE_NAME, null, values);
			}
		}
	}
	
	/** 获取单个联系人 */
	public User getUser(String username) {
		// Returns null when the database is not open or no row has this username. The header rules
		// below repeat those in getContactList, so a change to one should be made in both.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		User user = null;
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where "
					+ COLUMN_NAME_ID + " =?", new String[] { username });
			if (cursor.moveToFirst()) {
					String userid = cursor.getString(cursor
							.getColumnIndex(COLUMN_NAME_ID));
					String nick = cursor.getString(cursor
							.getColumnIndex(COLUMN_NAME_NICK));
					int type = cursor.getInt(cursor
							.getColumnIndex(COLUMN_NAME_TYPE));
					String doc_patiNote = cursor.getString(cursor
							.getColumnIndex(COLUMN_NAME_DOC_PATIENTNOTE));

					user = new User();
					user.setType(type);
					user.setUsername(userid);
					user.setNick(nick);
					user.setDocNote(doc_patiNote);
					user.setGender(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_GENDER)));
					
					// The header source is the nick when it is non-empty, otherwise the username.
					// An empty username here makes charAt(0) throw
					// StringIndexOutOfBoundsException.
					String headerName = null;
					if (!TextUtils.isEmpty(user.getNick())) {
						headerName = user.getNick();
					} else {
						headerName = user.getUsername();
					}
					// The two reserved ids get an empty header and a leading digit gives "#".
					// Otherwise the first character goes through HanziToPinyin and the first
					// letter of its first token's target is uppercased; a result outside a-z falls
					// back to "#". For example, nick "9Lee" gives "#".
					if (userid.equals("item_new_friends")
							|| userid.equals("item_groups")) {
						user.setHeader("");
					} else if (Character.isDigit(headerName.charAt(0))) {
						user.setHeader("#");
					} else {
						user.setHeader(HanziToPinyin.getInstance()
								.get(headerName.substring(0, 1)).get(0).target
								.substring(0, 1).toUpperCase());
						char header = user.getHeader().toLowerCase().charAt(0);
						if (header < 'a' || header > 'z') {
							user.setHeader("#");
						}
					}
				}
			cursor.close();
		}
		return user;
	}

	/** 获取好友list */
	public Map<String, User> getContactList() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Keyed by username, so if two rows carry the same username, the one read later replaces
		// the earlier entry.
		Map<String, User> users = new HashMap<String, User>();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME, null);
			while (cursor.moveToNext()) {
					String userid = cursor.getString(cursor
							.getColumnIndex(COLUMN_NAME_ID));
					String nick = cursor.getString(cursor
							.getColumnIndex(COLUMN_NAME_NICK));
					int type = cursor.getInt(cursor
							.getColumnIndex(COLUMN_NAME_TYPE));
					String doc_patiNote = cursor.getString(cursor
							.getColumnIndex(COLUMN_NAME_DOC_PATIENTNOTE));
					int gender = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_GENDER));

					User user = new User();
					user.setType(type);
					user.setUsername(userid);
					user.setNick(nick);
					user.setGender(gender);
					user.setDocNote(doc_patiNote);
					
					String headerName = null;
					if (!TextUtils.isEmpty(user.getNick())) {
						headerName = user.getNick();
					} else {
						headerName = user.getUsername();
					}
					if (userid.equals("item_new_friends")
							|| userid.equals("item_groups")) {
						user.setHeader("");
					} else if (Character.isDigit(headerName.charAt(0))) {
						user.setHeader("#");
					} else {
						user.setHeader(HanziToPinyin.getInstance()
								.get(headerName.substring(0, 1)).get(0).target
								.substring(0, 1).toUpperCase());
						char header = user.getHeader().toLowerCase().charAt(0);
						if (header < 'a' || header > 'z') {
							user.setHeader("#");
						}
					}
					users.put(userid, user);
				}
			cursor.close();
		}
		return users;
	}

	/**
	 * 删除一个联系人
	 * 
	 * @param username
	 */
	public void deleteContact(String username) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.delete(TABLE_NAME, COLUMN_NAME_ID + " = ?",
					new String[] { username });
		}
	}

	/**
	 * Writes the same columns as saveContact, but only into an existing row with this username.
	 * Nothing is inserted when no row matches, and a null nick leaves the stored nick unchanged.
	 */
	public void updateUser(User user) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_TYPE, user.getType());
		values.put(COLUMN_NAME_ID, user.getUsername());
		values.put(COLUMN_NAME_DOC_PATIENTNOTE, user.getDocNote());
		values.put(COLUMN_NAME_GENDER, user.getGender());
		if (user.getNick() != null)
			values.put(COLUMN_NAME_NICK, user.getNick());
		if (db.isOpen()) {
			db.update(TABLE_NAME, values, COLUMN_NAME_ID + " = ?",
					new String[] { String.valueOf(user.getUsername()) });
		}
	}
	
	/**
	 * Inserts one contact or replaces the row it conflicts with. A null nick is handled as in
	 * saveContactList.
	 */
	public void saveContact(User user) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_TYPE, user.getType());
		values.put(COLUMN_NAME_ID, user.getUsername());
		values.put(COLUMN_NAME_GENDER, user.getGender());
		values.put(COLUMN_NAME_DOC_PATIENTNOTE, user.getDocNote());
		if (user.getNick() != null)
			values.put(COLUMN_NAME_NICK, user.getNick());
		if (db.isOpen()) {
			 db.replace(TABLE_NAME, null, values);
		}
	}

	/**
	 * Only clears the shared reference. The next getIntance call then creates a new DAO for the
	 * user name current at that time.
	 */
	public void reset() {
		if (intance != null)
			intance = null;
	}
}
