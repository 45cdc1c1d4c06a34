// Stand-in for the Baidu location SDK class com.baidu.location.LocationClient (the real SDK can't be had).
package com.baidu.location;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Locates the device. The stand-in has no device: the fix is the province and city set through
 * the static setFix (by a test or a try), and with none set every request ends without a fix.
 * Each requestLocation on a started client gives every registered listener one result, on the
 * calling thread before it returns.
 */
public class LocationClient {

	private static final String TAG = "LocationClient";

	/** requestLocation: the request was made. */
	public static final int REQUEST_OK = 0;
	/** requestLocation: the client is not started. */
	public static final int REQUEST_NOT_STARTED = 1;
	/** requestLocation: no listener is registered. */
	public static final int REQUEST_NO_LISTENER = 2;

	private static String fixProvince;
	private static String fixCity;
	private static boolean hasFix = false;

	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started = false;

	public LocationClient(Context context) {
		this.context = context;
	}

	/**
	 * Test and try hook: the place that every later request finds (province and city, e.g.
	 * "广东省", "深圳市"); a null province leaves later requests without a fix.
	 */
	public static synchronized void setFix(String province, String city) {
		fixProvince = province;
		fixCity = city;
		hasFix = province != null;
	}

	public synchronized void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public synchronized void start() {
		started = true;
		Log.i(TAG, "started for " + (context == null ? null : context.getPackageName()) + " with " + option);
	}

	public synchronized void stop() {
		started = false;
	}

	public synchronized boolean isStarted() {
		return started;
	}

	/**
	 * Asks for one location; on a started client with a listener each listener gets it at once.
	 * @return REQUEST_OK, REQUEST_NOT_STARTED or REQUEST_NO_LISTENER
	 */
	public int requestLocation() {
		List<BDLocationListener> targets;
		synchronized (this) {
			if (!started) {
				return REQUEST_NOT_STARTED;
			}
			if (listeners.isEmpty()) {
				return REQUEST_NO_LISTENER;
			}
			targets = new ArrayList<BDLocationListener>(listeners);
		}
		for (BDLocationListener listener : targets) {
			listener.onReceiveLocation(currentLocation());
		}
		return REQUEST_OK;
	}

	private static synchronized BDLocation currentLocation() {
		BDLocation location = new BDLocation();
		if (hasFix) {
			location.setLocType(BDLocation.TypeNetWorkLocation);
			location.setProvince(fixProvince);
			location.setCity(fixCity);
		} else {
			location.setLocType(BDLocation.TypeCriteriaException);
		}
		return location;
	}
}
