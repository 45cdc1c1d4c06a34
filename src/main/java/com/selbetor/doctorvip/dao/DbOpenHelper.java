/*
 * Opens the per-user notification database, whose file name is the dbfile prefix plus
 * _doctorvip.db. On first creation it builds three tables: the notification message table from
 * AppNotificationMessageDao's constants, an OAuth token table and heart_chat_group. One helper is
 * cached statically and getInstance ignores later arguments while it exists. closeDB closes the
 * database and clears the cache so the next getInstance can open another file.
 */
package com.selbetor.doctorvip.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbOpenHelper extends SQLiteOpenHelper {
	/**
	 * Because onUpgrade is empty, raising this number would not alter tables in existing files.
	 */
	private static final int DATABASE_VERSION = 1;
	private static DbOpenHelper instance;
	
	private static final String OAUTHTOKEN_TABLE_CREATE = 
		"CREATE TABLE doctorassist_oauth_token(user_id TEXT PRIMARY KEY, access_token TEXT, expires_in TEXT, refresh_token TEXT);";
	
	private static final String NOTIFICATION_MESSAGE_TABLE_CREATE =
		"CREATE TABLE " + AppNotificationMessageDao.TABLE_NAME + " ("
				+ AppNotificationMessageDao.COLUMN_NAME_MESSAGE + " TEXT, "
				+ AppNotificationMessageDao.COLUMN_NAME_MSG_ID + " TEXT PRIMARY KEY, "
				+ AppNotificationMessageDao.COLUMN_NAME_STATUS + " INTEGER, "
				+ AppNotificationMessageDao.COLUMN_NAME_ASK_STATUS + " INTEGER, "
				+AppNotificationMessageDao.COLUMN_NAME_SUBJECT+" TEXT, "
				+AppNotificationMessageDao.COLUMN_NAME_DOCTOR_IDCARDNO+" TEXT, "
				+AppNotificationMessageDao.COLUMN_NAME_REGISTER_IDCARDNO+" TEXT, "
				+AppNotificationMessageDao.COLUMN_NAME_PATIENT_IDCARDNO+" TEXT, "
				+AppNotificationMessageDao.COLUMN_NAME_MSG_EASEMOB_STRING+" TEXT, "
				+AppNotificationMessageDao.COLUMN_NAME_MSG_LEVEL+" TEXT, "
				+AppNotificationMessageDao.COLUMN_NAME_MSG_OTHER+" TEXT, "
				+AppNotificationMessageDao.COLUMN_NAME_TESTTIME+" TEXT, "
				+AppNotificationMessageDao.COLUMN_NAME_TIME+" TEXT"+"); ";
		
	private static final String HEARTCHATGROUP_TABLE_CREATE =
			"CREATE TABLE heart_chat_group(hcg_id INTEGER PRIMARY KEY,hcg_doctor_easeid TEXT, hcg_doctor_menuid TEXT, hcg_doctor_id TEXT, hcg_end_time TEXT, hcg_group_dese TEXT, hcg_group_id TEXT, hcg_group_name TEXT, hcg_menu_items TEXT, hcg_note TEXT, hcg_seating_easeid TEXT, hcg_seating_id TEXT, hcg_start_time TEXT, hcg_user_easeid TEXT, hcg_doctor_note TEXT, hcg_user_id TEXT);";
	
	/**
	 * The application context is kept rather than the caller's. A later call with a different
	 * dbfile still gets the cached helper and its original file.
	 */
	public static DbOpenHelper getInstance(Context context, String dbfile) {
		if (instance == null) {
			instance = new DbOpenHelper(context.getApplicationContext(), dbfile);
		}
		return instance;
	}
	
	DbOpenHelper(Context context, String dbfile) {
		super(context, getUserDatabaseName(dbfile), null, DATABASE_VERSION);
	}

	private static String getUserDatabaseName(String dbfile) {
		// For dbfile "user1" the file is user1_doctorvip.db.
		return dbfile + "_doctorvip.db";
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file is first created, so tables added here later appear
		// only in new files.
		db.execSQL(NOTIFICATION_MESSAGE_TABLE_CREATE);
		db.execSQL(OAUTHTOKEN_TABLE_CREATE);
		db.execSQL(HEARTCHATGROUP_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	/**
	 * Acts on the static instance, not necessarily on this object. Any exception from opening or
	 * closing is printed, and the cache is cleared either way.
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
