/*
 * Shows the signed-in doctor's name, title and a photo chosen by gender, and lists the doctor's
 * packages in an expandable list. onCreate takes the doctor from the application object; only when
 * it is non-null does initData fill the header, attach MenuAdapter and call getDoctorMenu.
 * getDoctorMenu fetches packages with edit status on a worker thread and reports back to the
 * handler with one of four message codes. Tapping a group opens MenuEditActivity with that package
 * as the "menu" extra, while tapping a child or the add button opens it with no extra.
 */
package com.selbetor.doctorvip.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbetor.doctorvip.BaseActivity;
import com.selbetor.doctorvip.DoctorVipApplication;
import com.selbetor.doctorvip.R;
import com.selbetor.doctorvip.adapter.MenuAdapter;
import com.selbetor.doctorvip.util.NetWorkService;
import com.selbetor.doctorvip.util.ToastUtil;
import com.selbetor.shared.datamodel.AuthToken;
import com.selbetor.shared.datamodel.Doctor;
import com.selbetor.shared.datamodel.DoctorPackagePassHelper;
import com.selbetor.shared.datamodel.ResultPassHelper;
import com.selbetor.shared.datamodel.enumtype.DoctorPackageStatus;
import com.selbetor.shared.datamodel.enumtype.Gender;
import com.selbetor.ui.common.util.CommonUtils;
import com.selbetor.ui.common.util.ParseExcepiton;
import com.selbetor.ws.client.doctorassist.SelbetorDoctorPackage;

import java.util.List;

/**
 * 个人套餐界面
 */
public class DoctorMenuActivity extends BaseActivity implements
		View.OnClickListener, ExpandableListView.OnChildClickListener,
		ExpandableListView.OnGroupClickListener {
	private TextView name, docTitle;
	private ImageView photo;
	private Doctor doctor;
	private ExpandableListView menuList;
	private MenuAdapter adapter;
	private TextView titleName;
	/**
	 * These message codes link the worker thread in getDoctorMenu to the handler; each code leads
	 * to its own reaction there.
	 */
	private final int MENU_SUCCESS = 106;
	private final int MENU_FAILED = 104;
	private final int MENU_FAILED_TOKEN = 101;
	private final int MENU_FAILED_EXCEPTION = 102;
	private ImageView menuAdd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);
		titleName = (TextView) findViewById(R.id.title_name);
		titleName.setText("我的套餐");
		doctor = DoctorVipApplication.getInstance().getDoctor();
		initView();
		initData();
	}

	private void initView() {
		name = (TextView) findViewById(R.id.doctor_detail_name);
		docTitle = (TextView) findViewById(R.id.doctor_detail_title);
		photo = (ImageView) findViewById(R.id.doctor_detail_photo);
		menuList = (ExpandableListView) findViewById(R.id.doctor_detial_menu_list);
		menuAdd = (ImageView) findViewById(R.id.menu_add);
		menuAdd.setOnClickListener(this);
		menuList.setOnGroupClickListener(this);
		menuList.setOnChildClickListener(this);
	}

	private void initData() {
		// With no doctor, no adapter is attached and no request is made.
		if (doctor != null) {
			name.setText(doctor.getName());
			if (doctor.getTitle() != null) {
				docTitle.setText(doctor.getTitle().getText());
			}
			// Ordinals are compared, so any gender other than male gets the female photo.
			if (doctor.getGender().ordinal() == Gender.male.ordinal()) {
				photo.setImageResource(R.drawable.male_doctor);
			} else {
				photo.setImageResource(R.drawable.female_doctor);
			}
			adapter = new MenuAdapter(this);
			menuList.setAdapter(adapter);
			getDoctorMenu();
		}

	}

	public void back(View view) {
		this.finish();

	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MENU_SUCCESS:
				if (!isFinishing() && loaDialog != null)
					loaDialog.dismiss();
				// This is the non-empty list that getDoctorMenu sent with MENU_SUCCESS.
				List<DoctorPackagePassHelper> listHelpers = (List<DoctorPackagePassHelper>) msg.obj;
				adapter.setList(listHelpers);
				// Expands each group so the package children show without a tap.
				int groupCount = menuList.getCount();
				for (int i = 0; i < groupCount; i++) {
					menuList.expandGroup(i);
				}
				break;
			case MENU_FAILED_TOKEN:
				if (!isFinishing() && loaDialog != null)
					loaDialog.dismiss();
				isWait("获取套餐失败，请您重新打开软件");
				break;
			case MENU_FAILED:
				if (!isFinishing() && loaDialog != null)
					loaDialog.dismiss();
				ToastUtil.showShort(DoctorMenuActivity.this, "您还未添加套餐");
				break;
			case MENU_FAILED_EXCEPTION:
				if (!isFinishing() && loaDialog != null)
					loaDialog.dismiss();
				String error = (String) msg.obj;
				isWait("获取套餐失败，原因：" + error);
				break;

			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v == menuAdd) {
			Intent intent = new Intent(this, MenuEditActivity.class);
			startActivity(intent);
		}

	}

	// 获取医生套餐信息
	private void getDoctorMenu() {
		// Without a network there is only a toast: no dialog and no request.
		if (!CommonUtils.isNetWorkConnected(this)) {
			ToastUtil.showShort(this, "网络不可用，无法查看套餐");
		} else {
			loaDialog.show();
			new Thread(new Runnable() {
				public void run() {
					try {
						AuthToken token = NetWorkService.getAuthToken();
						// A null token sends MENU_FAILED_TOKEN, and the user is asked to reopen
						// the app.
						if (token == null) {
							handler.sendEmptyMessage(MENU_FAILED_TOKEN);
						} else {
							// Queries only this doctor's packages whose status is edit.
							List<DoctorPackagePassHelper> list = NetWorkService
									.createApi(SelbetorDoctorPackage.class)
									.queryPassHelper(
											NetWorkService.bear
													+ token.getAccess_token(),
											doctor.getIdCardNo(),
											DoctorPackageStatus.edit, null, 0,
											null);
							// A null or empty result is treated as the doctor having added no
							// packages.
							if (list != null && !list.isEmpty()) {
								Message msg = handler
										.obtainMessage(MENU_SUCCESS);
								msg.obj = list;
								handler.sendMessage(msg);
							} else {
								handler.sendEmptyMessage(MENU_FAILED);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						// The exception is reduced to a text value. The 400 and 404 values show
						// the same message; any other value shows its readable reason.
						ResultPassHelper rph = ParseExcepiton.parse(e);
						String value = rph.getValue();
						Message msg = handler
								.obtainMessage(MENU_FAILED_EXCEPTION);
						if ("timeout".equals(value)) {
							msg.obj = "连接超时，网络不好";
							handler.sendMessage(msg);
						} else if ("400bad_request".equals(value)) {
							msg.obj = "连接不上服务器，请稍候重试";
							handler.sendMessage(msg);
						} else if ("404not_found".equals(value)) {
							msg.obj = "连接不上服务器，请稍候重试";
							handler.sendMessage(msg);
						} else {
							// For any other failure, the text from parsException is shown after
							// the notice prefix.
							msg.obj = ParseExcepiton.parsException(e).getValue();
							handler.sendMessage(msg);
						}
					}
				}
			}).start();
		}

	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		Intent intent = new Intent(this, MenuEditActivity.class);
		startActivity(intent);
		// Returning true marks the tap as handled.
		return true;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// Returning true below also stops the tap from expanding or collapsing the group; the
		// group object is passed to the editor as a Serializable or Parcelable extra.
		DoctorPackagePassHelper dph = (DoctorPackagePassHelper) adapter
				.getGroup(groupPosition);
		Intent intent = new Intent(this, MenuEditActivity.class);
		intent.putExtra("menu", dph);
		startActivity(intent);
		return true;
	}

}
