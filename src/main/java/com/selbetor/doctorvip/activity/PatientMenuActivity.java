/*
 * Shows a patient's profile and assigned service package for the chat group named by the "groupId"
 * extra, and lets the doctor edit and save a note about the patient. onCreate loads the group from
 * HeartChatGroupDao. initView then binds the views, and initData fills in the profile before
 * getDoctorMenu starts a worker thread. That thread fetches the phone number, the re-exam dates
 * and the package in that order, and posts each result to the handler, which updates the views on
 * the main thread. savePatientNote takes the same thread-then-handler path and, on success, writes
 * the note into the group, the contact and both local stores.
 */
package com.selbetor.doctorvip.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.selbetor.doctorvip.BaseActivity;
import com.selbetor.doctorvip.R;
import com.selbetor.doctorvip.adapter.MenuItemAdapter;
import com.selbetor.doctorvip.adapter.RecheckAdapter;
import com.selbetor.doctorvip.dao.HeartChatGroupDao;
import com.selbetor.doctorvip.dao.UserDao;
import com.selbetor.doctorvip.easemob.DemoHXSDKHelper;
import com.selbetor.doctorvip.easemob.HXSDKHelper;
import com.selbetor.doctorvip.easemob.User;
import com.selbetor.doctorvip.util.NetWorkService;
import com.selbetor.doctorvip.util.StringUtil;
import com.selbetor.doctorvip.util.ToastUtil;
import com.selbetor.shared.datamodel.AuthToken;
import com.selbetor.shared.datamodel.DoctorPackagePassHelper;
import com.selbetor.shared.datamodel.HeartChatGroup;
import com.selbetor.shared.datamodel.ReExamDating;
import com.selbetor.shared.datamodel.RegisteredUser;
import com.selbetor.shared.datamodel.ResultPassHelper;
import com.selbetor.ui.common.util.CommonUtils;
import com.selbetor.ui.common.util.ParseExcepiton;
import com.selbetor.ws.client.doctorassist.SelbetorDoctorPackage;
import com.selbetor.ws.client.doctorassist.SelbetorHeartChat;
import com.selbetor.ws.client.doctorassist.SelbetorPatientVip;
import com.selbetor.ws.client.registereduser.SelbeTorRegisteredUser;

import java.util.List;

/**
 * 查看病人的套餐
 */
public class PatientMenuActivity extends BaseActivity implements View.OnClickListener{

	private HeartChatGroup hcg;
	private TextView titleName;
	private TextView nameTV;
	private TextView ageTV;
	private TextView genderTV;
	private TextView phoneTV;
	private EditText patiNote;
	private ImageView photo;
	private TextView patiNoteSave;
	
	private ListView menuList;
	private TextView menuName;
	private TextView menuPrice;
	private TextView menuNote;
	
	private ListView recheckList;
	
	private Button sendMsgBtn;
	
	private MenuItemAdapter menuItemAdapter;
	private RecheckAdapter recheckAdapter;
	
	/**
	 * Message codes for the handler. They must all differ, because the handler's switch picks its
	 * branch by msg.what alone.
	 */
	private final int MENU_SUCCESS = 106;
	private final int MENU_FAILED = 104;
	private final int MENU_FAILED_TOKEN = 101;
	private final int MENU_FAILED_EXCEPTION = 102;
	
	private final int EDIT_NOTE_SUCCESS = 110;
	private final int EDIT_NOTE_FAILED = 111;
	private final int EDIT_NOTE_FAILED_EXCEPTION = 112;
	
	private final int RECHECK_SUCCESS = 113;
	
	/**
	 * Chat type ordinal from the "From" extra, defaulting to single chat. It decides whether the
	 * send button just finishes or opens a ChatActivity.
	 */
	private int from;
	/**
	 * Written by the worker thread and read by the handler only when MENU_SUCCESS or MENU_FAILED
	 * arrives, so the number appears together with the package result. It stays empty if the user
	 * lookup fails.
	 */
	private String phone = "";//电话号码
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patient_menu);
		
		titleName = (TextView)findViewById(R.id.title_name);
		String groupId = getIntent().getStringExtra("groupId");
		hcg = HeartChatGroupDao.getIntance().getHCGbyGroupId(groupId);
		from = getIntent().getIntExtra("From", EMMessage.ChatType.Chat.ordinal());
		if(hcg != null){
			titleName.setText(hcg.getGroupName() + "个人资料");
		}
		// initView must run first because initData writes into the views it finds.
		initView();//初始化界面
		initData();//初始化数据
	}
	
	private void initView() {
		ageTV = (TextView)findViewById(R.id.patient_menu_patiage);
		nameTV = (TextView)findViewById(R.id.patient_menu_patiname);
		genderTV = (TextView)findViewById(R.id.patient_menu_patigender);
		phoneTV = (TextView)findViewById(R.id.patient_menu_patiphone);
		patiNote = (EditText)findViewById(R.id.patient_menu_note);
		photo = (ImageView)findViewById(R.id.patient_menu_photo);
		patiNoteSave = (TextView)findViewById(R.id.patient_menu_notesave);
		
		menuList = (ListView)findViewById(R.id.patient_menu_pati_menulist);
		menuName = (TextView)findViewById(R.id.patient_menu_pati_menuname);
		menuPrice = (TextView)findViewById(R.id.patient_menu_pati_menuprice);
		menuNote = (TextView)findViewById(R.id.patient_menu_pati_menunote);
		
		sendMsgBtn = (Button)findViewById(R.id.patient_menu_sendmsg);
		
		recheckList = (ListView)findViewById(R.id.patient_menu_rechecklist);
		// Hidden until a RECHECK_SUCCESS message brings a non-empty re-exam list.
		recheckList.setVisibility(View.GONE);
		
		patiNoteSave.setOnClickListener(this);
		sendMsgBtn.setOnClickListener(this);
		patiNote.setOnClickListener(this);
		
		// The save button and cursor stay hidden until the note field is tapped. onClick's
		// patiNote branch reveals them, and EDIT_NOTE_SUCCESS hides them again.
		patiNoteSave.setVisibility(View.INVISIBLE);
		patiNote.setCursorVisible(false);
	}
	
	private void initData() {
		// With no group found, the views keep their layout defaults, menuItemAdapter stays null
		// and no request is made.
		if(hcg == null){
			return ;
		}
		if(hcg.getGroupName() != null){
			nameTV.setText(hcg.getGroupName());
		}
		if(hcg.getDocNote() != null){
			patiNote.setText(hcg.getDocNote());
		}
		// Gender and age are derived from userId by StringUtil. Any gender result other than "男"
		// shows the female text and image.
		if(StringUtil.getGender(hcg.getUserId()).equals("男")){
			photo.setImageResource(R.drawable.male_patient);
			genderTV.setText("男");
		}else{
			genderTV.setText("女");
			photo.setImageResource(R.drawable.female_patient);
		}
		ageTV.setText(StringUtil.getAgeByIdCard(hcg.getUserId()) + "岁");
		// Created before getDoctorMenu runs, so the MENU_SUCCESS branch can call setList on it.
		menuItemAdapter = new MenuItemAdapter(PatientMenuActivity.this, hcg);
		menuList.setAdapter(menuItemAdapter);
		
		getDoctorMenu();//获取套餐数据
	}
	
	@Override
	public void onClick(View v) {
		if(v == sendMsgBtn){
			// When opened from a group chat, finishing returns there. Otherwise it starts
			// ChatActivity with the same groupId passed as "userId".
			if(from == EMMessage.ChatType.GroupChat.ordinal()){
				finish();
			}else {
				Intent intent = new Intent(this, ChatActivity.class);
				intent.putExtra("userId", getIntent().getStringExtra("groupId"));
				startActivity(intent);
				finish();
			}
		}
		if(v == patiNoteSave){
			savePatientNote();
		}
		if(v == patiNote){
			patiNote.setCursorVisible(true);
			patiNoteSave.setVisibility(View.VISIBLE);
		}
	}
	
	public void back(View view){
		finish();
	}
	
	/**
	 * 获取套餐
	 */
	private void getDoctorMenu() {
		// When offline, it toasts and returns before the loading dialog is shown, so there is
		// nothing to dismiss.
		if(!CommonUtils.isNetWorkConnected(this)){
			ToastUtil.showShort(this, "网络不可用，无法查看套餐");
			return ;
		}
		loaDialog.setLoadText("正在获取套餐...");
		loaDialog.show();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					final AuthToken token = NetWorkService.getAuthToken();
					if (token == null) {
						handler.sendEmptyMessage(MENU_FAILED_TOKEN);
						return;
					} else {
						// A failed phone lookup is swallowed so that the re-exam and package
						// requests still run.
						try {
							RegisteredUser user = NetWorkService.createApi(
									SelbeTorRegisteredUser.class).getRegisteredUser(NetWorkService.bear + token.getAccess_token(), hcg.getUserId());
							if(user != null){
								phone = user.getCellPhone();
							}
						} catch (Exception e) {
						}
						// A message is posted only for a non-null, non-empty list. Errors are only
						// printed, leaving the list hidden, and the package request still follows.
						try {//这里要先获取复诊信息
							List<ReExamDating> mList = NetWorkService.createApi(SelbetorPatientVip.class).getDating(NetWorkService.bear + token.getAccess_token(), hcg.getUserId(), false);
							if(mList != null && !mList.isEmpty()){
								Message msg = handler.obtainMessage(RECHECK_SUCCESS);
								msg.obj = mList;
								handler.sendMessage(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						// A null package is reported as MENU_FAILED ("no package added yet"). An
						// exception here falls to the outer catch instead.
						DoctorPackagePassHelper dph = NetWorkService.createApi(SelbetorDoctorPackage.class).getPassHelper(NetWorkService.bear + token.getAccess_token(), hcg.getPacId());
						if(dph == null){
							handler.sendEmptyMessage(MENU_FAILED);
						}else{
							Message msg = handler.obtainMessage(MENU_SUCCESS);
							msg.obj = dph;
							handler.sendMessage(msg);
						}
					} 
				} catch (Exception e) {
					e.printStackTrace();
					// The parsed error value picks the message text. For example, "timeout"
					// becomes the connection-timeout text.
					ResultPassHelper rph = ParseExcepiton.parse(e);
					String errorMsg = rph.getValue();
					Message msg = handler.obtainMessage(MENU_FAILED_EXCEPTION);
					// 400 and 404 share the same text; any other parsed value shows its readable
					// reason.
					if("timeout".equals(errorMsg)){
						msg.obj = "连接超时，网络不好";
						handler.sendMessage(msg);
					}else if("400bad_request".equals(errorMsg)){
						msg.obj = "连接不上服务器，请稍候重试";
						handler.sendMessage(msg);
					}else if("404not_found".equals(errorMsg)){
						msg.obj = "连接不上服务器，请稍候重试";
						handler.sendMessage(msg);
					}else{
						msg.obj = ParseExcepiton.parsException(e).getValue();
						handler.sendMessage(msg);
					}
				} 
				
			}
		}).start();
	}
	
	/**
	 * 保存备注
	 */
	private void savePatientNote() {
		if(!CommonUtils.isNetWorkConnected(this)){
			ToastUtil.showShort(this, "网络不可用");
			return ;
		}
		// The trimmed note is read on the main thread before the worker starts, so the worker
		// never touches the view.
		final String note = patiNote.getText().toString().trim();
		loaDialog.setLoadText("正在保存，请稍候...");
		loaDialog.show();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					final AuthToken token = NetWorkService.getAuthToken();
					if (token != null) {
						ResultPassHelper noteRph = new ResultPassHelper();
						noteRph.setName(hcg.getUserId());
						noteRph.setValue(note);
						ResultPassHelper rph = NetWorkService.createApi(SelbetorHeartChat.class)
								.setDocNote(NetWorkService.bear + token.getAccess_token(), noteRph);
						// Success needs a non-null response whose name is not "error_occur".
						// Anything else posts EDIT_NOTE_FAILED.
						if(rph != null && !"error_occur".equals(rph.getName())){
							//保存本地数据库，用户改变，组变化，群也要变化
							hcg.setDocNote(note);
							// The contact is found in the in-memory contact list by the group's
							// userEase. It is saved through UserDao, removed from the list by
							// username, then saved again through the helper before the group row
							// is updated.
							User user = ((DemoHXSDKHelper) HXSDKHelper.getInstance())
									.getContactList().get(hcg.getUserEase());
							user.setDocNote(note);
							UserDao.getIntance().saveContact(user);
							((DemoHXSDKHelper) HXSDKHelper.getInstance())
									.getContactList().remove(user.getUsername());
							((DemoHXSDKHelper) HXSDKHelper.getInstance())
									.saveContact(user);
							HeartChatGroupDao.getIntance().updateHeartChatGroup(hcg);
							handler.sendEmptyMessage(EDIT_NOTE_SUCCESS);
						}else{
							handler.sendEmptyMessage(EDIT_NOTE_FAILED);
						}
					}else{
						// A missing token shares the same generic failure message as a rejected
						// save.
						handler.sendEmptyMessage(EDIT_NOTE_FAILED);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ResultPassHelper rph = ParseExcepiton.parse(e);
					String errorMsg = rph.getValue();
					Message msg = handler.obtainMessage(EDIT_NOTE_FAILED_EXCEPTION);
					if("timeout".equals(errorMsg)){
						msg.obj = "连接超时，网络不好";
						handler.sendMessage(msg);
					}else if("400bad_request".equals(errorMsg)){
						msg.obj = "连接不上服务器，请稍候重试";
						handler.sendMessage(msg);
					}else if("404not_found".equals(errorMsg)){
						msg.obj = "连接不上服务器，请稍候重试";
						handler.sendMessage(msg);
					}else{
						msg.obj = ParseExcepiton.parsException(e).getValue();
						handler.sendMessage(msg);
					}
				}
			}
		}).start();
	}
	
	/**
	 * Built on the main thread with the activity, so handleMessage runs on the UI thread. Each
	 * branch except RECHECK_SUCCESS dismisses the loading dialog while the activity is not
	 * finishing. RECHECK_SUCCESS is always followed by a package result that closes it.
	 */
	@SuppressLint("HandlerLeak") Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case MENU_FAILED:
				if(!isFinishing()){
					loaDialog.dismiss();
				}
				if(!TextUtils.isEmpty(phone)){
					phoneTV.setText(phone);
				}
				ToastUtil.showShort(PatientMenuActivity.this, "您还未添加套餐");
				break;
			case MENU_FAILED_TOKEN:
				if(!isFinishing()){
					loaDialog.dismiss();
				}
				isWait("获取套餐失败，请您重新打开软件");
				break;
			case MENU_FAILED_EXCEPTION:
				if(!isFinishing()){
					loaDialog.dismiss();
				}
				String error = (String)msg.obj;
				isWait("获取套餐失败，原因：" + error);
				break;
			case MENU_SUCCESS:
				if(!isFinishing()){
					loaDialog.dismiss();
				}
				DoctorPackagePassHelper dpHelper = (DoctorPackagePassHelper)msg.obj;//套餐
				// The item list is set even when getPac() is null, in which case only the name,
				// price and note fields keep their defaults.
				menuItemAdapter.setList(dpHelper.getItems());
				if(dpHelper.getPac() != null){
					menuName.setText(dpHelper.getPac().getName());
					// A price of 0 shows "免费". Any other value is appended with "元", so a price of
					// 30 shows "30元".
					if(dpHelper.getPac().getPrice()==0){
						menuPrice.setText("免费");
					}else{
						menuPrice.setText(dpHelper.getPac().getPrice() + "元");
					}
					menuNote.setText(dpHelper.getPac().getNote());
				}
				if(!TextUtils.isEmpty(phone)){
					phoneTV.setText(phone);
				}
				
				break;
				
			case EDIT_NOTE_FAILED:
				if(!isFinishing()){
					loaDialog.dismiss();
				}
				isWait("由于网络等原因，添加备注失败，请稍候重试");
				break;
			
			case EDIT_NOTE_FAILED_EXCEPTION:
				if(!isFinishing()){
					loaDialog.dismiss();
				}
				String errorMsg = (String)msg.obj;
				isWait("添加备注失败，原因：" + errorMsg);
				break;
			case EDIT_NOTE_SUCCESS:
				if(!isFinishing()){
					loaDialog.dismiss();
				}
				patiNoteSave.setVisibility(View.INVISIBLE);
				patiNote.setCursorVisible(false);
				ToastUtil.showShort(PatientMenuActivity.this,"添加备注成功");
				break;
			case RECHECK_SUCCESS:
				List<ReExamDating> dateList = (List<ReExamDating>)msg.obj;
				//设置复诊列表
				recheckList.setVisibility(View.VISIBLE);
				// A new adapter is created each time the message arrives, replacing any earlier
				// one.
				recheckAdapter = new RecheckAdapter(PatientMenuActivity.this);
				recheckList.setAdapter(recheckAdapter);
				recheckAdapter.setList(dateList);
				break;
			default:
				break;
			}
		};
	};
}
