package com.selbetor.doctorvip.easemob;

import android.text.TextUtils;

import com.selbetor.doctorvip.DoctorVipApplication;
import com.selbetor.doctorvip.dao.UserDao;
import com.selbetor.shared.datamodel.Doctor;
import com.selbetor.shared.datamodel.enumtype.Gender;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's chat helper: the notifier, the contacts in memory (loaded from UserDao for the
 * logged-in user) and the current user's profile.
 */
public class DemoHXSDKHelper extends HXSDKHelper {

	/** 内存中的联系人, keyed by chat user name */
	private Map<String, User> contactList;
	/** the user name whose contacts contactList holds */
	private String contactOwner;

	private UserProfileManager userProfileManager;

	@Override
	protected HXNotifier createNotifier() {
		return new HXNotifier();
	}

	/**
	 * The contacts of the logged-in user. The first call after a login (or a change of user)
	 * loads them from UserDao; callers may change the returned map.
	 */
	public synchronized Map<String, User> getContactList() {
		String owner = getLoginUserName();
		boolean sameOwner = owner == null ? contactOwner == null : owner.equals(contactOwner);
		if (contactList == null || !sameOwner) {
			contactList = Collections.synchronizedMap(new HashMap<String, User>());
			contactOwner = owner;
			if (!TextUtils.isEmpty(owner)) {
				contactList.putAll(UserDao.getIntance().getContactList());
			}
		}
		return contactList;
	}

	/**
	 * Puts a contact into the memory list only; UserDao stores it in the database.
	 */
	public void saveContact(User user) {
		if (user == null) {
			return;
		}
		getContactList().put(user.getUsername(), user);
	}

	public synchronized UserProfileManager getUserProfileManager() {
		if (userProfileManager == null) {
			userProfileManager = new UserProfileManager();
		}
		return userProfileManager;
	}

	private static String getLoginUserName() {
		DoctorVipApplication app = DoctorVipApplication.getInstance();
		return app == null ? null : app.getUserName();
	}

	/**
	 * The logged-in doctor as a chat user.
	 */
	public static class UserProfileManager {

		private User currentUser;

		/**
		 * Built from the application's Doctor: chat user name, name as nick (else
		 * DoctorVipApplication.currentUserNick), type 0 and gender 1 for male, 0 otherwise. Null
		 * before a doctor has logged in.
		 */
		public synchronized User getCurrentUserInfo() {
			DoctorVipApplication app = DoctorVipApplication.getInstance();
			Doctor doctor = app == null ? null : app.getDoctor();
			if (doctor == null) {
				return null;
			}
			if (currentUser == null) {
				currentUser = new User();
			}
			currentUser.setUsername(doctor.getEasemobUserName());
			String nick = doctor.getName();
			if (TextUtils.isEmpty(nick)) {
				nick = DoctorVipApplication.currentUserNick;
			}
			currentUser.setNick(nick);
			currentUser.setType(0);
			currentUser.setGender(doctor.getGender() == Gender.male ? 1 : 0);
			return currentUser;
		}
	}
}
