/*
 * Drives a three-step password reset: getCode requests an SMS code and starts a 60-second resend
 * countdown, nextStep checks the typed code, and modifyPsd sends the new password with an ID card
 * number. Each network call runs on its own background thread and reports back through handler
 * messages, so view changes happen on the handler's thread. The SMS response kept in rph is shared
 * by all three steps, so getCode must run before the others.
 */
package com.selbetor.doctorvip.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetor.doctorvip.BaseActivity;
import com.selbetor.doctorvip.DoctorVipApplication;
import com.selbetor.doctorvip.R;
import com.selbetor.doctorvip.util.NetWorkService;
import com.selbetor.doctorvip.util.ToastUtil;
import com.selbetor.shared.datamodel.ResultPassHelper;
import com.selbetor.shared.datamodel.enumtype.AppType;
import com.selbetor.shared.datamodel.util.IDCardValidator;
import com.selbetor.shared.datamodel.util.MD5Util;
import com.selbetor.ui.common.util.CommonUtils;
import com.selbetor.ui.common.util.ParseExcepiton;
import com.selbetor.ui.common.util.RegexUtil;
import com.selbetor.ws.client.sms.SelbeTorSms;
import com.selbetor.ws.client.token.SelbetorTokenFree;

import java.util.Timer;
import java.util.TimerTask;

public class FindBackPasswordActivity extends BaseActivity {

	private TextView title;
	private LinearLayout nextLayout, modifyLayout;
	private EditText phone, code, newPsd, newPsd1,userName;
	private Button codeBtn;

	/**
	 * Response of the last SMS request; its value is sent as the first argument of verifyCode and
	 * the second of changePassword, so nextStep will not proceed while it or its value is null.
	 */
	private ResultPassHelper rph;
	private MyTimeTask task;
	private Timer timer;
	/**
	 * Seconds left in the resend countdown, set to 60 by getCode and decremented by MyTimeTask on
	 * the timer thread.
	 */
	private int count = 0;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 11:
				codeBtn.setEnabled(false);
				codeBtn.setText(msg.obj + "s后重新获取");
				break;
			case 12:
				codeBtn.setEnabled(true);
				if (FindBackPasswordActivity.this.task != null) {
					FindBackPasswordActivity.this.task.cancel();
				}
				codeBtn.setText("重新获取");
				break;
			case 13:
				ToastUtil.showShort(FindBackPasswordActivity.this, "验证码发送成功");
				break;
			case 14:
				ToastUtil.showShort(FindBackPasswordActivity.this, "验证码请求失败，网络连接超时");
				break;

			// Any verification reply resets the resend button and clears the second-step fields,
			// so that step always starts empty.
			case 90:
				if (FindBackPasswordActivity.this.task != null) {
					FindBackPasswordActivity.this.task.cancel();
				}
				codeBtn.setEnabled(true);
				codeBtn.setText("重新获取");
				userName.setText("");
				newPsd.setText("");
				newPsd1.setText("");
				ResultPassHelper rs = (ResultPassHelper) msg.obj;
				// Only the exact value verify_passed swaps the phone and code layout for the
				// password layout; any other value keeps the user on the first step.
				if (rs.getValue().equals("verify_passed")) {
					modifyLayout.setVisibility(View.VISIBLE);
					nextLayout.setVisibility(View.GONE);
				} else {
					isWait("您输入的验证码错误");
				}
				break;
			case 91:
				ResultPassHelper resultPH = (ResultPassHelper) msg.obj;
				// Known server values are matched in order, each with its own dialog; a value
				// matching none of them falls through to the generic failure dialog at the end.
				if(resultPH.getValue().equals("参数错误:1.")){
					finishDialog("手机号码不一致");
					
					break;
				}
				if (resultPH.getValue().equals("找不到对应的医生")
						|| resultPH.getValue().equals("operator format error")) {
					finishDialog("密码找回失败：请确认自己的身份证号是否正确");
					break;
				}
				// On success, setPassword is called with the entered ID number and an empty string
				// before the activity closes.
				if (resultPH.getValue().equals("success")) {
					DoctorVipApplication.getInstance().setPassword(
							userName.getText().toString().trim(), "");
					ToastUtil.showShort(FindBackPasswordActivity.this, "修改密码成功");
					finish();
					break;
				}

				if (resultPH.getValue().equals("医生手机号不对")) {
					finishDialog("不是您的手机号码");
	
					break;
				}
			
				if (resultPH.getValue().equals("验证码错误")) {
				
					finishDialog("您输入的验证码错误");
					break;
				}
				finishDialog("密码找回失败：请确认自己身份证号是否正确");
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		title = (TextView) this.findViewById(R.id.title_name);
		title.setText("找回密码");
		initView();
	}

	private void initView() {
		nextLayout = (LinearLayout) findViewById(R.id.pwd_l1);
		modifyLayout = (LinearLayout) findViewById(R.id.pwd_l3);
		phone = (EditText) findViewById(R.id.pwd_phone);
		code = (EditText) findViewById(R.id.pwd_code);
		newPsd = (EditText) findViewById(R.id.pwd_newpsd);
		newPsd1 = (EditText) findViewById(R.id.pwd_newpsd1);
		userName=(EditText) findViewById(R.id.my_username);
		codeBtn = (Button) findViewById(R.id.pwd_get_code);
	}

	/**
	 * Validates the phone number, starts the countdown at once and then requests the SMS code in
	 * the background, so the countdown runs even if that request later fails.
	 */
	public void getCode(View view) {
		if (!CommonUtils.isNetWorkConnected(this)) {
			ToastUtil.showShort(this, "网络不可用，请检查网络");
		} else {
			final String phoneStr = phone.getText().toString().trim();
			if (TextUtils.isEmpty(phoneStr)) {
				ToastUtil.showShort(this, "手机号码不能为空");
				phone.requestFocus();
			} else if (RegexUtil.phone(phoneStr)) {
				// Cancelling the old timer keeps repeated taps from running two countdowns that
				// share count.
				if (timer != null) {
					timer.cancel();
				}
				timer = new Timer();
				count = 60;
				task = new MyTimeTask();
				// Zero delay and a one-second period: ticks show 60 down to 1 over about a minute,
				// and the tick that sees 0 posts 12 to re-enable the button.
				timer.schedule(task, 0, 1000);
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							rph = NetWorkService.createApi(SelbeTorSms.class)
									.doctorAppChangePasswordVerify(phoneStr, "",
											AppType.anHeartChatDoc.getText());
						} catch (Exception e) {
							rph = new ResultPassHelper();
							rph.setName("Error");
							rph.setValue("timeout");
						}

						if (rph != null && rph.getName().equals("Result")) {
							handler.sendEmptyMessage(13);
						}
						if (rph.getValue() != null
								&& rph.getValue().equals("timeout")) {
							handler.sendEmptyMessage(14);
						}
					}

				}).start();

			} else {
				ToastUtil.showShort(this, "手机号码有误");
				phone.requestFocus();
			}
		}
	}

	/**
	 * Requires a valid phone number, an earlier SMS response in rph and a non-empty code;
	 * verification then runs in the background and posts 90 with the reply, or 14 if the call
	 * throws.
	 */
	public void nextStep(View view) {
		if (!CommonUtils.isNetWorkConnected(this)) {
			ToastUtil.showShort(this, "网络不可用，请检查网络");
		} else {
			final String phoneStr = phone.getText().toString().trim();
			final String verifyCode = code.getText().toString().trim();
			if (TextUtils.isEmpty(phoneStr)) {
				ToastUtil.showShort(this, "手机号码为空，请输入手机号码");
				phone.requestFocus();
			} else if (!RegexUtil.phone(phoneStr)) {
				ToastUtil.showShort(this, "手机号码有误");
				phone.requestFocus();
			} else {
				if (rph != null && rph.getValue() != null) {
					if (TextUtils.isEmpty(verifyCode)) {
						ToastUtil.showShort(this, "请输入短信验证码");
						code.requestFocus();
					} else {
						new Thread(new Runnable() {
							@Override
							public void run() {
								ResultPassHelper r;
								try {
									r = NetWorkService
											.createApi(SelbeTorSms.class)
											.verifyCode(rph.getValue(),
													verifyCode);
								} catch (Exception e) {
									handler.sendEmptyMessage(14);
									return;
								}

								Message msg = handler.obtainMessage(90);
								msg.obj = r;
								msg.sendToTarget();
							}
						}).start();
					}
				} else {
					ToastUtil.showShort(this, "您还没有获取验证码");
				}

			}
		}

	}

	/**
	 * Checks the ID number, then the new password, then its repeat, stopping at the first failing
	 * field and moving focus to it.
	 */
	public void modifyPsd(View view) {
		if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(this, "网络不可用，请检查网络连接", Toast.LENGTH_LONG).show();
		} else {
			 final String userNameStr=userName.getText().toString().trim();
			final String psdStr = newPsd.getText().toString().trim();
			final String psdStr1 = newPsd1.getText().toString().trim();
			if (TextUtils.isEmpty(userNameStr)) {
				Toast.makeText(this, "者身份证号不能为空", Toast.LENGTH_LONG).show();
				userName.requestFocus();
			}else if (!IDCardValidator.isValidateIDCard(userNameStr)) {
				isWait("请输入正确的身份证号");
				userName.requestFocus();
			}
			else if (TextUtils.isEmpty(psdStr)) {
				Toast.makeText(this, "请输入新密码", Toast.LENGTH_LONG).show();
				newPsd.requestFocus();
			} else if (!psdStr.matches("^[a-zA-Z0-9]{3,}$")) {
				isWait("密码应为：由数字或字母组成的3位或3位以上的字符");
				newPsd.requestFocus();
			} else if (!psdStr.equals(psdStr1)) {
				Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_LONG).show();
				newPsd1.requestFocus();
			} else {
				final String phoneStr = phone.getText().toString().trim();
				new Thread(new Runnable() {
					@Override
					public void run() {
						ResultPassHelper rs;
						try {
							// Only the MD5 of the new password is sent, along with the phone
							// number, the SMS response value and the ID number.
							rs = NetWorkService
									.createApi(SelbetorTokenFree.class)
									.changePassword(
											phoneStr,
											rph.getValue(),
											MD5Util.md5(psdStr),userNameStr);
						} catch (Exception e) {
							// Failures are turned into a result by ParseExcepiton.parse so the 91
							// branch can show a dialog for them as well.
							rs = ParseExcepiton.parse(e);
						}
						Message msg = handler.obtainMessage(91);
						msg.obj = rs;
						msg.sendToTarget();

					}

				}).start();
				
			}
		}
	}

	public void back(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer stops further countdown messages once the activity is gone.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Runs on the Timer thread once per second and only posts messages, leaving the button updates
	 * to the handler.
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
			handler.sendMessage(msg);
		}

	}
}
