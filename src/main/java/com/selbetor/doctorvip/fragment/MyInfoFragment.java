/*
 * Shows the logged-in doctor's profile held by DoctorVipApplication and lets the doctor edit two
 * free-text fields, specialty and biography, then save them to the server. onActivityCreated binds
 * the views and fills them through initData, and onClick handles taps on the photo, QR code, menu
 * and save views. Saving checks the input, writes the edits into the Doctor object and runs
 * UpdateMyInfoTask. That task fetches an auth token, calls updateDoctor and, on success, stores
 * the returned doctor in the application before initData redraws the screen. ParseExcepiton turns
 * a failure into a ResultPassHelper, and its value selects the alert that isWait shows.
 */
package com.selbetor.doctorvip.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.selbetor.doctorvip.DoctorVipApplication;
import com.selbetor.doctorvip.R;
import com.selbetor.doctorvip.activity.DoctorMenuActivity;
import com.selbetor.doctorvip.util.DateUtils;
import com.selbetor.doctorvip.util.NetWorkService;
import com.selbetor.doctorvip.util.ToastUtil;
import com.selbetor.doctorvip.zxing.EncodingHandler;
import com.selbetor.shared.datamodel.AuthToken;
import com.selbetor.shared.datamodel.Doctor;
import com.selbetor.shared.datamodel.ResultPassHelper;
import com.selbetor.shared.datamodel.enumtype.Gender;
import com.selbetor.ui.common.util.CommonUtils;
import com.selbetor.ui.common.util.ParseExcepiton;
import com.selbetor.ui.common.wheel.LoadingDialog;
import com.selbetor.ws.client.doctor.SelbeTorDoctor;

public class MyInfoFragment extends Fragment implements View.OnClickListener {

	private ImageView photoImg, qrCode;
	/**
	 * These profile fields cannot be edited here; initData fills them from the Doctor object.
	 */
	private TextView nameTV, doctorTitle, realNamTV, idCardNoTV, birthdayTV,
			genderTV, phoneTV;
	/**
	 * These are the only editable fields; their trimmed text is copied into doctor when saving.
	 */
	private EditText specialET, simplET;
	private RelativeLayout myMenu;
	private Button saveBtn;

	/**
	 * Shown while UpdateMyInfoTask runs. It is made non-cancelable so the doctor cannot dismiss it
	 * before the request finishes.
	 */
	private LoadingDialog loaDialog;
	/**
	 * Set by initData from DoctorVipApplication. The save branch writes the edited fields into it,
	 * and the task sends it to the server.
	 */
	private Doctor doctor;
	// 二维码信息
	private Bitmap qrCodeBitmap;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_myinfo, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		photoImg = (ImageView) getView().findViewById(R.id.fragmyinfo_photo);
		qrCode = (ImageView) getView().findViewById(R.id.fragmyinfo_qrcode);
		nameTV = (TextView) getView().findViewById(R.id.fragmyinfo_name);
		doctorTitle = (TextView) getView().findViewById(R.id.fragmyinfo_title);
		realNamTV = (TextView) getView().findViewById(R.id.fragmyinfo_realname);
		idCardNoTV = (TextView) getView().findViewById(R.id.fragmyinfo_idcardno);
		birthdayTV = (TextView) getView().findViewById(R.id.fragmyinfo_birthday);
		genderTV = (TextView) getView().findViewById(R.id.fragmyinfo_gender);
		phoneTV = (TextView) getView().findViewById(R.id.fragmyinfo_phone);
		specialET = (EditText) getView().findViewById(R.id.fragmyinfo_special);
		simplET = (EditText) getView().findViewById(R.id.fragmyinfo_simple);
		myMenu = (RelativeLayout) getView().findViewById(R.id.fragmyinfo_mymenu);
		saveBtn = (Button) getView().findViewById(R.id.fragmyinfo_save);
		loaDialog = new LoadingDialog(getActivity());
		loaDialog.setCancelable(false);
		// initData runs before the listeners are attached, so every field is filled before any tap
		// can be handled.
		initData();
		myMenu.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		photoImg.setOnClickListener(this);
		qrCode.setOnClickListener(this);
	}

	/**
	 * The doctor is read again on each call, so calling this after a successful save shows the
	 * doctor the task stored. If no doctor is available, the views keep their layout defaults.
	 */
	private void initData() {
		doctor = DoctorVipApplication.getInstance().getDoctor();
		if (doctor != null) {
			nameTV.setText(doctor.getName());
			realNamTV.setText(doctor.getName());
			idCardNoTV.setText(doctor.getIdCardNo());
			phoneTV.setText(doctor.getCellPhone());
			if (doctor.getTitle() != null) {
				doctorTitle.setText(doctor.getTitle().getText());
			}
			// Any gender other than male gets the female text and the female avatar.
			if (doctor.getGender().ordinal() == Gender.male.ordinal()) {
				genderTV.setText("男");
				photoImg.setImageResource(R.drawable.male_doctor);
			} else {
				genderTV.setText("女");
				photoImg.setImageResource(R.drawable.female_doctor);
			}
			// With no birth date, the birthday view keeps its current text.
			if (doctor.getDateOfBirth() != null) {
				birthdayTV.setText(DateUtils.sdf_yyyy_MM_dd.format(doctor
						.getDateOfBirth()));
			}
			specialET.setText(doctor.getFields());
			simplET.setText(doctor.getBiography());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragmyinfo_photo:
			// A tap on the photo does nothing.
			break;
		case R.id.fragmyinfo_qrcode:
			String qrcodeUrl = DoctorVipApplication.getInstance()
					.getQrcodeUrl();
			// The QR code content is the configured base URL followed by the doctor's ID card
			// number.
			qrcodeUrl = qrcodeUrl + doctor.getIdCardNo();
			if (!TextUtils.isEmpty(qrcodeUrl)) {
				// The bitmap is built on the first tap and reused on later taps for as long as
				// this fragment instance lives.
				if (qrCodeBitmap == null) {
					try {
						qrCodeBitmap = EncodingHandler.createQRCode(qrcodeUrl,
								350);
					} catch (WriterException e) {
						e.printStackTrace();
					}
				}
				showQrCode(qrCodeBitmap);
			}
			break;
		case R.id.fragmyinfo_mymenu:
			Intent intent = new Intent(getActivity(), DoctorMenuActivity.class);
			startActivity(intent);
			break;
		case R.id.fragmyinfo_save:
			String special = specialET.getText().toString().trim();
			String simple = simplET.getText().toString().trim();
			// Checks run in this order: network, then specialty, then biography. The first failure
			// shows a toast and returns without touching doctor.
			if (!CommonUtils.isNetWorkConnected(getActivity())) {
				ToastUtil.showShort(getActivity(), "网络不可用，请检查！");
				return;
			}
			if (TextUtils.isEmpty(special)) {
				ToastUtil.showShort(getActivity(), "请您填写您的擅长！");
				return;
			}
			if (TextUtils.isEmpty(simple)) {
				ToastUtil.showShort(getActivity(), "请您填写您的简介！");
				return;
			}
			// The fields are written into doctor only after all three checks pass.
			doctor.setFields(special);
			doctor.setBiography(simple);
			new UpdateMyInfoTask().execute();
			break;
		}
	}
	
	/**
	 * 二维码显示
	 * 
	 * @param qrBitmap
	 */
	@SuppressLint("InflateParams")
	protected void showQrCode(Bitmap qrBitmap) {
		View view = getActivity().getLayoutInflater().inflate(R.layout.qrcode,
				null);
		ImageView imageView = (ImageView) view
				.findViewById(R.id.qrcode_img);
		imageView.setImageBitmap(qrBitmap);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(view);
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setCancelable(false);
		builder.show();
	}
	
	
	/**
	 * Runs the profile update off the UI thread. The result is the updated Doctor on success, a
	 * ResultPassHelper describing an exception, or null when the token or the server's reply is
	 * null.
	 */
	class UpdateMyInfoTask extends
			AsyncTask<Void, Void, Object> {
		AuthToken token;
		Doctor doc;
		ResultPassHelper rph;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (loaDialog != null) {
				loaDialog.show();
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (loaDialog != null) {
				loaDialog.dismiss();
			}
			if (result == null) {
				isWait("保存失败，请检查网络，稍后重试");
			} else {
				if (result instanceof ResultPassHelper) {
					// rph is the same object as result here, because doInBackground assigned it
					// before returning it.
					String value = rph.getValue();
					// Only these three values raise an alert; any other value shows nothing.
					if (value.equals("timeout")) {
						isWait("网络环境不好，连接超时");
					}
					if (value.equals("400bad_request"))
						isWait("连接不上服务器，请查看网络");
					if (value.equals("oauth_token_error"))
						isWait("请您重新打开软件，重试");
				} else {
					ToastUtil.showShort(getActivity(), "保存成功！");
					// initData reloads from the application, which doInBackground has already
					// updated with the doctor returned by the server.
					initData();
				}
			}

		}

		@Override
		protected Object doInBackground(Void... params) {
			// 首先获取token
			try {
				// A failure to get the token ends the task before the update is sent.
				token = NetWorkService.getAuthToken();
			} catch (Exception e1) {
				e1.printStackTrace();
				rph = ParseExcepiton.parse(e1);
				return rph;
			}
			if (token == null) {
				return null;
			} else {
				// 网络请求更新医生信息
				try {
					// The authorization value is NetWorkService.bear joined to the access token,
					// and the whole edited doctor object is sent.
					doc = NetWorkService
							.createApi(SelbeTorDoctor.class)
							.updateDoctor(
									NetWorkService.bear + token.getAccess_token(),
									doctor);
				} catch (Exception e) {
					e.printStackTrace();
					rph = ParseExcepiton.parse(e);
					return rph;
				}
				if (doc == null) {
					return null;
				} else {
					//更新本地
					DoctorVipApplication.getInstance().setDoctor(doc);
					return doc;
				}
			}
		}
	}
	
	/**
	 * Shows the message in a non-cancelable alert with a fixed title and a single OK button that
	 * only dismisses it.
	 */
	protected void isWait(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("友情提示");
		builder.setMessage(message);
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setCancelable(false);
		builder.show();
	}
}
