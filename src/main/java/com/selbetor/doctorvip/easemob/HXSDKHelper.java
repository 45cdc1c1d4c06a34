package com.selbetor.doctorvip.easemob;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.selbetor.doctorvip.DoctorVipApplication;
import com.selbetor.doctorvip.dao.AppNotificationMessageDao;
import com.selbetor.doctorvip.dao.HeartChatGroupDao;
import com.selbetor.doctorvip.easemob.task.CmdMsgTask;
import com.selbetor.doctorvip.easemob.task.DealMessageTask;
import com.selbetor.doctorvip.util.HXPreferenceUtils;
import com.selbetor.doctorvip.util.StringUtil;
import com.selbetor.shared.datamodel.AppNotificationMessage;
import com.selbetor.shared.datamodel.HeartChatGroup;

/**
 * 环信 SDK 的应用层封装. The one instance is the subclass that DoctorVipApplication creates;
 * onInit binds it to the application and makes the notifier, which handles the command messages
 * that AppAdmin sends (see HXNotifier).
 */
public abstract class HXSDKHelper {

	private static final String TAG = "HXSDKHelper";

	/** 命令消息的属性名 */
	public static final String ATTR_COMMAND = "command";
	public static final String ACTION_NEW_GROUP = "new_group";
	public static final String ACTION_DATE_TIME_ARRIVED = "dateTimeArrived";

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
		notifier.init(appContext);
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
		if (notifier == null) {
			notifier = createNotifier();
			if (appContext != null) {
				notifier.init(appContext);
			}
		}
		return notifier;
	}

	/** the notifier this app uses */
	protected abstract HXNotifier createNotifier();

	/**
	 * Handles AppAdmin's command messages. A command message is a text message whose "command"
	 * attribute is a JSON object: {"action":"new_group"|"dateTimeArrived"|..., "groupId":"<chat
	 * group id>", optional "patientIdCardNo", "registerIdCardNo", "level", "testTime" (ms),
	 * "message"}. Without "groupId" the message's recipient is taken as the group. Each command
	 * is saved as an AppNotificationMessage (msgEaseMobString = group id, msgOther = action), and
	 * may raise a system notification that reset() clears.
	 */
	public static class HXNotifier {

		protected static final int NOTIFY_ID = 341;
		protected static final String CHANNEL_ID = "doctorvip_messages";

		protected Context appContext;
		private int notifyCount = 0;
		private Handler mainHandler;

		public HXNotifier init(Context context) {
			appContext = context;
			mainHandler = new Handler(Looper.getMainLooper());
			return this;
		}

		/**
		 * 清除通知: cancels the notification and its count.
		 */
		public synchronized void reset() {
			notifyCount = 0;
			NotificationManager nm = getNotificationManager();
			if (nm != null) {
				nm.cancel(NOTIFY_ID);
			}
		}

		/**
		 * 新的心聊: fetches the group (CmdMsgTask stores it and its three contacts), then builds the
		 * patient's ECG, blood pressure and blood sugar messages in that group (DealMessageTask,
		 * from the message's ecgTimes, bpTimes and bsTimes attributes).
		 */
		public void dealNewHCGMessage(final EMMessage message) {
			if (message == null) {
				return;
			}
			final String groupId = getGroupId(message);
			if (TextUtils.isEmpty(groupId)) {
				return;
			}
			runOnMainThread(new Runnable() {
				@Override
				public void run() {
					new CmdMsgTask() {
						@Override
						protected void onPostExecute(HeartChatGroup result) {
							super.onPostExecute(result);
							// The health messages need the group stored first.
							if (result != null) {
								new DealMessageTask().execute(message);
							}
						}
					}.execute(groupId);
				}
			});
			saveNotifyMessage(message, ACTION_NEW_GROUP, groupId);
			showNotification("有新的患者开始咨询");
		}

		/**
		 * Saves any other command (e.g. dateTimeArrived, the re-exam time of a group has come) so
		 * that the consult list can mark the group, and notifies the user when isNotify is true.
		 */
		public void dealOfflineMsg(EMMessage message, boolean isNotify) {
			if (message == null) {
				return;
			}
			String command = getCommand(message);
			String action = StringUtil.parseAction(command);
			String groupId = getGroupId(message);
			saveNotifyMessage(message, action, groupId);
			if (isNotify) {
				showNotification(getNotifyText(action, command, groupId));
			}
		}

		/** the "command" attribute, or "" */
		protected String getCommand(EMMessage message) {
			try {
				String command = message.getStringAttribute(ATTR_COMMAND);
				return command == null ? "" : command;
			} catch (EaseMobException e) {
				return "";
			}
		}

		protected String getGroupId(EMMessage message) {
			String groupId = StringUtil.parseCommandValue(getCommand(message), "groupId");
			if (TextUtils.isEmpty(groupId)) {
				groupId = message.getTo();
			}
			return groupId;
		}

		/**
		 * Returns the row id, or -1 when it could not be saved (no user logged in, or a message
		 * id saved before).
		 */
		protected int saveNotifyMessage(EMMessage message, String action, String groupId) {
			try {
				String command = getCommand(message);
				AppNotificationMessage msg = new AppNotificationMessage();
				msg.setMsgId(message.getMsgId());
				msg.setMessage(command);
				msg.setSubject(action);
				msg.setTime(message.getMsgTime());
				long testTime = message.getMsgTime();
				String test = StringUtil.parseCommandValue(command, "testTime");
				if (!TextUtils.isEmpty(test)) {
					try {
						testTime = Long.parseLong(test);
					} catch (NumberFormatException e) {
					}
				}
				msg.setTestTime(testTime);
				msg.setStatus(AppNotificationMessage.NotificationMesageStatus.UNREAD);
				msg.setAskStatus(AppNotificationMessage.NotifyDoctorAskStatus.UNASK);
				msg.setMsgDoctorIdCardNo(DoctorVipApplication.getInstance().getUserName());
				msg.setMsgRegisterIdCardNo(StringUtil.parseCommandValue(command, "registerIdCardNo"));
				String patientId = StringUtil.parseCommandValue(command, "patientIdCardNo");
				if (TextUtils.isEmpty(patientId) && !TextUtils.isEmpty(groupId)) {
					HeartChatGroup hcg = HeartChatGroupDao.getIntance().getHCGbyGroupId(groupId);
					if (hcg != null) {
						patientId = hcg.getUserId();
					}
				}
				msg.setMsgPatientIdCardNo(patientId);
				msg.setMsgEaseMobString(groupId);
				msg.setMsgLevel(StringUtil.parseCommandValue(command, "level"));
				msg.setMsgOther(action);
				return AppNotificationMessageDao.getIntance().saveMessage(msg);
			} catch (Exception e) {
				Log.e(TAG, "can't save the notification message", e);
				return -1;
			}
		}

		protected String getNotifyText(String action, String command, String groupId) {
			String text = StringUtil.parseCommandValue(command, "message");
			if (!TextUtils.isEmpty(text)) {
				return text;
			}
			if (ACTION_DATE_TIME_ARRIVED.equals(action)) {
				String name = null;
				try {
					HeartChatGroup hcg = HeartChatGroupDao.getIntance().getHCGbyGroupId(groupId);
					if (hcg != null) {
						name = hcg.getGroupName();
					}
				} catch (Exception e) {
				}
				return TextUtils.isEmpty(name) ? "有患者的复诊时间到了" : "患者" + name + "的复诊时间到了";
			}
			return "您有一条新消息";
		}

		/**
		 * One notification for the app, showing the latest text and the count since the last
		 * reset; tapping it opens the app.
		 */
		@SuppressWarnings("deprecation")
		protected synchronized void showNotification(String text) {
			NotificationManager nm = getNotificationManager();
			if (nm == null) {
				return;
			}
			try {
				notifyCount++;
				Notification.Builder builder;
				if (Build.VERSION.SDK_INT >= 26) {
					NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "消息通知",
							NotificationManager.IMPORTANCE_DEFAULT);
					nm.createNotificationChannel(channel);
					builder = new Notification.Builder(appContext, CHANNEL_ID);
				} else {
					builder = new Notification.Builder(appContext);
				}
				int icon = appContext.getApplicationInfo().icon;
				if (icon == 0) {
					icon = android.R.drawable.stat_notify_chat;
				}
				CharSequence title = appContext.getApplicationInfo().loadLabel(appContext.getPackageManager());
				builder.setSmallIcon(icon).setContentTitle(title).setContentText(text).setTicker(text)
						.setWhen(System.currentTimeMillis()).setAutoCancel(true).setNumber(notifyCount);
				Intent launch = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
				if (launch != null) {
					int flags = PendingIntent.FLAG_UPDATE_CURRENT;
					if (Build.VERSION.SDK_INT >= 23) {
						flags |= PendingIntent.FLAG_IMMUTABLE;
					}
					builder.setContentIntent(PendingIntent.getActivity(appContext, NOTIFY_ID, launch, flags));
				}
				nm.notify(NOTIFY_ID, builder.build());
			} catch (Exception e) {
				Log.e(TAG, "can't show the notification", e);
			}
		}

		private NotificationManager getNotificationManager() {
			if (appContext == null) {
				return null;
			}
			return (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		/** AsyncTasks are started on the main thread; chat events may come from another one. */
		private void runOnMainThread(Runnable runnable) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				runnable.run();
			} else {
				if (mainHandler == null) {
					mainHandler = new Handler(Looper.getMainLooper());
				}
				mainHandler.post(runnable);
			}
		}
	}
}
