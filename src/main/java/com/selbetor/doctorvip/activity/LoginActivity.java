/*
 * Signs a doctor in with an ID-card number and password and checks for a newer app version when
 * the screen opens. The update check runs on a plain thread, stores its result in appVersion, and
 * messages the handler so the update dialog opens on the main thread. A login first passes local
 * checks in directLogin, then LoginSelbeTorServer gets a token, the doctor record and the
 * HeartDoctor record, and stores them in the application object. Only after that does the Easemob
 * chat login start, and emCallBack opens MainActivity when it succeeds.
 */
package com.selbetor.doctorvip.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.selbetor.doctorvip.BaseActivity;
import com.selbetor.doctorvip.DoctorVipApplication;
import com.selbetor.doctorvip.R;
import com.selbetor.doctorvip.dao.HeartChatGroupDao;
import com.selbetor.doctorvip.util.HXPreferenceUtils;
import com.selbetor.doctorvip.util.NetWorkService;
import com.selbetor.doctorvip.util.ToastUtil;
import com.selbetor.doctorvip.util.UpdateInfoService;
import com.selbetor.shared.datamodel.AppVersion;
import com.selbetor.shared.datamodel.AuthToken;
import com.selbetor.shared.datamodel.Doctor;
import com.selbetor.shared.datamodel.HeartChatGroup;
import com.selbetor.shared.datamodel.HeartDoctor;
import com.selbetor.shared.datamodel.ResultPassHelper;
import com.selbetor.shared.datamodel.enumtype.AppType;
import com.selbetor.shared.datamodel.util.IDCardValidator;
import com.selbetor.shared.datamodel.util.MD5Util;
import com.selbetor.ui.common.util.CommonUtils;
import com.selbetor.ui.common.util.ParseExcepiton;
import com.selbetor.ws.client.doctor.SelbeTorDoctor;
import com.selbetor.ws.client.doctorassist.SelbetorHeartChat;
import com.selbetor.ws.client.doctorassist.SelbetorHeartDoctor;
import com.selbetor.ws.client.token.SelbeTorToken;
import com.selbetor.ws.client.token.SelbetorTokenFree;

import java.util.List;

/**
 *  登录界面
 *
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	public static final int REQUEST_CODE_SETNICK = 1;
	
	private ProgressDialog progressDialog;
	private EditText usernameEditText;
	private EditText passwordEditText;
	private ImageView eyeImg;
	private TextView signupTV;
	private TextView forgetPsdTV;
	private CheckBox rememberPassword;

	private String username;
	private String password;
	private String className;
	private String easeName;
	
	private UpdateInfoService updateInfoService;
	/**
	 * Message code that checkVersion's worker thread sends to handler; it is matched in
	 * handleMessage.
	 */
	private final int UPDATA_VERSION = 102;
	private final int REQUEST_SIGNUP = 100;
	private final int REQUEST_FINDPSD = 101;
	
	
	/**
	 * Tracks the eye toggle: each tap on the eye icon flips it and swaps the password field
	 * between masked and plain text.
	 */
	private boolean eyePassword = false;
	/**
	 * Written by the version-check thread and read on the main thread by showUpdateDialog; null
	 * means no newer version was returned.
	 */
	private AppVersion appVersion = null;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		updateInfoService = new UpdateInfoService(this);

		usernameEditText = (EditText) findViewById(R.id.login_name_et);
		passwordEditText = (EditText) findViewById(R.id.login_psd_et);
		eyeImg = (ImageView) findViewById(R.id.login_psd_eyeimg);
		signupTV = (TextView) findViewById(R.id.login_signup_btn);
		forgetPsdTV = (TextView) findViewById(R.id.login_miss_psd);
		
		signupTV.setOnClickListener(this);
		forgetPsdTV.setOnClickListener(this);
		
		// 用户名改变时清空密码
		usernameEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any edit to the username, including a setText call, wipes the password, so code
				// that fills both fields must set the username first.
				passwordEditText.setText(null);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		rememberPassword = (CheckBox) findViewById(R.id.login_remember_psd_cb);

		rememberPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// 保存选项信息
						HXPreferenceUtils.getInstance().setPasswordRemembered(isChecked);
					}
				});

		// The version check starts in the background and does not wait for the login; autoLogin
		// then calls directLogin at once, which reads whatever the two fields hold at that moment.
		checkVersion();
		boolean autoLogin = getIntent().getBooleanExtra("auto_login", false);
		if (autoLogin) {
			directLogin();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		boolean remembered = HXPreferenceUtils.getInstance().isPasswordRemembered();
		if (remembered) {
			// 恢复密码状态
			String user = DoctorVipApplication.getInstance().getUserName();
			usernameEditText.setText(user);
			passwordEditText.setText(DoctorVipApplication.getInstance().getPassword(user));
		}		
		// Runs on every resume, so the checkbox always matches the stored preference, even when it
		// is false.
		rememberPassword.setChecked(remembered);
	}

	// 监测版本信息
	private void checkVersion() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				PackageInfo info = null;
				PackageManager manager = getPackageManager();
				try {
					info = manager.getPackageInfo(getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				// If the package lookup failed, no check is made; a network or parse exception
				// ends the thread quietly with no dialog.
				if(info != null){
					try {
						appVersion = NetWorkService.createApi(SelbetorTokenFree.class).getNewVersion(AppType.anHeartChatDoc, info.versionCode);
					} catch (Exception e) {
						return;
					}
					if(appVersion != null){
						handler.sendEmptyMessage(UPDATA_VERSION);
					}
				}
			}
		}).start();
	}
	
	public void login(View view) {
		directLogin();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATA_VERSION:
				showUpdateDialog();
				break;
			default:
				break;
			}
		}
	};
	
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.login_name_clearimg:
			usernameEditText.setText("");
			usernameEditText.requestFocus();
			break;
		case R.id.login_psd_eyeimg:
			if (eyePassword) {
				eyePassword = false;
				passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				eyeImg.setImageResource(R.drawable.login_eye_open);
			} else {
				passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
				eyeImg.setImageResource(R.drawable.login_eye_close);
				eyePassword = true;
			}
			break;
		case R.id.login_signin_btn:
			directLogin();
			break;
			
		case R.id.login_signup_btn:
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivityForResult(intent, REQUEST_SIGNUP);
			break;
			
		case R.id.login_miss_psd:
			Intent intentFind = new Intent(this, FindBackPasswordActivity.class);
			startActivityForResult(intentFind, REQUEST_FINDPSD);
			break;
		default:
			break;
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is not checked, so these steps run whether or not the started screen
		// reported success.
		switch (requestCode) {
		case REQUEST_SIGNUP:	// 跳转注册页
			// Setting the username here also clears the password through the username watcher.
			usernameEditText.setText(DoctorVipApplication.getInstance().getUserName());
			break;
			
		case REQUEST_FINDPSD: // 找回密码
			passwordEditText.setText("");
			break;
		default:
			break;
		}
	}

	/**
	 * 登录
	 */
	private void directLogin() {
		username = usernameEditText.getText().toString().trim();
		password = passwordEditText.getText().toString().trim();
		// Checks run in this order and stop at the first failure: network, empty ID number,
		// ID-number format, then empty password, each shown as a short toast.
		if (!CommonUtils.isNetWorkConnected(this)) {
			ToastUtil.showShort(this, R.string.network_isnot_available);
			return;
		}
		if (TextUtils.isEmpty(username)) {
			ToastUtil.showShort(this, "身份证号不能为空");
			return;
		}
		// 结构验证法则
		if( !IDCardValidator.isValidateIDCard(username)) {
			ToastUtil.showShort(this, "输入的身份证号有误!");
			return;
		}

		if (TextUtils.isEmpty(password)) {
			ToastUtil.showShort(this, "密码不能为空");
			return;
		}

		String userNameTemp = DoctorVipApplication.getInstance().getUserName();
		// When a different ID number from the stored one is entered, the database held for the
		// stored user is closed and the stored name cleared before the new login starts.
		if (!TextUtils.isEmpty(userNameTemp)) {
			if (!username.equals(userNameTemp)) {
				// 关闭数据库
				DoctorVipApplication.getInstance().closeDB();
				DoctorVipApplication.getInstance().setUserName("");
			}
		}

		new LoginSelbeTorServer().execute();		// 开始登录
	}
	
	/**
	 * The type of value doInBackground returns drives onPostExecute: null means the token was
	 * null, a ResultPassHelper carries an error code in its value, and a Doctor means the server
	 * steps succeeded.
	 */
	private class LoginSelbeTorServer extends AsyncTask<Void, Void, Object>{
		AuthToken token;
		ResultPassHelper rph;
		Doctor doctor;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(loaDialog != null && !loaDialog.isShowing()){
				loaDialog.setLoadText("正在登录...");
				loaDialog.show();
			}
		}

		@Override
		protected Object doInBackground(Void... params) {
			try {
				// The password is sent as its MD5 hash; a failure here is turned into a
				// ResultPassHelper by ParseExcepiton.
				token = NetWorkService.createApi(SelbeTorToken.class).authorize(NetWorkService.client_credentials, "Doctor", username, MD5Util.md5(password));
			} catch (Exception e1) {
				e1.printStackTrace();
				rph = ParseExcepiton.parse(e1);
				return rph;
			}
			if(token == null){
				return null;
			}
			try {
				doctor = NetWorkService.createApi(SelbeTorDoctor.class).getDoctor(NetWorkService.bear + token.getAccess_token(), username);
			} catch (Exception e) {
				e.printStackTrace();
				// A failure is recorded but not returned; because doctor is then null, the next
				// check replaces it with the 400bad_request helper.
				rph = ParseExcepiton.parse(e);
				
			}
			if(doctor == null){
				rph = new ResultPassHelper();
				rph.setName("error_occur");
				rph.setValue("400bad_request");
				return rph;
			}else{
				try {
					HeartDoctor hd = NetWorkService.createApi(SelbetorHeartDoctor.class).get(NetWorkService.bear + token.getAccess_token(), doctor.getId());
					// A doctor with no HeartDoctor record gets the wrong_identy code and is not
					// stored in the application.
					if(hd == null){
						rph = new ResultPassHelper();
						rph.setValue("wrong_identy");
						return rph;
					}
				} catch (Exception e) {
					rph = ParseExcepiton.parse(e);
					return rph;
				}
				DoctorVipApplication.getInstance().setUserName(doctor.getIdCardNo());
				DoctorVipApplication.getInstance().setDoctor(doctor);
				DoctorVipApplication.currentUserNick = doctor.getName();
				DoctorVipApplication.getInstance().setToken(token);
				
				// ** 保存密码
				if (HXPreferenceUtils.getInstance().isPasswordRemembered()) {
					// The password is kept per ID number only while the remember option is set.
					DoctorVipApplication.getInstance().setPassword(doctor.getIdCardNo(), password);
				}
				// 获取并保存群列表信息
				try {
					// Group list for this doctor, filtered only by the ID number; a failure is
					// stored in rph but the Doctor is still returned, so the login goes on without
					// saved groups.
					List<HeartChatGroup> hcgList = NetWorkService.createApi(SelbetorHeartChat.class).query(NetWorkService.bear + token.getAccess_token(), null, null, doctor.getIdCardNo(), null, null, null, null, null, null, null, null, null);
					if(hcgList != null && !hcgList.isEmpty()){
						HeartChatGroupDao.getIntance().saveHeartChatGroupList(hcgList);
					}
				} catch (Exception e) {
					rph = ParseExcepiton.parse(e);
				}
				return doctor;
			}
		}
		
		@Override
		protected void onPostExecute(Object result) {
			if(loaDialog != null){
				loaDialog.dismiss();
			}
			if(result == null){
				isWait("登录失败: 用户名/身份证号或密码错误");
			}else if(result instanceof ResultPassHelper){
				// The code is read from the rph field rather than from result; a value matching
				// none of the four codes shows no message.
				String value = rph.getValue();
				if(value.equals("timeout")){
					isWait("网络环境不好，连接超时");
				} 
				if(value.equals("400bad_request")){
					isWait("登录服务器失败，请检查身份证号、密码是否正确，在网络良好的情况下登录！");
				}
				if(value.equals("oauth_token_error")){
					isWait("用户名或者密码错误");
				}
				if(value.equals("wrong_identy")){
					isWait("您目前不是爱心医生，无法登录该软件，请联系客服解决");
				}	
			}else if(result instanceof Doctor){
				// The chat login uses the Easemob credentials from the doctor record; emCallBack
				// gets the outcome.
				EMChatManager.getInstance().login(doctor.getEasemobUserName(), doctor.getEasemobPassword(), emCallBack);				// 登录环信
				
			}
		}
	}
	
	EMCallBack emCallBack = new EMCallBack() {
		@Override
		public void onSuccess() {
			
			// By this point LoginSelbeTorServer has stored the nickname, user, doctor and token,
			// and MainActivity relies on that session.
			EMChatManager.getInstance().updateCurrentUserNick(DoctorVipApplication.currentUserNick);
			if (!LoginActivity.this.isFinishing() && null != loaDialog) {
				if (null != loaDialog) {
					loaDialog.dismiss();
				}
			}
			// Reads the className extra into its field before the screen finishes.
			className = getIntent().getStringExtra("className");
			// 进入主页面
			DoctorVipApplication.getInstance().clearNotifyMessage();
			DoctorVipApplication.getInstance().logInfo(); // 登录后进行日志文件记录
			startActivity(new Intent(LoginActivity.this, MainActivity.class));
			finish();
		}

		@Override
		public void onProgress(int progress, String status) {

		}

		@Override
		public void onError(int code, final String message) {

			// Moved onto the main thread because dismissing the dialog and showing the message are
			// UI work.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (null != loaDialog) {
						loaDialog.dismiss();
					}
					isWait("登录失败: " + message);
				}
			});
		}
	};
	
	// 版本更新提示
	private void showUpdateDialog() {
		if(appVersion != null){
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("版本更新提示");
			builder.setMessage(appVersion.getNote());
			// The dialog can only be closed with one of its two buttons.
			builder.setCancelable(false);
			builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The download starts only when external storage is mounted; otherwise a toast
					// asks for an SD card.
					if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
						downFile(appVersion);
					} else {
						Toast.makeText(LoginActivity.this, "SD卡不可用，请插入SD卡", Toast.LENGTH_SHORT).show();
					}
				}
			});
			builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}

	/**
	 * 下载最新版本服务
	 */
	private void downFile(AppVersion remoteVersion) {
		// The non-cancelable horizontal dialog starts at 0 and is handed to the update service
		// along with the version to download.
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("正在下载最新的版本");
		progressDialog.setMessage("下载过程中，为了尽快下载完成，请不要操作手机");
		progressDialog.setProgress(0);
		progressDialog.show();
		updateInfoService.downLoadFile(remoteVersion, progressDialog);
	}

}
