package com.selbetor.doctorvip.easemob;

import android.content.Context;
import android.util.Log;

import com.easemob.chat.EMMessage;
import com.selbetor.doctorvip.dao.AppNotificationMessageDao;
import com.selbetor.doctorvip.easemob.task.CmdMsgTask;
import com.selbetor.doctorvip.easemob.task.DealMessageTask;
import com.selbetor.doctorvip.util.HXPreferenceUtils;
import com.selbetor.doctorvip.util.StringUtil;
import com.selbetor.shared.datamodel.AppNotificationMessage;

/**
 * 环信 SDK 的应用层封装. The one instance is the subclass that DoctorVipApplication creates;
 * onInit binds it to the application and makes the notifier, which handles the command messages
 * that AppAdmin sends (see HXNotifier).
 */
public abstract class HXSDKHelper {

	private static final String TAG = "HXSDKHelper";

	private static HXSDKHelper me;

	protected Context appContext;

	/** 消息通知; DoctorVipApplication.clearNotifyMessage resets it */
	public HXNotifier notifier;

	private boolean sdkInited = false;

	public HXSDKHelper() {
		me = this;
	}

	public static HXSDKHelper getInstance() {
		return me;
	}

	/**
	 * Called by the application's onCreate. A later call (a new application in the same process)
	 * rebinds the helper to that application.
	 */
	public synchronized boolean onInit(Context context) {
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		HXPreferenceUtils.init(appContext);
		notifier = createNotifier();
		sdkInited = true;
		Log.d(TAG, "initialize the chat helper");
		return true;
	}

	public boolean isSdkInited() {
		return sdkInited;
	}

	public Context getAppContext() {
		return appContext;
	}

	public HXNotifier getNotifier() {
		return notifier;
	}

	/** the notifier this app uses */
	protected abstract HXNotifier createNotifier();

	/**
	 * Handles AppAdmin's command messages, text messages to a group (getTo) whose "command"
	 * attribute names the action (StringUtil.parseAction).
	 */
	public static class HXNotifier {

		/**
		 * 清除通知: the app raises no system notification, so there is nothing to clear.
		 */
		public void reset() {
		}

		/**
		 * 新的心聊: fetches the group and stores it with its three contacts (CmdMsgTask).
		 */
		public void dealNewHCGMessage(EMMessage message) {
			new CmdMsgTask().execute(message.getTo());
		}

		/**
		 * Saves the command for its group, which the consult list marks (dateTimeArrived, the
		 * re-exam time has come), and puts the patient's ECG, blood pressure and blood sugar
		 * messages into the group's conversation (DealMessageTask).
		 */
		public void dealOfflineMsg(EMMessage message, boolean isNotify) {
			String command = message.getStringAttribute("command", "");
			AppNotificationMessage msg = new AppNotificationMessage();
			msg.setMsgId(message.getMsgId());
			msg.setMessage(command);
			msg.setTime(message.getMsgTime());
			msg.setMsgEaseMobString(message.getTo());
			msg.setMsgOther(StringUtil.parseAction(command));
			AppNotificationMessageDao.getIntance().saveMessage(msg);
			new DealMessageTask().execute(message);
		}
	}
}
