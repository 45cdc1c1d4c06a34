package com.selbetor.doctorvip.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.selbetor.doctorvip.DoctorVipApplication;

/**
 * App settings kept in the preferences file "saveInfo". init is called by HXSDKHelper.onInit;
 * getInstance also initialises itself from DoctorVipApplication.applicationContext, so it works
 * as soon as the application has been created.
 */
public class HXPreferenceUtils {

	public static final String PREFERENCE_NAME = "saveInfo";
	/** 是否记住密码 */
	public static final String SHARED_KEY_PASSWORD_REMEMBERED = "shared_key_password_remembered";

	private static HXPreferenceUtils mPreferenceUtils;
	private final Context context;
	private final SharedPreferences mSharedPreferences;

	private HXPreferenceUtils(Context cxt) {
		context = cxt;
		mSharedPreferences = cxt.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Binds the settings to the application's context; a new application context replaces the
	 * old one.
	 */
	public static synchronized void init(Context cxt) {
		Context appContext = cxt.getApplicationContext() != null ? cxt.getApplicationContext() : cxt;
		if (mPreferenceUtils == null || mPreferenceUtils.context != appContext) {
			mPreferenceUtils = new HXPreferenceUtils(appContext);
		}
	}

	/**
	 * Throws IllegalStateException when neither init nor the application has run yet.
	 */
	public static synchronized HXPreferenceUtils getInstance() {
		Context appContext = DoctorVipApplication.applicationContext;
		if (appContext != null && (mPreferenceUtils == null || mPreferenceUtils.context != appContext)) {
			init(appContext);
		}
		if (mPreferenceUtils == null) {
			throw new IllegalStateException("HXPreferenceUtils: the application is not created yet");
		}
		return mPreferenceUtils;
	}

	public void setPasswordRemembered(boolean remembered) {
		mSharedPreferences.edit().putBoolean(SHARED_KEY_PASSWORD_REMEMBERED, remembered).commit();
	}

	/** 默认不记住密码 */
	public boolean isPasswordRemembered() {
		return mSharedPreferences.getBoolean(SHARED_KEY_PASSWORD_REMEMBERED, false);
	}
}
