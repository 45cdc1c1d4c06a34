/*
 * Process-wide Observable holding a user-info string. Setting the string pushes the new value to
 * every registered observer.
 */
package com.selbetor.doctorvip.easemob.task;

import java.util.Observable;

public class BaseNotifyObserver extends Observable {

	private static BaseNotifyObserver instance;

	public static BaseNotifyObserver getInstance() {
		if (instance == null) {
			instance = new BaseNotifyObserver();
		}
		return instance;
	}

	private String UserInfo;

	public void setAppUserInfoString(String str) {
		UserInfo = str;
		// Without setChanged, notifyObservers would not call any observer.
		this.setChanged();
		this.notifyObservers(UserInfo);
	}

	public String getAppUserInfoString() {
		return UserInfo;
	}
}
