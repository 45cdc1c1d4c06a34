/*
 * Holds process-wide state for the app. On startup it copies the server host and QR-code URL from
 * the manifest meta-data into the default shared preferences, then initialises the chat SDK helper
 * and the crash handler, and starts a location request. The getters for host, user name and
 * password read the preferences on every call and refresh the cached fields, so values written
 * through the setters survive restarts. The auth token is loaded lazily from OAuthTokenDao and
 * written back when set. Other classes reach this object through getInstance or the static
 * applicationContext, and both are set in onCreate.
 */
package com.selbetor.doctorvip;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.selbetor.doctorvip.dao.AppNotificationMessageDao;
import com.selbetor.doctorvip.dao.DbOpenHelper;
import com.selbetor.doctorvip.dao.EMMessageDao;
import com.selbetor.doctorvip.dao.EaseMobDbOpenHelper;
import com.selbetor.doctorvip.dao.HeartChatGroupDao;
import com.selbetor.doctorvip.dao.OAuthTokenDao;
import com.selbetor.doctorvip.dao.UserDao;
import com.selbetor.doctorvip.easemob.DemoHXSDKHelper;
import com.selbetor.doctorvip.util.CrashHandler;
import com.selbetor.doctorvip.util.HXPreferenceUtils;
import com.selbetor.shared.datamodel.AuthToken;
import com.selbetor.shared.datamodel.Doctor;

public class DoctorVipApplication extends Application {

	/**
	 * Every preference method here goes through this context, so those methods depend on onCreate
	 * having already run.
	 */
	public static Context applicationContext;
	private static DoctorVipApplication instance;
	// login user name
	public final String PREF_USERIDCARD = "username";
	public final String PREF_USERNAME = "user_name";
	public final String PREF_SERVER_HOST = "server_host";
	public final String PREF_QRCODE_URL = "qrcode_url";
	public static String currentUserNick = "";
	/**
	 * These cached copies are overwritten from preferences by the matching getter on each call.
	 */
	private String userName = null;
	private String password = null;
	/**
	 * Written by the location listener and null until the first fix arrives.
	 */
	private BDLocation lastLocation = null;
	private AuthToken token = null;
	private String serverHost=null;
    public static DemoHXSDKHelper hxSDKHelper = new DemoHXSDKHelper();
    private Doctor doctor;

	@Override
	public void onCreate() {
		super.onCreate();
		applicationContext = this;
		instance = this;

		ApplicationInfo ai = null;
		try {
			ai = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The meta-data value replaces whatever host was stored before on every launch. If the
		// entry is absent, putString with null removes the key, so getServerHost falls back to its
		// built-in default.
		serverHost = ai.metaData.getString("SERVER_HOST");
        setServerHost(serverHost);
		String qrcodeUrl=ai.metaData.getString("QRCODE_URL");
		setQrcodeUrl(qrcodeUrl);
        // 环信SDK初始化
        hxSDKHelper.onInit(applicationContext);
		CrashHandler crashHandler = CrashHandler.getInstance() ;
		// 注册crashHandler
		crashHandler.init(instance) ;
	    // Runs after the static fields are set, so the location client gets a fully created
	    // application.
	    requestLocation();
    }
	
	public static DoctorVipApplication getInstance() {
		return instance;
	}
	/**
	 * 获取服务器地址
	 * @return
	 */
	public String getServerHost(){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(applicationContext);
		// The fallback is used only when the key is missing, and reading also refreshes the cached
		// field.
		serverHost = sp.getString(PREF_SERVER_HOST, "https://api.heartcare.example/ECGPlatformService/jaxrs");
		return serverHost;
	}
	/**
	 * 设置服务器地址
	 * @param host
	 */
	public void setServerHost(String host){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(applicationContext);
		// The cached field changes only when commit reports success, so a failed write keeps the
		// previous value.
		if (sp.edit().putString(PREF_SERVER_HOST, host).commit()) {
			serverHost = host;
		}
	}
	/**
	 * 获取二维码的url
	 * @return
	 */
	public String getQrcodeUrl() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(applicationContext);
		return sp.getString(PREF_QRCODE_URL, "http://cvs.heartcare.example:9090/reg/regs/");
	}
	/**
	 * 设置二维码的url
	 * @param qrcodeUrl
	 */
	public void setQrcodeUrl(String qrcodeUrl){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(applicationContext);
		sp.edit().putString(PREF_QRCODE_URL, qrcodeUrl).commit();
	}

	public void setUserName(String username) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(applicationContext);
		SharedPreferences.Editor editor = sp.edit();
		// An empty or null name means logout. The password stored under the previously cached user
		// name is cleared first, and then the name key is removed.
		if (TextUtils.isEmpty(username)) {
			setPassword(this.userName, "");
			editor.remove(PREF_USERIDCARD);
			editor.commit();
		} else {
			if (editor.putString(PREF_USERIDCARD, username).commit()) {
				this.userName = username;
			}
		}
	}
	
	public String getUserName() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(applicationContext);
		userName = sp.getString(PREF_USERIDCARD, null);
		return userName;
	}
	
	public String getPassword(String userName) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(applicationContext);
		// Passwords are stored under a key equal to the user name itself, so user "alice" maps to
		// the preference key "alice".
		password = sp.getString(userName, null);
		return password;
	}
	
	public void setPassword(String userName, String pwd) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(applicationContext);
		SharedPreferences.Editor editor = sp.edit();
		// An empty password removes the stored entry and blanks the in-memory copy.
		if (TextUtils.isEmpty(pwd)) {
			editor.remove(userName);
	        editor.commit();
			this.password = "";
		} else {
			if (HXPreferenceUtils.getInstance().isPasswordRemembered()) {
				if (editor.putString(userName, pwd).commit()) {
					password = pwd;
				}
			}else{
				editor.remove(userName);
				editor.commit();
				password = pwd;
			}
		}
	}
	
    
    /**
     * 清空数据,关闭数据库
     */
    public void closeDB() {
    	//清空 heartchat
        AppNotificationMessageDao.getIntance().reset();
        // The DAO caches are reset before each helper closes its database. Both helpers are looked
        // up with the userName field as last cached, not re-read from preferences.
        HeartChatGroupDao.getIntance().reset();
        OAuthTokenDao.getIntance().reset();

        DbOpenHelper.getInstance(applicationContext, userName).closeDB();
        
        EMMessageDao.getInstance().reset();
        UserDao.getIntance().reset();
        EaseMobDbOpenHelper.getInstance(applicationContext, userName).closeDB();
       
    }
	
	public void logInfo() {
		return;
	}
    
	
	public PackageInfo getAppInfo() {
		PackageManager pm = this.getPackageManager();
	    PackageInfo pi = null;
		try {
			pi = pm.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// Null when the package lookup throws.
		return pi;
	}
	
	public String getDeviceInfo() {
		return "Android " + Build.VERSION.RELEASE;
	}

	public Doctor getDoctor() {
		return doctor;
	}

	public void setDoctor(Doctor doc) {
		this.doctor = doc;
	}
	
	private void requestLocation() {

		// The listener keeps the fix and stops the client as soon as one arrives, so the periodic
		// scan span does not keep the client running.
		LocationClient locationClient = new LocationClient(this);
		locationClient.registerLocationListener( new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation loc) {
				lastLocation = loc;
				if(locationClient.isStarted()){
					locationClient.stop();
				}
			}
		});

		
		LocationClientOption mOption = new LocationClientOption();
		mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        mOption.setIsNeedAddress(true); 
        mOption.setIsNeedLocationDescribe(true);  
        mOption.setNeedDeviceDirect(false); 
        mOption.setLocationNotify(false);
        mOption.setIgnoreKillProcess(true); 
        mOption.setIsNeedLocationDescribe(true);  
        mOption.setIsNeedLocationPoiList(true); 
        mOption.SetIgnoreCacheException(false); 
        mOption.setOpenGps(true); 
        // Coordinates in lastLocation are in the gcj02 system requested here.
        mOption.setCoorType("gcj02");  
        mOption.setScanSpan(30000);
		locationClient.setLocOption(mOption); 

		// The client is started before requestLocation is called, and the returned code is only
		// printed.
		locationClient.start();
		int ret=locationClient.requestLocation();
		System.out.println("requestion ret value"+ret);
	}

	public BDLocation getLocation(){
		return lastLocation;
	}
	
	public AuthToken getToken() {
		// Cached after the first DAO read. If the DAO returns null, the next call reads it again.
		if (token == null) {
			token = OAuthTokenDao.getIntance().getAuthToken();
		}
		return token;
	}
	
	public void setToken(AuthToken token) {
		this.token = token;
		// Writes through to the DAO, so a later getToken after a restart returns the same token.
		OAuthTokenDao.getIntance().saveAuthToken(token);
	}

    /**
     * 重置环信消息通知
     */
    public void clearNotifyMessage(){
        hxSDKHelper.notifier.reset();
    }
}
