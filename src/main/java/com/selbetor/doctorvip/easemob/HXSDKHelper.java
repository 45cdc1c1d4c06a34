package com.selbetor.doctorvip.easemob;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.easemob.chat.EMMessage;
import com.selbetor.doctorvip.R;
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

	private static HXSDKHelper me;

	/** 消息通知; DoctorVipApplication.clearNotifyMessage resets it */
	public HXNotifier notifier;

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
	public synchronized void onInit(Context context) {
		HXPreferenceUtils.init(context);
		notifier = createNotifier();
		notifier.appContext = context.getApplicationContext();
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

		private static final int NOTIFY_ID = 341;
		private Context appContext;

		/**
		 * 清除通知
		 */
		public void reset() {
			((NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFY_ID);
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
			if (isNotify) {
				NotificationManager nm = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
				nm.createNotificationChannel(new NotificationChannel("doctorvip", "消息通知",
						NotificationManager.IMPORTANCE_DEFAULT));
				nm.notify(NOTIFY_ID, new Notification.Builder(appContext, "doctorvip")
						.setSmallIcon(R.drawable.ic_launcher).setContentTitle(appContext.getString(R.string.app_name))
						.setContentText("您有一条新的提醒").setAutoCancel(true).build());
			}
		}
	}
}
