/*
 * Fetches one chat group by its id on a background thread, then on the main thread turns it into
 * three locally saved contacts. doInBackground needs a non-empty id and a stored token, and
 * returns null when either is missing or the request throws. onPostExecute stores the group and
 * builds the assistant (type 2), doctor (type 0) and patient (type 1) users. It writes them to
 * UserDao and to the HXSDKHelper contact cache, and finally notifies BaseNotifyObserver listeners
 * with "observer_string".
 */
package com.selbetor.doctorvip.easemob.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.selbetor.doctorvip.DoctorVipApplication;
import com.selbetor.doctorvip.dao.HeartChatGroupDao;
import com.selbetor.doctorvip.dao.UserDao;
import com.selbetor.doctorvip.easemob.DemoHXSDKHelper;
import com.selbetor.doctorvip.easemob.HXSDKHelper;
import com.selbetor.doctorvip.easemob.User;
import com.selbetor.doctorvip.util.NetWorkService;
import com.selbetor.doctorvip.util.StringUtil;
import com.selbetor.shared.datamodel.AuthToken;
import com.selbetor.shared.datamodel.HeartChatGroup;
import com.selbetor.ws.client.doctorassist.SelbetorHeartChat;

import java.util.ArrayList;
import java.util.List;

public class CmdMsgTask extends AsyncTask<String, Void, HeartChatGroup> {

	@Override
	protected HeartChatGroup doInBackground(String... params) {
		// Only the first parameter is read, and it is used as the group id.
		String groupId = params[0];
		HeartChatGroup hcg = null;
		if (TextUtils.isEmpty(groupId))
			return hcg;
		try {
			AuthToken token = DoctorVipApplication.getInstance().getToken();
			if (token == null)
				return hcg;
			SelbetorHeartChat selbetorHeartChatApi = NetWorkService
					.createApi(SelbetorHeartChat.class);
			// The authorization argument is the bearer prefix followed by the access token.
			hcg = selbetorHeartChatApi.getGroup(NetWorkService.bear
					+ token.getAccess_token(), groupId);
		} catch (Exception e) {
		}
		return hcg;
	}

	@Override
	protected void onPostExecute(HeartChatGroup result) {
		super.onPostExecute(result);
		// A status of -1 skips building and saving the contacts and also the observer
		// notification.
		long status = HeartChatGroupDao.getIntance().saveHeartChatGroup(result);
		if (status != -1L) {
			List<User> list = new ArrayList<User>();
			User easePatiUser = new User();
			User easeDoctUser = new User();
			User easeSeatUser = new User();

			// 医生信息
			easeDoctUser.setUsername(result.getDocEase());
			easeDoctUser.setType(0);

			if (TextUtils.isEmpty(result.getGroupDesc())) {
				easeDoctUser.setNick("医生");
			} else {
				// Nick order is: the name parsed from the description, then the text after the
				// first "-", then "医生". For example, "abc-Li-x" gives "Li" and "abc-" gives "".
				String doctorName = StringUtil.parseJson(result.getGroupDesc());
				if (TextUtils.isEmpty(doctorName)) {
					if (result.getGroupDesc().contains("-")) {
						easeDoctUser.setNick(result.getGroupDesc().split("-", -1)[1]);
					} else {
						easeDoctUser.setNick("医生");
					}
				} else
					easeDoctUser.setNick(doctorName);
			}
			// Gender comes from StringUtil.getGenderInt on the doctor's id when that id is
			// present, and defaults to 1 otherwise. The patient below follows the same rule.
			if (!TextUtils.isEmpty(result.getDoctorId())) {
				int gender = StringUtil.getGenderInt(result.getDoctorId());
				easeDoctUser.setGender(gender);
			} else
				easeDoctUser.setGender(1);

			// 用户信息
			easePatiUser.setUsername(result.getUserEase());
			easePatiUser.setType(1);
			easePatiUser.setDocNote(result.getDocNote());
			// A null group name leaves the patient's nick unset, so saveContactList stores no nick
			// for that row.
			if (result.getGroupName() != null)
				easePatiUser.setNick(result.getGroupName());
			if (!TextUtils.isEmpty(result.getUserId())) {
				int gender = StringUtil.getGenderInt(result.getUserId());
				easePatiUser.setGender(gender);
			} else
				easePatiUser.setGender(1);

			// 座席信息
			easeSeatUser.setUsername(result.getSeatingEase());
			easeSeatUser.setType(2);
			easeSeatUser.setNick("医助");
			easeSeatUser.setGender(0);

			// 座席信息
			list.add(easeSeatUser);
			// 医生信息
			list.add(easeDoctUser);
			// 用户信息
			list.add(easePatiUser);

			if (list != null && !list.isEmpty())
				UserDao.getIntance().saveContactList(list);

			// HXSDKHelper中缓存了一份联系人
			for (User user : list) {
				((DemoHXSDKHelper) HXSDKHelper.getInstance())
						.saveContact(user);
			}
			// Fired last, so observers run after both contact stores hold the new users.
			BaseNotifyObserver.getInstance().setAppUserInfoString(
					"observer_string");
		}
	}
}
