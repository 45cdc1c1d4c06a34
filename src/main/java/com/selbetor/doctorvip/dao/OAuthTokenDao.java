package com.selbetor.doctorvip.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selbetor.doctorvip.DoctorVipApplication;
import com.selbetor.shared.datamodel.AuthToken;

/**
 * The OAuth token of the logged-in doctor, one row per user id in the per-user database opened
 * by DbOpenHelper.
 */
public class OAuthTokenDao {

	public static final String TABLE_NAME = "doctorassist_oauth_token";

	public static final String COLUMN_NAME_USER_ID = "user_id";

	public static final String COLUMN_NAME_ACCESS_TOKEN = "access_token";

	public static final String COLUMN_NAME_EXPIRES_IN = "expires_in";

	public static final String COLUMN_NAME_REFRESH_TOKEN = "refresh_token";

	/**
	 * Built on the first getIntance call from the application's user name at that moment, and
	 * kept until reset().
	 */
	private static OAuthTokenDao intance;
	private DbOpenHelper dbHelper;

	public OAuthTokenDao(Context context, String dbfile) {
		dbHelper = DbOpenHelper.getInstance(context, dbfile);
	}

	public static OAuthTokenDao getIntance() {
		if (intance == null) {
			intance = new OAuthTokenDao(DoctorVipApplication.getInstance(),
					DoctorVipApplication.getInstance().getUserName());
		}
		return intance;
	}

	/**
	 * Stores the token under the logged-in user name, replacing that user's earlier token. A
	 * null token removes it. Returns the row id, or -1 when nothing was written.
	 */
	public long saveAuthToken(AuthToken token) {
		long result = -1;
		String userId = getUserId();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			if (token == null) {
				db.delete(TABLE_NAME, COLUMN_NAME_USER_ID + " = ?", new String[] { userId });
				return result;
			}
			ContentValues values = new ContentValues();
			values.put(COLUMN_NAME_USER_ID, userId);
			values.put(COLUMN_NAME_ACCESS_TOKEN, token.getAccess_token());
			// expires_in is a TEXT column; a null stays null.
			if (token.getExpires_in() != null) {
				values.put(COLUMN_NAME_EXPIRES_IN, String.valueOf(token.getExpires_in()));
			} else {
				values.putNull(COLUMN_NAME_EXPIRES_IN);
			}
			values.put(COLUMN_NAME_REFRESH_TOKEN, token.getRefresh_token());
			result = db.replace(TABLE_NAME, null, values);
		}
		return result;
	}

	/**
	 * The token stored for the logged-in user name, or null when there is none or the database
	 * is not open.
	 */
	public AuthToken getAuthToken() {
		AuthToken token = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where "
					+ COLUMN_NAME_USER_ID + " = ?", new String[] { getUserId() });
			if (cursor.moveToFirst()) {
				String accessToken = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ACCESS_TOKEN));
				String expiresIn = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_EXPIRES_IN));
				String refreshToken = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_REFRESH_TOKEN));
				token = new AuthToken();
				token.setAccess_token(accessToken);
				token.setRefresh_token(refreshToken);
				if (expiresIn != null) {
					try {
						token.setExpires_in(Integer.valueOf(expiresIn.trim()));
					} catch (NumberFormatException e) {
						token.setExpires_in(null);
					}
				}
			}
			cursor.close();
		}
		return token;
	}

	private String getUserId() {
		String userName = DoctorVipApplication.getInstance().getUserName();
		return userName == null ? "" : userName;
	}

	/**
	 * Clears only the cached dao. The next getIntance builds a new one through
	 * DbOpenHelper.getInstance.
	 */
	public void reset() {
		if (intance != null) {
			intance = null;
		}
	}
}
