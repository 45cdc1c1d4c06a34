/*
 * Stores heart chat groups in a SQLite table and reads them back, through a DbOpenHelper that is
 * tied to a user name. One cached instance is handed out by getIntance and cleared by reset. Every
 * instance shares the static helper, and each constructor call replaces it. Saving a list does two
 * things for each group: it first builds three User contacts (assistant, doctor, patient), saving
 * them to UserDao and the HX helper, and then replaces the group row. Each read query maps its
 * cursor rows back into HeartChatGroup objects, field by field, in the same way.
 */
package com.selbetor.doctorvip.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.selbetor.doctorvip.DoctorVipApplication;
import com.selbetor.doctorvip.easemob.DemoHXSDKHelper;
import com.selbetor.doctorvip.easemob.HXSDKHelper;
import com.selbetor.doctorvip.easemob.User;
import com.selbetor.doctorvip.util.StringUtil;
import com.selbetor.shared.datamodel.HeartChatGroup;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HeartChatGroupDao {

	/**
	 * Static, so it is shared by all instances. Each constructor call reassigns it, and every
	 * instance then works on the database of the user name most recently passed to a constructor.
	 */
	private static DbOpenHelper dbHelper;

    /**
     * Writes put values under these names, and reads look the names up with getColumnIndex. A name
     * that does not match the table schema gives index -1, and reading at that index fails, so any
     * rename must match the stored table.
     */
    public static final String TABLE_NAME = "heart_chat_group";
    
    public static final String COLUMN_NAME_ID = "hcg_id";
    
    public static final String COLUMN_NAME_GROUPID = "hcg_group_id";
    
    public static final String COLUMN_NAME_GROUPNAME = "hcg_group_name";
    
    public static final String COLUMN_NAME_GROUP_DESC = "hcg_group_dese";
    
    public static final String COLUMN_NAME_DOCTOR_NOTE = "hcg_doctor_note";
    
    public static final String COLUMN_NAME_DOCTOR_EASEID = "hcg_doctor_easeid";
    
    public static final String COLUMN_NAME_DOCTOR_MENU_ID = "hcg_doctor_menuid";
    
    public static final String COLUMN_NAME_MENU_ITEMS = "hcg_menu_items";
    
    public static final String COLUMN_NAME_NOTE = "hcg_note";
    
    public static final String COLUMN_NAME_SEATING_EASEID = "hcg_seating_easeid";
    
    public static final String COLUMN_NAME_SEATING_ID = "hcg_seating_id";
    
    public static final String COLUMN_NAME_USER_EASEID = "hcg_user_easeid";
    
    /**
     * Both times are stored as epoch milliseconds from Date.getTime and turned back into Date
     * objects on read.
     */
    public static final String COLUMN_NAME_END_TIME = "hcg_end_time";
    
    public static final String COLUMN_NAME_START_TIME = "hcg_start_time";
    
    public static final String COLUMN_NAME_DOCTOR_ID = "hcg_doctor_id";
    
    public static final String COLUMN_NAME_USERID = "hcg_user_id";
    

    /**
     * Lazily created by getIntance and set back to null by reset.
     */
    private static HeartChatGroupDao intance;

	/**
	 * Creating an instance also switches the shared static helper to this context and user name,
	 * even for instances created earlier.
	 */
	public HeartChatGroupDao(Context context, String username) {
		dbHelper = DbOpenHelper.getInstance(context, username);
	}
	
	/**
	 * The first call builds the instance with the application context and the user name current at
	 * that moment. Later calls return the same object until reset runs, even if the application's
	 * user name has changed since.
	 */
	public static HeartChatGroupDao getIntance(){
		if(intance == null){
			intance = new HeartChatGroupDao(DoctorVipApplication.getInstance(), DoctorVipApplication.getInstance().getUserName());
		}
		return intance;
	}

    /**
     * save contact list
     * 
     * @param contactList
     */
    public void saveHeartChatGroupList(List<HeartChatGroup> contactList) {
        // A null or empty list returns at once, so no database is opened and no contacts are
        // built.
        if(contactList == null || contactList.isEmpty()){
        	return;
        }
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// If the database is not open, nothing is saved and nothing is reported to the caller.
		if(db.isOpen()){
			for(HeartChatGroup user:contactList){
				// A new three-entry contact list is built for each group, so contacts from
				// different groups are never mixed in one save call.
				List<User> users = new ArrayList<User>();
				User doctorUser = new User();
				User patientUser = new User();
				User assistantUser = new User();
				
				doctorUser.setUsername(user.getDocEase());
				// Type codes used here: 0 for the doctor contact, 1 for the patient and 2 for the
				// assistant.
				doctorUser.setType(0);
				// The doctor's nick comes from the group description. If StringUtil.parseJson
				// yields nothing, the text between the first and second "-" is used, so "a-Wang-b"
				// gives "Wang" and "a-" gives "". A description that is missing or without "-" falls
				// back to a fixed label.
				String doctName = StringUtil.parseJson(user.getGroupDesc());
				if(TextUtils.isEmpty(doctName)){
					if(user.getGroupDesc() != null && user.getGroupDesc().contains("-")){
						doctorUser.setNick(user.getGroupDesc().split("-", -1)[1]);
					}else{
						doctorUser.setNick("医生");
					}
				}else{
					doctorUser.setNick(doctName);
				}
				// The gender comes from the doctor id through StringUtil.getGenderInt. A null or
				// empty id falls back to 1.
				if(!TextUtils.isEmpty(user.getDoctorId())){
					int gender = StringUtil.getGenderInt(user.getDoctorId());
					doctorUser.setGender(gender);
				}else{
					doctorUser.setGender(1); //默认
				}
				
				// The patient's doctor note is copied onto the contact as well as into the group
				// row.
				patientUser.setUsername(user.getUserEase());
				patientUser.setType(1);
				patientUser.setDocNote(user.getDocNote());
				assistantUser.setGender(0);
				// The patient nick is taken from the group name only when that name is non-null.
				// Otherwise the nick stays unset on the new User.
				if(user.getGroupName() != null){
					patientUser.setNick(user.getGroupName());
				}
				if(!TextUtils.isEmpty(user.getUserId())){
					int gender = StringUtil.getGenderInt(user.getUserId());
					patientUser.setGender(gender);
				}else{
					patientUser.setGender(1); //默认
				}
				
				// The assistant always gets the fixed nick and gender 0, whatever the group holds.
				assistantUser.setUsername(user.getSeatingEase());
				assistantUser.setType(2);
				assistantUser.setNick("医助");
				assistantUser.setGender(0);
				
				// Contacts are added in this order: assistant, doctor, patient.
				users.add(assistantUser);
				users.add(doctorUser);
				users.add(patientUser);
				
				// Contacts are saved before the group row is written. If a later step throws, the
				// contacts stay saved while the row is missing.
				UserDao.getIntance().saveContactList(users);
				
				((DemoHXSDKHelper)HXSDKHelper.getInstance()).saveContact(assistantUser);
				((DemoHXSDKHelper)HXSDKHelper.getInstance()).saveContact(doctorUser);
				((DemoHXSDKHelper)HXSDKHelper.getInstance()).saveContact(patientUser);
				
				// This maps the group to columns in the same way as saveHeartChatGroup and
				// updateHeartChatGroup, so a new column has to be added in all three places.
				ContentValues values = new ContentValues();
				values.put(COLUMN_NAME_ID, user.getId());
				values.put(COLUMN_NAME_GROUPID, user.getGroupId());
				values.put(COLUMN_NAME_GROUPNAME, user.getGroupName());
				values.put(COLUMN_NAME_GROUP_DESC, user.getGroupDesc());
				values.put(COLUMN_NAME_DOCTOR_EASEID, user.getDocEase());
				values.put(COLUMN_NAME_DOCTOR_ID, user.getDoctorId());
				values.put(COLUMN_NAME_DOCTOR_MENU_ID, user.getPacId());
				values.put(COLUMN_NAME_MENU_ITEMS, user.getPacItems());
				values.put(COLUMN_NAME_NOTE, user.getNote());
				values.put(COLUMN_NAME_SEATING_EASEID, user.getSeatingEase());
				values.put(COLUMN_NAME_SEATING_ID, user.getSeatingId());
				values.put(COLUMN_NAME_USER_EASEID, user.getUserEase());
				values.put(COLUMN_NAME_DOCTOR_NOTE, user.getDocNote());
				values.put(COLUMN_NAME_USERID, user.getUserId());
				// A null start or end time is left out of the values. With replace, the old row is
				// removed and a new one inserted, so a left-out column takes the schema default
				// instead of keeping its earlier value.
				if(user.getStartTime() != null){
					values.put(COLUMN_NAME_START_TIME, user.getStartTime().getTime());
				}
				if(user.getEndTime() != null){
					values.put(COLUMN_NAME_END_TIME, user.getEndTime().getTime());
				}
				
				// An existing row is replaced only when the new values clash with a primary key or
				// unique constraint. Otherwise a new row is inserted.
				db.replace(TABLE_NAME, null, values);
			}
		}

    }

    /**
     * Returns groups whose doctor id equals the application's current user name. It returns null
     * when that name is null or empty, and an empty list when the database is not open or no row
     * matches.
     */
    public List<HeartChatGroup> getHeartChatGroups() {
    	String sql = "select * from " + TABLE_NAME + " where " +COLUMN_NAME_DOCTOR_ID +" =?";
    	String doctorId = DoctorVipApplication.getInstance().getUserName();
    	if(TextUtils.isEmpty(doctorId)){
    		return null;
    	}
    	SQLiteDatabase db = dbHelper.getReadableDatabase();
    	List<HeartChatGroup> users = new ArrayList<HeartChatGroup>();
		if(db.isOpen()){
			Cursor cursor = db.rawQuery(sql, new String[]{
					doctorId
			});

			// Each row becomes a new HeartChatGroup, with every stored column copied back,
			// including the doctor note and user id.
			while (cursor.moveToNext()) {
				String docId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DOCTOR_ID));
				String docEase = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DOCTOR_EASEID));
				long docMId = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_DOCTOR_MENU_ID));
				String groupDese = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_GROUP_DESC));
				String groudId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_GROUPID));
				String groupName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_GROUPNAME));
				long id = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_ID));
				String menuItem = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MENU_ITEMS));
				String note = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NOTE));
				String docNote = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DOCTOR_NOTE));
				String seatEase = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SEATING_EASEID));
				long seatId = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_SEATING_ID));
				String userId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_USERID));
				String userEase = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_USER_EASEID));
				long endTime = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_END_TIME));
				long startTime = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_START_TIME));
				HeartChatGroup user = new HeartChatGroup();
				user.setDocEase(docEase);
				user.setDoctorId(docId);
				user.setEndTime(new Date(endTime));
				user.setGroupDesc(groupDese);
				user.setGroupId(groudId);
				user.setGroupName(groupName);
				user.setId(id);
				user.setNote(note);
				user.setPacId(docMId);
				user.setPacItems(menuItem);
				user.setSeatingEase(seatEase);
				user.setSeatingId(seatId);
				user.setStartTime(new Date(startTime));
				user.setUserEase(userEase);
				user.setUserId(userId);
				user.setDocNote(docNote);
				users.add(user);
			}
			if (cursor != null) {
				cursor.close();
			}
		}

        return users;
    }
    
    /**
     * Returns null for a null or empty id, for a closed database, or when no row matches. Each
     * loop pass overwrites user, so when several rows share the group id the last one read is
     * returned. For example, two matching rows with ids 5 and 9, read in that order, give the
     * group with id 9.
     */
    public HeartChatGroup getHCGbyGroupId(String groupId){
    	String sql = "select * from " + TABLE_NAME + " where " +COLUMN_NAME_GROUPID +" = ?";
    	if(TextUtils.isEmpty(groupId)){
    		return null;
    	}
    	SQLiteDatabase db = dbHelper.getReadableDatabase();
    	HeartChatGroup user = null;
		if(db.isOpen()){
			Cursor cursor = db.rawQuery(sql, new String[]{
					groupId
			});

			while (cursor.moveToNext()) {
				String docId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DOCTOR_ID));
				String docEase = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DOCTOR_EASEID));
				long docMId = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_DOCTOR_MENU_ID));
				String groupDese = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_GROUP_DESC));
				String groudId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_GROUPID));
				String groupName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_GROUPNAME));
				long id = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_ID));
				String menuItem = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MENU_ITEMS));
				String note = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NOTE));
				String docNote = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DOCTOR_NOTE));
				String seatEase = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SEATING_EASEID));
				long seatId = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_SEATING_ID));
				String userId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_USERID));
				String userEase = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_USER_EASEID));
				long endTime = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_END_TIME));
				long startTime = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_START_TIME));
				user = new HeartChatGroup();
				user.setDocEase(docEase);
				user.setDoctorId(docId);
				user.setEndTime(new Date(endTime));
				user.setGroupDesc(groupDese);
				user.setGroupId(groudId);
				user.setGroupName(groupName);
				user.setId(id);
				user.setNote(note);
				user.setPacId(docMId);
				user.setPacItems(menuItem);
				user.setSeatingEase(seatEase);
				user.setSeatingId(seatId);
				user.setStartTime(new Date(startTime));
				user.setUserEase(userEase);
				user.setDocNote(docNote);
				user.setUserId(userId);
			}
			if (cursor != null) {
				cursor.close();
			}
		}

        return user;
    }
    
    /**
     * Works like getHCGbyGroupId, but matches on the seating ease id. When several rows match, the
     * last row read wins.
     */
    public HeartChatGroup getHCGbySeatEaseId(String seatEId){
    	String sql = "select * from " + TABLE_NAME + " where " +COLUMN_NAME_SEATING_EASEID +" = ?";
    	if(TextUtils.isEmpty(seatEId)){
    		return null;
    	}
    	SQLiteDatabase db = dbHelper.getReadableDatabase();
    	HeartChatGroup user = null;
		if(db.isOpen()){
			Cursor cursor = db.rawQuery(sql, new String[]{
					seatEId
			});

			while (cursor.moveToNext()) {
				String docId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DOCTOR_ID));
				String docEase = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DOCTOR_EASEID));
				long docMId = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_DOCTOR_MENU_ID));
				String groupDese = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_GROUP_DESC));
				String groudId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_GROUPID));
				String groupName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_GROUPNAME));
				long id = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_ID));
				String menuItem = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MENU_ITEMS));
				String note = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NOTE));
				String docNote = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DOCTOR_NOTE));
				String seatEase = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SEATING_EASEID));
				long seatId = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_SEATING_ID));
				String userId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_USERID));
				String userEase = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_USER_EASEID));
				long endTime = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_END_TIME));
				long startTime = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_START_TIME));
				user = new HeartChatGroup();
				user.setDocEase(docEase);
				user.setDoctorId(docId);
				user.setEndTime(new Date(endTime));
				user.setGroupDesc(groupDese);
				user.setGroupId(groudId);
				user.setGroupName(groupName);
				user.setId(id);
				user.setNote(note);
				user.setPacId(docMId);
				user.setPacItems(menuItem);
				user.setSeatingEase(seatEase);
				user.setSeatingId(seatId);
				user.setStartTime(new Date(startTime));
				user.setUserEase(userEase);
				user.setDocNote(docNote);
				user.setUserId(userId);
			}
			if (cursor != null) {
				cursor.close();
			}
		}

        return user;
    }
    
    /**
     * Deletes every row whose seating ease id matches, in one statement. The id is bound as given,
     * with no empty check before the delete.
     */
    public void deleteBySeatEaseId(String seatEaseId){
    	SQLiteDatabase db = dbHelper.getWritableDatabase();
		if(db.isOpen()){
			db.delete(TABLE_NAME, COLUMN_NAME_SEATING_EASEID +" = ?", new String[]{
					seatEaseId
			});
		}
    }

    /**
     * Returns -1 for a null group or a closed database. Otherwise it returns the result of
     * replace, which is the row id, or -1 if the write failed. Unlike the list save, it builds no
     * contacts.
     */
    public long saveHeartChatGroup(HeartChatGroup user) {
    	long result = -1;
    	if(user == null){
    		return -1;
    	}
        // The values are built even when the database later turns out to be closed. In that case
        // they are simply discarded.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_ID, user.getId());
		values.put(COLUMN_NAME_GROUPID, user.getGroupId());
		values.put(COLUMN_NAME_GROUPNAME, user.getGroupName());
		values.put(COLUMN_NAME_GROUP_DESC, user.getGroupDesc());
		values.put(COLUMN_NAME_DOCTOR_EASEID, user.getDocEase());
		values.put(COLUMN_NAME_DOCTOR_ID, user.getDoctorId());
		values.put(COLUMN_NAME_DOCTOR_MENU_ID, user.getPacId());
		values.put(COLUMN_NAME_MENU_ITEMS, user.getPacItems());
		values.put(COLUMN_NAME_NOTE, user.getNote());
		values.put(COLUMN_NAME_SEATING_EASEID, user.getSeatingEase());
		values.put(COLUMN_NAME_SEATING_ID, user.getSeatingId());
		values.put(COLUMN_NAME_USER_EASEID, user.getUserEase());
		values.put(COLUMN_NAME_DOCTOR_NOTE, user.getDocNote());
		values.put(COLUMN_NAME_USERID, user.getUserId());
		if(user.getStartTime() != null){
			values.put(COLUMN_NAME_START_TIME, user.getStartTime().getTime());
		}
		if(user.getEndTime() != null){
			values.put(COLUMN_NAME_END_TIME, user.getEndTime().getTime());
		}

		if (db.isOpen()) {
			result = db
					.replace(TABLE_NAME, null, values);
			
		}
		
		return result;
    }

    /**
	 * 获取数据库一共有多少条记录
	 * @return
	 */
	public long getAllCount(){
		// Counts every row in the table, whatever its doctor id. It stays 0 if the database is not
		// open.
		long count = 0;
		String sql = "select count(*) from "+ TABLE_NAME;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if(db.isOpen()){
			Cursor cursor = db.rawQuery(sql, null);
			// A count query always returns exactly one row, so moveToFirst lands on the result,
			// which is read at column 0.
			cursor.moveToFirst();
			count = cursor.getLong(0);
			if(cursor!=null){
				cursor.close();
				}
			}
		
		return count;
	}

	
    /**
     * Returns groups whose name or doctor note contains key as a substring, across all doctors.
     * For example, key "Li" gives the pattern "%Li%", which matches the group name "Li Ming" or a
     * note "see Dr Li". Percent and underscore characters inside key act as wildcards. A null key
     * is concatenated into the pattern "%null%". SQLite LIKE ignores case only for ASCII letters.
     */
    public List<HeartChatGroup> queryByNameOrNote(String key){
    	SQLiteDatabase db = dbHelper.getReadableDatabase();
    	List<HeartChatGroup> users = new ArrayList<HeartChatGroup>();
		if(db.isOpen()){
			StringBuilder strSQL = new StringBuilder();
			strSQL.append("select * from ").append(TABLE_NAME)
					.append(" where ").append(COLUMN_NAME_GROUPNAME).append(" like ? or ")
					.append(COLUMN_NAME_DOCTOR_NOTE).append(" like ? ");
			String pattern = "%" + key + "%";
			Cursor cursor = db.rawQuery(strSQL.toString(), new String[]{
					pattern, pattern
			});

			while (cursor.moveToNext()) {
				String docId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DOCTOR_ID));
				String docEase = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DOCTOR_EASEID));
				long docMId = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_DOCTOR_MENU_ID));
				String groupDese = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_GROUP_DESC));
				String groudId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_GROUPID));
				String groupName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_GROUPNAME));
				long id = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_ID));
				String menuItem = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MENU_ITEMS));
				String note = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NOTE));
				String docNote = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DOCTOR_NOTE));
				String seatEase = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SEATING_EASEID));
				long seatId = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_SEATING_ID));
				String userId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_USERID));
				String userEase = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_USER_EASEID));
				long endTime = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_END_TIME));
				long startTime = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_START_TIME));
				HeartChatGroup user = new HeartChatGroup();
				user.setDocEase(docEase);
				user.setDoctorId(docId);
				user.setEndTime(new Date(endTime));
				user.setGroupDesc(groupDese);
				user.setGroupId(groudId);
				user.setGroupName(groupName);
				user.setId(id);
				user.setNote(note);
				user.setPacId(docMId);
				user.setPacItems(menuItem);
				user.setSeatingEase(seatEase);
				user.setSeatingId(seatId);
				user.setStartTime(new Date(startTime));
				user.setUserEase(userEase);
				user.setDocNote(docNote);
				user.setUserId(userId);
				users.add(user);
			}
			if (cursor != null) {
				cursor.close();
			}
		}

        return users;
    }
    
    /**
     * The group must not be null, because getId is called on it directly. Unlike replace, update
     * leaves columns that are not in the values unchanged. So a null start or end time keeps the
     * stored time instead of resetting it.
     */
    public void updateHeartChatGroup(HeartChatGroup user){
        ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_ID, user.getId());
		values.put(COLUMN_NAME_GROUPID, user.getGroupId());
		values.put(COLUMN_NAME_GROUPNAME, user.getGroupName());
		values.put(COLUMN_NAME_GROUP_DESC, user.getGroupDesc());
		values.put(COLUMN_NAME_DOCTOR_EASEID, user.getDocEase());
		values.put(COLUMN_NAME_DOCTOR_ID, user.getDoctorId());
		values.put(COLUMN_NAME_DOCTOR_MENU_ID, user.getPacId());
		values.put(COLUMN_NAME_MENU_ITEMS, user.getPacItems());
		values.put(COLUMN_NAME_NOTE, user.getNote());
		values.put(COLUMN_NAME_SEATING_EASEID, user.getSeatingEase());
		values.put(COLUMN_NAME_SEATING_ID, user.getSeatingId());
		values.put(COLUMN_NAME_USER_EASEID, user.getUserEase());
		values.put(COLUMN_NAME_DOCTOR_NOTE, user.getDocNote());
		values.put(COLUMN_NAME_USERID, user.getUserId());
		if(user.getStartTime() != null){
			values.put(COLUMN_NAME_START_TIME, user.getStartTime().getTime());
		}
		if(user.getEndTime() != null){
			values.put(COLUMN_NAME_END_TIME, user.getEndTime().getTime());
		}
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if(db.isOpen()){
			// Targets rows by the group's id, passed as a string argument. If no row has that id,
			// nothing is written and no row is inserted.
			db.update(TABLE_NAME, values, COLUMN_NAME_ID +" = ?", new String []{
					String.valueOf(user.getId())
			});
		}
    }
    
    /**
     * This is true as soon as any row carries this group id.
     */
    public boolean checkGroupExists(String groupId){
    	// Any stored row with this group id counts as existing, for any doctor.
    	String sql = "select * from " + TABLE_NAME + " where " +COLUMN_NAME_GROUPID +" = ?";
    	SQLiteDatabase db = dbHelper.getReadableDatabase();
		if(db.isOpen()){
			Cursor cursor = db.rawQuery(sql, new String[]{
					groupId
			});
			// At the first row found, the cursor is closed before returning true, so the later
			// close is not reached on this path.
			if (cursor.moveToNext()) {
				Log.i(" search_city_name_exist", groupId + "在数据库已存在,return true");
				cursor.close();
				return true;
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;

    }
    

    /**
     * Clears only the cached instance, so the next getIntance call builds a new one with the user
     * name current at that time. The static helper keeps pointing at the old database until that
     * constructor runs.
     */
    public void reset() {
        if(intance != null){
        	intance = null;
        }
    }

}
