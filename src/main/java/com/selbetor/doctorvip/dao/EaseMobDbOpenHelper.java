/*
 * Opens the per-user chat history database, named from the dbfile prefix plus _emmsg_history.db.
 * On first creation it builds chat_history from EMMessageDao's column constants and a uers table
 * for user details. Like DbOpenHelper, it caches one helper statically, ignores later arguments
 * while that helper exists, and clears the cache in closeDB.
 */
package com.selbetor.doctorvip.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 
 * EaseMob DB, create a database for each user.
 * Such that each user has his own chat history
 *
 */
public class EaseMobDbOpenHelper extends SQLiteOpenHelper {
	/**
	 * onUpgrade is empty, so a file from an older version is reopened at version 5 but keeps the
	 * tables it already had.
	 */
	private static final int DATABASE_VERSION = 5;
	private static EaseMobDbOpenHelper instance;
	
	private static final String CHAT_HISTORY_TABLE_CREATE =
		"CREATE TABLE " + EMMessageDao.TABLE_NAME + " ("
			+ EMMessageDao.COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ EMMessageDao.COLUMN_NAME_MSG_ID + " TEXT, "
			+ EMMessageDao.COLUMN_NAME_MSG_TIME + " INTEGER, "
			+ EMMessageDao.COLUMN_NAME_MSG_DIR + " INTEGER, "
			+ EMMessageDao.COLUMN_NAME_ISACKED + " INTEGER, "
			+ EMMessageDao.COLUMN_NAME_ISDELIVERED + " INTEGER, "
			+ EMMessageDao.COLUMN_NAME_STATUS + " INTEGER, "
			+ EMMessageDao.COLUMN_NAME_PARTICIPANT + " TEXT, "
			+ EMMessageDao.COLUMN_NAME_MSG_BODY + " TEXT, "
			+ EMMessageDao.COLUMN_NAME_GROUP_NAME + " TEXT, "
			+ EMMessageDao.COLUMN_NAME_ORDER_ID + " TEXT);";
	
	private static final String USERNAME_TABLE_CREATE = 
		"CREATE TABLE uers (nick TEXT, model_type INTEGER, gender INTEGER, doc_patient_note TEXT, username TEXT PRIMARY KEY);";		
	
	
	/**
	 * Keeps the application context; a later call with a different dbfile gets the cached helper
	 * and its original file.
	 */
	public static EaseMobDbOpenHelper getInstance(Context context, String dbfile) {
		if (instance == null) {
			instance = new EaseMobDbOpenHelper(context.getApplicationContext(), dbfile);
		}
		return instance;
	}
	
	EaseMobDbOpenHelper(Context context, String dbfile) {
		super(context, getUserDatabaseName(dbfile), null, DATABASE_VERSION);
	}

	private static String getUserDatabaseName(String dbfile) {
		return dbfile + "_emmsg_history.db";
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the file is first created; both tables exist only in files created by
		// this code.
		db.execSQL(CHAT_HISTORY_TABLE_CREATE);
		db.execSQL(USERNAME_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	/**
	 * Acts on the static instance; errors from opening or closing are printed and the cache is
	 * cleared regardless.
	 */
	public void closeDB() {
		if (instance != null) {
			try {
				SQLiteDatabase db = instance.getWritableDatabase();
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			instance = null;
		}
	}
}
