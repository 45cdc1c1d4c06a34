/*
 * Runs a registration screen that collects a phone number, an SMS code, a real name, an ID card
 * number, an address and a clinic, then registers the user over web services. A bottom popup holds
 * a four-level address picker: each pick starts a background query whose rows go to the list for
 * the next level. Every network call runs on its own thread and reports back through smsHandler,
 * which alone updates views. A code must be requested first, since that reply (rph) keys both the
 * code check and the token request in signupInfo.
 */
package com.selbetor.doctorvip.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selbetor.doctorvip.BaseActivity;
import com.selbetor.doctorvip.DoctorVipApplication;
import com.selbetor.doctorvip.R;
import com.selbetor.doctorvip.adapter.AddressAdapter;
import com.selbetor.doctorvip.util.ImageUtils;
import com.selbetor.doctorvip.util.NetWorkService;
import com.selbetor.doctorvip.util.StringUtil;
import com.selbetor.doctorvip.util.ToastUtil;
import com.selbetor.shared.datamodel.Addr;
import com.selbetor.shared.datamodel.AuthToken;
import com.selbetor.shared.datamodel.HeartDoctorHelper;
import com.selbetor.shared.datamodel.Hospital;
import com.selbetor.shared.datamodel.HospitalPhoto;
import com.selbetor.shared.datamodel.ResultPassHelper;
import com.selbetor.shared.datamodel.enumtype.AppType;
import com.selbetor.shared.datamodel.util.IDCardValidator;
import com.selbetor.ui.common.util.CommonUtils;
import com.selbetor.ui.common.util.RegexUtil;
import com.selbetor.ws.client.doctorassist.SelbetorHeartDoctor;
import com.selbetor.ws.client.sms.SelbeTorSms;
import com.selbetor.ws.client.token.SelbeTorToken;
import com.selbetor.ws.client.token.SelbetorTokenFree;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity handles clicks on the form fields and the popup buttons by view id, and handles row
 * taps in the address list.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private EditText phonET, verifyET, wechatET, realNamET, addressET,idCardNoET;
	private TextView pcdTV, angecyTV, agreeTV, angecyNoTV;
	private ImageView angecyImg;
	private CheckBox checkBox;
	private Button codeBtn,btn_cancle,btn_ok;

	/**
	 * Thumbnail of the clinic photo picked in HospitalActivity; when it is non-null, it is
	 * uploaded after a successful registration.
	 */
	private Bitmap angecyBt;
	/**
	 * Set only when HospitalActivity returns an existing clinic (type other than 0), so null means
	 * the user typed in a clinic by hand.
	 */
	private Hospital hospital;
	/**
	 * Message codes posted to smsHandler by the worker threads; 11 and 12 are used literally by
	 * the countdown task.
	 */
	private final int IDCARDNO_EXIST = 25;
	private final int VERIFYCODE_ERROR = 20;
	private final int VERIFYCODE_OBTAIN_FAILED = 31;
	private final int VERIFYCODE_OBTAIN_SUCCESS = 32;
	private final int REGISTER_FAILED = 21;
	private final int REGISTER_SUCCESS = 23;
	private final int REGISTER_FAILED_HP = 24;
	private final int OBTAIN_ADDR_SUCCESS = 50;
	private final int OBTAIN_ADDR_NULL = 51;
	private final int OBTAIN_ADDR_FAILED = 52;
	/**
	 * Request code that lets onActivityResult tell a HospitalActivity result apart.
	 */
	private final int REQUEST_HOSPITAL = 100;
	private PopupWindow popupWindow;
	private AddressAdapter adapter;
	private ListView listView;
	private Addr addr;
	private TextView addr1,addr2,addr3,addr4;
	/**
	 * Screen height in pixels; the address popup is half of it, so it must be read before
	 * initPopuWindow runs.
	 */
	private int height;
	/**
	 * Reply to the SMS request; its value is later sent with the typed code for checking and with
	 * the phone number for the access token, so signupInfo refuses to go on while it is null.
	 */
	private ResultPassHelper rph;
	/**
	 * reson is written on the worker thread before REGISTER_FAILED is sent and read by the
	 * handler; idCardNo is kept so a success can store it as the user name.
	 */
	private String reson,idCardNo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		WindowManager manager = getWindowManager();
		DisplayMetrics outMetrics = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(outMetrics);
		// Measured before initView, because initView builds the popup, which needs this height.
		height = outMetrics.heightPixels;
		initView();
	}

	private void initView() {
		TextView tv = (TextView) findViewById(R.id.title_name);
		tv.setText("注册");
		phonET = (EditText) findViewById(R.id.siginup_phonenum);
		verifyET = (EditText) findViewById(R.id.siginup_verify_code);
		wechatET = (EditText) findViewById(R.id.siginup_wechat);
		realNamET = (EditText) findViewById(R.id.siginup_username);
		addressET = (EditText) findViewById(R.id.siginup_address_detail);
		idCardNoET = (EditText) findViewById(R.id.siginup_idcardno);
		pcdTV = (TextView) findViewById(R.id.siginup_city);
		angecyTV = (TextView) findViewById(R.id.siginup_hospital);
		agreeTV = (TextView) findViewById(R.id.siginup_agree_info);
		angecyImg = (ImageView) findViewById(R.id.siginup_hospital_img);
		angecyNoTV = (TextView) findViewById(R.id.siginup_hospital_no);
		
		codeBtn = (Button) findViewById(R.id.siginup_get_verify_code);
		checkBox = (CheckBox) findViewById(R.id.siginup_agree_cb);

		adapter = new AddressAdapter(this);
		pcdTV.setOnClickListener(this);
		angecyTV.setOnClickListener(this);
		agreeTV.setOnClickListener(this);
		initPopuWindow();
		// Loads the top address level at once, with addr still null, so the picker already has
		// provinces when first opened.
		obtainAddress();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.siginup_get_verify_code:
			if (!CommonUtils.isNetWorkConnected(this)) {
				ToastUtil.showShort(this,"网络不可用");
				return;
			}
			final String phoneStr = phonET.getText().toString().trim();
			if (TextUtils.isEmpty(phoneStr)) {
				ToastUtil.showShort(this,"手机号码不能为空");
				phonET.requestFocus();
				return;
			}
			if (!RegexUtil.phone(phoneStr)) {
				ToastUtil.showShort(this,"手机号码无效");
				phonET.requestFocus();
				return;
			}
			// Starts a fresh 60-second countdown on each valid request; cancelling the old timer
			// keeps two tasks from counting down on the shared count field.
			if (timer != null) {
				timer.cancel();
			}
			timer = new Timer();
			count = 60;
			task = new MyTimeTask();
			// Fires at once and then every second, so the button first shows 60 and is re-enabled
			// about 60 seconds later.
			timer.schedule(task, 0, 1000);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The reply is stored in the field, not a local, because signupInfo reads it
					// later; a null reply is reported as a failed request.
					rph = NetWorkService.createApi(SelbeTorSms.class).doctorAppRegisterVerify(phoneStr,AppType.anHeartChatDoc.getText());
					if (rph == null) {
						smsHandler.sendEmptyMessage(VERIFYCODE_OBTAIN_FAILED);
					} else {
						Message msg = smsHandler.obtainMessage(VERIFYCODE_OBTAIN_SUCCESS);
						msg.obj = rph;
						smsHandler.sendMessage(msg);
					}
				}
			}).start();

			break;
		case R.id.siginup_city:
			// Tapping the address field toggles the popup; the keyboard is hidden first so it does
			// not cover the picker.
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			} else {
				hideKeyboard();
				popupWindow.showAtLocation(pcdTV, Gravity.BOTTOM, 0, 0);
			}
			break;

		case R.id.siginup_hospital:
			Intent intent = new Intent(this, HospitalActivity.class);
			startActivityForResult(intent, REQUEST_HOSPITAL);
			break;
		case R.id.siginup_agree_info:
			intent = new Intent(this, AboutActivity.class);
			intent.putExtra("title", "agree");
			startActivity(intent);
			break;
		case R.id.siginup_btn:
			signupInfo();
			break;
		// Province, city and district are required, the fourth level is optional; for example the
		// picks A, B, C with no fourth level give the text ABC.
		case R.id.wheel_ok://确定地址
			String ad1 = addr1.getText().toString();
			String ad2 = addr2.getText().toString();
			String ad3 = addr3.getText().toString();
			String ad4 = addr4.getText().toString();
			if (TextUtils.isEmpty(ad1)) {
				ToastUtil.showShort(this,"请选择省份");
				return;
			}
			if (TextUtils.isEmpty(ad2)) {
				ToastUtil.showShort(this,"请选择城市");
				return;
			}
			if (TextUtils.isEmpty(ad3)) {
				ToastUtil.showShort(this,"请选择区县");
				return;
			}
			
			String address_pcdx = ad1 + ad2 + ad3;
			if (!TextUtils.isEmpty(ad4)) {
				address_pcdx += ad4;
			}
			pcdTV.setText(address_pcdx);
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			break;
		case R.id.wheel_cancel://点击取消，执行取消操作
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			break;
		// Tapping a level label shows that level's saved rows again and clears the labels below
		// it, since picks under a changed parent no longer fit.
		case R.id.wheel_address1:
			if (list1 != null && !list1.isEmpty()) {
				adapter.setDatas(list1);
				addr2.setText("");
				addr3.setText("");
				addr4.setText("");
			}
			break;
		case R.id.wheel_address2:
			if (list2 != null && !list2.isEmpty()) {
				adapter.setDatas(list2);
				addr3.setText("");
				addr4.setText("");
			}
			break;
		case R.id.wheel_address3:
			if (list3 != null && !list3.isEmpty()) {
				adapter.setDatas(list3);
				addr4.setText("");
			}
			break;
		case R.id.wheel_address4:
			if (list4 != null && !list4.isEmpty()) {
				adapter.setDatas(list4);
			}
			break;

		default:
			break;

		}
	}

	public void back(View v) {
		finish();
	}

	@SuppressLint("InflateParams")
	private void initPopuWindow() {
		View contentView = getLayoutInflater().inflate(R.layout.bottom_single_wheel, null);
		// Full width and half the screen height, anchored to the bottom of the screen when shown.
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, height / 2);

		popupWindow.setFocusable(true);
		// Being focusable with a background drawable lets the popup take key and touch input and
		// be closed by Back or by a tap outside it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置弹出窗体动画效果
		popupWindow.setAnimationStyle(R.style.animation);
		btn_cancle = (Button) contentView.findViewById(R.id.wheel_cancel);
		btn_ok = (Button) contentView.findViewById(R.id.wheel_ok);
		addr1 = (TextView) contentView.findViewById(R.id.wheel_address1);
		addr2 = (TextView) contentView.findViewById(R.id.wheel_address2);
		addr3 = (TextView) contentView.findViewById(R.id.wheel_address3);
		addr4 = (TextView) contentView.findViewById(R.id.wheel_address4);
		btn_cancle.setOnClickListener(this);
		btn_ok.setOnClickListener(this);// 设置ButtonOnClickListener
		addr1.setOnClickListener(this);
		addr2.setOnClickListener(this);
		addr3.setOnClickListener(this);
		addr4.setOnClickListener(this);
		listView = (ListView) contentView.findViewById(R.id.wheel_single);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
	
	/**
	 * Fetches the children of the last picked address on a background thread and files them by
	 * level: no pick gives list1, a level-1 pick fills list2, level 2 fills list3, level 3 fills
	 * list4. A level-4 pick still replaces list but fills no level list.
	 */
	private void obtainAddress(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					// With no pick yet, the parent code "0" asks for the top level.
					String code = "0";
					if (addr != null) {
						code = addr.getCode();
					}
					list = NetWorkService.createApi(SelbetorTokenFree.class).queryAddr(code, null, null, null);
					if (addr != null) {
						if (addr.getLevel() == 1) {
							list2 = list;
						} else if (addr.getLevel() == 2) {
							list3 = list;
						} else if (addr.getLevel() == 3) {
							list4 = list;
						}
					}else{
						list1 = list;
					}
				} catch (Exception e) {
					// On any exception the thread ends without posting, so the picker keeps
					// showing its current rows.
					return;
				}
				// The handler has no branch for OBTAIN_ADDR_NULL, so an empty result also leaves
				// the current rows in place, which is how the last level ends the chain.
				if (list == null || list.isEmpty()) {
					smsHandler.sendEmptyMessage(OBTAIN_ADDR_NULL);
				} else {
					smsHandler.sendEmptyMessage(OBTAIN_ADDR_SUCCESS);
				}
			}
		}).start();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped row becomes addr, whose level picks the label it fills and whose code is the
		// parent for the next query; e.g. a level-2 city sets addr2 and then loads its districts
		// into list3.
		addr = (Addr) parent.getItemAtPosition(position);
		if (addr != null) {
			if (addr.getLevel() == 1) {
				addr1.setText(addr.getName());
			} else if (addr.getLevel() == 2) {
				addr2.setText(addr.getName());
			} else if (addr.getLevel() == 3) {
				addr3.setText(addr.getName());
			} else if (addr.getLevel() == 4) {
				addr4.setText(addr.getName());
			}
			Log.e("dizhi", addr.toString());
			obtainAddress();
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles only clinic results that carry data; a cancelled HospitalActivity returns null
		// data and changes nothing.
		if (requestCode == REQUEST_HOSPITAL && data != null) {
			int type = data.getIntExtra("type", 0);
			// Type 0 means a clinic typed in by hand: the name and number come as plain extras and
			// any earlier Hospital is dropped. Otherwise a serialized Hospital is read under the
			// key "hosiptal".
			if (type == 0) {
				hospital = null;
				String name = data.getStringExtra("name");
				String num = data.getStringExtra("num");
				angecyNoTV.setText(String.valueOf(num));
				angecyTV.setText(String.valueOf(name));
			} else {
				 hospital = (Hospital) data.getSerializableExtra("hosiptal");
				angecyNoTV.setText(String.valueOf(hospital.getSerial()));
				angecyTV.setText(String.valueOf(hospital.getName()));
			}

			String img_path = data.getStringExtra("img_path");
			if (!StringUtil.isEmpty(img_path)) {
				// The photo is scaled to a 300 by 200 thumbnail; if loading fails, the earlier
				// bitmap stays in place.
				angecyBt = ImageUtils.loadImgThumbnail(img_path, 300, 200);
				if (angecyBt != null) {
					angecyImg.setImageBitmap(angecyBt);
				}
			}
			angecyImg.setVisibility(View.VISIBLE);
			angecyNoTV.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * Checks each field in turn, stopping at the first failure with a toast, builds the
	 * registration data, then runs code check, token, registration and optional photo upload in a
	 * chain on one background thread.
	 */
	private void signupInfo() {
		if (!CommonUtils.isNetWorkConnected(this)) {
			ToastUtil.showShort(this,"网络不可用");
			return;
		}
		if (!checkBox.isChecked()) {
			ToastUtil.showShort(this,"请您阅读服务协议并同意");
			return;
		}
		
		final String phone = phonET.getText().toString().trim();
		final String  verifyCode = verifyET.getText().toString().trim();
		String name = realNamET.getText().toString().trim();
		idCardNo = idCardNoET.getText().toString().trim();
		String wechat = wechatET.getText().toString().trim();
		String pcdx = pcdTV.getText().toString();
		String detailAddr = addressET.getText().toString().trim();
		String angecyName = angecyTV.getText().toString();
		String angecyNum = angecyNoTV.getText().toString();

		if (TextUtils.isEmpty(phone)) {
			ToastUtil.showShort(this,"手机号码为空");
			return;
		} else if (!RegexUtil.phone(phone)) {
			ToastUtil.showShort(this,"手机号码有误");
			return;
		}
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.showShort(this,"手机号码为空");
			return;
		}
		if (TextUtils.isEmpty(verifyCode)) {
			ToastUtil.showShort(this,"请输入验证码");
			return;
		}
		// A null rph means no code reply has arrived, so there is nothing to check the typed code
		// against.
		if (rph == null) {
			ToastUtil.showShort(this,"您还未获取验证码");
			return;
		}
		if (TextUtils.isEmpty(name)) {
			ToastUtil.showShort(this,"请输入真实姓名");
			return;
		} else if (!StringUtil.verifyName(name)) {
			ToastUtil.showShort(this,"姓名应为英文或汉字");
			return;
		}
		if (TextUtils.isEmpty(idCardNo)) {
			ToastUtil.showShort(this,"请输入身份证号");
			return;
		} else if (!IDCardValidator.isValidateIDCard(idCardNo)) {
			ToastUtil.showShort(this,"输入的身份证号有误!");
			return;
		}
		if (TextUtils.isEmpty(pcdx)) {
			ToastUtil.showShort(this,"请选择省份、城市、区县");
			return;
		}
		if (TextUtils.isEmpty(detailAddr)) {
			ToastUtil.showShort(this,"请输入详细地址");
			return;
		}
		if (TextUtils.isEmpty(angecyName)) {
			ToastUtil.showShort(this,"请选择医疗机构（诊所）");
			return;
		}
		final HeartDoctorHelper hdh = new HeartDoctorHelper();
		hdh.setCellPhone(phone);
		hdh.setName(name);
		hdh.setIdCardNo(idCardNo);
		hdh.setWechat(wechat);
		hdh.setSerial(angecyNum);
		hdh.setAddress(pcdx);
	
		// A typed-in clinic takes its province and city from the picker labels; an existing clinic
		// supplies its own, plus its id.
		if (hospital == null) {
			hdh.setHospital(angecyName);
			hdh.setProvince(addr1.getText().toString());
			hdh.setCity(addr2.getText().toString());
		} else {
			hdh.setHospital(hospital.getName());
			hdh.setProvince(hospital.getProvince());
			hdh.setCity(hospital.getCity());
			hdh.setHospitalId(hospital.getId());
		}
		// The loading dialog stays up until the handler gets a result code and dismisses it.
		loaDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The server must answer exactly "verify_passed"; any other value, or no
					// reply, counts as a wrong code.
					ResultPassHelper verifyRPH = NetWorkService.createApi(SelbeTorSms.class).verifyCode(rph.getValue(),verifyCode);
					if (verifyRPH == null || !verifyRPH.getValue().equals("verify_passed")) {
						smsHandler.sendEmptyMessage(VERIFYCODE_ERROR);
						return;
					}
					// 获取访问令牌
					AuthToken token = NetWorkService.createApi(SelbeTorToken.class).authorize(NetWorkService.client_credentials,"AppUserRegister",phone,rph.getValue());
					// A missing token is shown to the user as a wrong-code error.
					if (token == null) {
						smsHandler.sendEmptyMessage(VERIFYCODE_ERROR);
					} else {
						// The token is sent with the bearer prefix; a reply named "error_occur"
						// carries the server's reason in its value.
						ResultPassHelper signupRPH = NetWorkService.createApi(SelbetorHeartDoctor.class).register(NetWorkService.bear +token.getAccess_token(),hdh);
						if (signupRPH == null) {
							reson = "由于网络等原因，注册失败";
							smsHandler.sendEmptyMessage(REGISTER_FAILED);
						} else if ("error_occur".equals(signupRPH.getName())) {
							reson = "注册失败，原因：" + signupRPH.getValue();
							smsHandler.sendEmptyMessage(REGISTER_FAILED);
						} else if (angecyBt == null) {
							// Registered; without a clinic photo there is nothing to upload.
							smsHandler.sendEmptyMessage(REGISTER_SUCCESS);
						} else {
							// PNG is lossless, so the quality argument has no effect and the full
							// thumbnail is encoded.
							ByteArrayOutputStream os = new ByteArrayOutputStream();
							angecyBt.compress(Bitmap.CompressFormat.PNG, 60, os);
							HospitalPhoto hp = new HospitalPhoto();
							// A successful registration returns the new clinic id as text; if it
							// does not parse as a long, the exception reaches the catch below and
							// counts as a failure.
							hp.setHospitalId(Long.valueOf(signupRPH.getValue()));
							hp.setPhoto(os.toByteArray());
							ResultPassHelper hpRPH = NetWorkService.createByteLongApi(SelbetorHeartDoctor.class).updatePhoto(NetWorkService.bear +token.getAccess_token(), hp);
							// Any reply name containing "error" fails the registration, with the
							// server's value as the reason.
							if (hpRPH == null || hpRPH.getName().contains("error")) {
								reson = hpRPH == null ? "由于网络等原因，注册失败" : "注册失败，原因：" + hpRPH.getValue();
								smsHandler.sendEmptyMessage(REGISTER_FAILED);

							} else {
								smsHandler.sendEmptyMessage(REGISTER_SUCCESS);
							}
						}
					}
				} catch (Exception e) {
					// Any exception in the chain is shown as a network failure.
					e.printStackTrace();
					reson = "由于网络等原因，注册失败";
					smsHandler.sendEmptyMessage(REGISTER_FAILED);
				}
			}
		}).start();
	}

	/**
	 * Seconds left in the countdown; the timer thread lowers it and the click handler resets it to
	 * 60.
	 */
	private int count = 0;

	/**
	 * Runs on the main thread, turning each code posted by a worker or the timer into view
	 * changes.
	 */
	@SuppressLint("HandlerLeak")
	public Handler smsHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case IDCARDNO_EXIST:
				if(!isFinishing()) {
					loaDialog.dismiss();
				}
				isWait("身份证号已被使用，请更换一个");
				break;
			case VERIFYCODE_ERROR:
				if(!isFinishing()) {
					loaDialog.dismiss();
				}
				isWait("输入的验证码错误");
				break;
			case VERIFYCODE_OBTAIN_FAILED:
				if(!isFinishing()) {
					loaDialog.dismiss();
				}
				codeBtn.setEnabled(true);
				if (task != null) {
					task.cancel();
				}
				codeBtn.setText("重新获取");
				isWait("没有获取到验证码，请重试");
				break;
			case VERIFYCODE_OBTAIN_SUCCESS:
				if(!isFinishing()) {
					loaDialog.dismiss();
				}
				// This local shadows the field of the same name; the field was already set by the
				// worker thread.
				ResultPassHelper rph = (ResultPassHelper) msg.obj;
				// A reply named "Result" means the SMS went out. A "timeout" or already-registered
				// reply stops the countdown so the user can try again, and any other reply leaves
				// it running.
				if (rph.getName().equals("Result")) {
					ToastUtil.showShort(RegisterActivity.this,"验证码已经发送");
				} else {
					if (rph.getValue().equals("timeout")) {
						codeBtn.setEnabled(true);
						if (task != null) {
							task.cancel();
						}
						codeBtn.setText("重新获取");
						isWait("网络信号不好，请求超时，请改善网络重试");
					} else if (rph.getValue().equals("该手机号已注册过，请更换手机号码注册")) {
						codeBtn.setEnabled(true);
						if (task != null) {
							task.cancel();
						}
						codeBtn.setText("获取验证码");
						isWait("该手机号已注册过，请更换手机号码注册");
					}
				}
				break;
			case REGISTER_FAILED:
				if(!isFinishing()) {
					loaDialog.dismiss();
				}
				isWait(reson);
				break;
			case REGISTER_SUCCESS:
				if(!isFinishing()) {
					loaDialog.dismiss();
				}
				// The ID card number is stored as the user name before the screen closes with
				// RESULT_OK for the caller.
				DoctorVipApplication.getInstance().setUserName(idCardNo);
				setResult(RESULT_OK);
				finish();
				break;
			case REGISTER_FAILED_HP:
				if(!isFinishing()) {
					loaDialog.dismiss();
				}
				break;
			// Shows whichever level was fetched last, since the worker left it in list.
			case OBTAIN_ADDR_SUCCESS:
				adapter.setDatas(list);
				break;
			// Shows the seconds left and keeps the button disabled while counting.
			case 11://计时
				codeBtn.setEnabled(false);
				codeBtn.setText(msg.obj + "s重新获取");
				break;
			case 12://时间到，恢复原来
				codeBtn.setEnabled(true);
				if (task != null) {
					task.cancel();
				}
				codeBtn.setText("重新获取");
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Cancelling the timer stops the task from posting to the handler after the screen is gone.
	 */
	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Each run posts the current count and then lowers it. Starting from 60 it posts 60 down to 1,
	 * and at 0 posts code 12, which cancels the task.
	 */
	class MyTimeTask extends TimerTask {
		@Override
		public void run() {
			Message msg = new Message();
			if (count == 0) {
				msg.what = 12;
			} else {
				msg.what = 11;
				msg.obj = count;
			}
			count--;
			smsHandler.sendMessage(msg);
		}
	}

	/**
	 * Holds the latest query result whatever its level; the handler reads it on success.
	 */
	private List<Addr> list = new ArrayList<Addr>();
	
	/**
	 * The saved rows of each picker level, used again when its label is tapped; list1 has the top
	 * level.
	 */
	private List<Addr> list1 = new ArrayList<Addr>();
	
	private List<Addr> list2 = new ArrayList<Addr>();
	
	private List<Addr> list3 = new ArrayList<Addr>();
	
	private List<Addr> list4 = new ArrayList<Addr>();

	/**
	 * The countdown task and its timer; a new pair is made for each code request.
	 */
	private MyTimeTask task;

	private Timer timer;
}
