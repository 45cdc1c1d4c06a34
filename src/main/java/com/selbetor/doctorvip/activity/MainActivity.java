/*
 * Hosts three tabs (consult, patient list, my info) in one fragment container. A tab tap sets
 * Fragment_Type, and showFragment then replaces the container with a new fragment for that type.
 * Each tap also sets the title and the visibility of the add button. Between onResume and onPause
 * the activity listens for new chat messages and for a shared Observable. While the consult tab is
 * shown, either source rebuilds the fragment on the UI thread. The back key goes to
 * DoubleClickExitHelper.
 */
package com.selbetor.doctorvip.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.selbetor.doctorvip.BaseFragmentActivity;
import com.selbetor.doctorvip.R;
import com.selbetor.doctorvip.easemob.HXSDKHelper;
import com.selbetor.doctorvip.easemob.task.BaseNotifyObserver;
import com.selbetor.doctorvip.fragment.ConsultFragment;
import com.selbetor.doctorvip.fragment.MyInfoFragment;
import com.selbetor.doctorvip.fragment.PatiListFragment;
import com.selbetor.doctorvip.util.DoubleClickExitHelper;
import com.selbetor.doctorvip.util.StringUtil;

import java.util.Observable;
import java.util.Observer;

/**
 * 主界面
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener, EMEventListener,Observer {
	/**
	 * Request code for the patient-add screen; onActivityResult here only passes the result on to
	 * super.
	 */
	private final int PATIENT_PLUS_REQUESTCODE = 100;
	private LinearLayout barConsult, barPatiList, barMyInfo;
	private TextView titleName;
	private int Fragment_Type = 1;// 1：咨询 2：病人列表 3：我
	private DoubleClickExitHelper mDoubleClickExitHelper;
	private TextView addBtn;
	private ImageView myInfoMsgNum;
	private TextView consultMsgNum,patiListMsgNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initView();
	}

	/**
	 * Binds the views, gives the consult bar the highlight background and shows type 1, so the
	 * first screen is always the consult tab.
	 */
	private void initView() {
		barConsult = (LinearLayout) findViewById(R.id.main_bar_consult_layout);
		barPatiList = (LinearLayout) findViewById(R.id.main_bar_patientlist_layout);
		barMyInfo = (LinearLayout) findViewById(R.id.main_bar_myinfo_layout);

		titleName = (TextView) findViewById(R.id.title_name);
				
		consultMsgNum = (TextView) findViewById(R.id.main_bar_consult_unreadmsg);
		patiListMsgNum = (TextView) findViewById(R.id.main_bar_patientlist_unreadmsg);
		
		myInfoMsgNum = (ImageView) findViewById(R.id.main_bar_myinfo_unreadmsg);
		addBtn = (TextView) findViewById(R.id.main_top_add);

		barConsult.setOnClickListener(this);
		barPatiList.setOnClickListener(this);
		barMyInfo.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		barConsult.setBackgroundResource(R.drawable.main_bar_item_bg);

		// Created here because onKeyDown delegates every back key press to it.
		mDoubleClickExitHelper = new DoubleClickExitHelper(this);

		Fragment_Type = 1;
		showFragment();
	}

	@Override
	public void onClick(View v) {
		// Each tab case highlights its own bar and clears the other two, then sets Fragment_Type
		// before showFragment, because showFragment reads only that field.
		switch (v.getId()) {
		case R.id.main_top_add:
			Intent intent = new Intent(this, PatientPlusActivity.class);
			startActivityForResult(intent, PATIENT_PLUS_REQUESTCODE);
			break;
		case R.id.main_bar_consult_layout:
			barConsult.setBackgroundResource(R.drawable.main_bar_item_bg);
			barPatiList.setBackgroundColor(getResources().getColor(
					android.R.color.transparent));
			barMyInfo.setBackgroundColor(getResources().getColor(
					android.R.color.transparent));
			Fragment_Type = 1;
			showFragment();
			break;
		case R.id.main_bar_patientlist_layout:
			barConsult.setBackgroundResource(getResources().getColor(
					android.R.color.transparent));
			barPatiList.setBackgroundResource(R.drawable.main_bar_item_bg);
			barMyInfo.setBackgroundColor(getResources().getColor(
					android.R.color.transparent));
			Fragment_Type = 2;
			showFragment();
			break;
		case R.id.main_bar_myinfo_layout:
			barConsult.setBackgroundResource(getResources().getColor(
					android.R.color.transparent));
			barPatiList.setBackgroundColor(getResources().getColor(
					android.R.color.transparent));
			barMyInfo.setBackgroundResource(R.drawable.main_bar_item_bg);
			
			Fragment_Type = 3;
			showFragment();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Each call builds a new fragment instance and replaces whatever is in the container, so the
	 * tab's fragment starts over even when the same tab is chosen again. With a type other than
	 * 1–3 the transaction is begun but never committed, so nothing changes.
	 */
	private void showFragment() {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		if (Fragment_Type == 1) {
			titleName.setText("患者对话");

			addBtn.setVisibility(View.GONE);
			ft.replace(R.id.main_fragment_container, new ConsultFragment())
					.commit();
		} else if (Fragment_Type == 2) {
			titleName.setText("我的患者");

			// The add button is visible only on the patient list tab; it opens PatientPlusActivity
			// through onClick.
			addBtn.setVisibility(View.VISIBLE);

			ft.replace(R.id.main_fragment_container, new PatiListFragment())
					.commit();
		} else if (Fragment_Type == 3) {
			titleName.setText("我");

			addBtn.setVisibility(View.GONE);

			ft.replace(R.id.main_fragment_container, new MyInfoFragment())
					.commit();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only KEYCODE_BACK goes to the helper, and the helper's return value becomes the result;
		// every other key takes the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK ? mDoubleClickExitHelper
				.onKeyDown(keyCode, event) : super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the removals in onPause, so observer calls and chat events reach this
		// activity only while it is in the foreground; the chat listener is limited to
		// EventNewMessage.
		BaseNotifyObserver.getInstance().addObserver(this);
		EMChatManager.getInstance().registerEventListener(this,
				new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage });
	}

	@Override
	protected void onPause() {
		super.onPause();
		BaseNotifyObserver.getInstance().deleteObserver(this);

		EMChatManager.getInstance().unregisterEventListener(this);
	}

	@Override
	public void onEvent(EMNotifierEvent event) {
		// 页面处于消息列表页时才可刷新.
		if (Fragment_Type == 1) {
			Object obj = event.getData();
			if (obj instanceof EMMessage) {
				EMMessage message = (EMMessage) obj;
				if (message.getFrom().equals("AppAdmin")
						&& message.getType().equals(EMMessage.Type.TXT)) {
					// The action stays empty when the attribute is missing or blank or the read
					// throws, and then no notifier method is called.
					String action = "";
					try {
						String json = message.getStringAttribute("command");
						if (!TextUtils.isEmpty(json)) {
							action = StringUtil.parseAction(json);
						}
					} catch (EaseMobException e) {
						e.printStackTrace();
					}

					if (!TextUtils.isEmpty(action)) {

						// 新的心聊.
						if (action.equals("new_group")) {
							HXSDKHelper.getInstance().getNotifier()
									.dealNewHCGMessage(message);
						}
						// 日历闹钟
						else if (action.equals("dateTimeArrived")) {
							HXSDKHelper.getInstance().getNotifier()
									.dealOfflineMsg(message, true);
							reflushFragment();
						}
						else {
							HXSDKHelper.getInstance().getNotifier()
									.dealOfflineMsg(message, true);
						}
					}
				}
			}
			// This switch also runs for messages not from "AppAdmin", so every plain new message
			// refreshes the consult tab.
			switch (event.getEvent()) {
			case EventNewMessage: // 普通消息.
				reflushFragment();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// Refreshes only for the exact String "observer_string" while the consult tab is showing;
		// any exception is swallowed.
		if(Fragment_Type == 1) {
			try {
			    if (data instanceof String) {
			    	if(data.equals("observer_string")) {
			    		reflushFragment();
			    	}
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * @descripton 刷新消息列表
	 * UI thread.
	 */
	private void reflushFragment() {
	    // onEvent and update run on whichever thread delivers them, and showFragment touches views
	    // and the fragment manager, so the rebuild is posted to the UI thread.
	    runOnUiThread(new Runnable() {
			public void run() {
				showFragment();
			}
		});
	}
}
