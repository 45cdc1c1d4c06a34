/*
 * Screen for adding a drug prescription for the patient and doctor of one chat group, and for
 * listing the prescriptions already made for them. On create it looks up the group from the
 * "groupId" intent extra and closes if there is none, then loads existing records on a worker
 * thread. Saving checks the form, asks for confirmation, builds a DoctorPill, sends it, and then
 * reloads the list. Worker threads write the shared fields dpLists and exceptionReson, then post a
 * message code to the handler. The handler then dismisses the loading dialog and updates the
 * adapter or shows a message on the UI thread.
 */
package com.selbetor.doctorvip.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.selbetor.doctorvip.BaseActivity;
import com.selbetor.doctorvip.R;
import com.selbetor.doctorvip.adapter.PlusPillAdapter;
import com.selbetor.doctorvip.dao.HeartChatGroupDao;
import com.selbetor.doctorvip.util.DateUtils;
import com.selbetor.doctorvip.util.NetWorkService;
import com.selbetor.doctorvip.util.ToastUtil;
import com.selbetor.shared.datamodel.AuthToken;
import com.selbetor.shared.datamodel.DoctorPill;
import com.selbetor.shared.datamodel.HeartChatGroup;
import com.selbetor.shared.datamodel.ResultPassHelper;
import com.selbetor.ui.common.util.CommonUtils;
import com.selbetor.ui.common.util.ParseExcepiton;
import com.selbetor.ws.client.doctorassist.SelbetorHeartDoctor;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * 新增开药预约提醒
 * @ClassName: PlusPillActivity
 */
public class PlusPillActivity extends BaseActivity implements View.OnClickListener{

	private EditText pillName,pillPrice,pillCount;
	private TextView dateTV;
	private  DoctorPill doctorPill;
	private RadioButton yesBtn,noBtn;
	private Button saveBtn;
	/**
	 * Trimmed form text captured by savePill and read later by addPill after the user confirms, so
	 * edits made while the dialog is open are not sent.
	 */
	private String name,price,count,dateTime;
	private LinearLayout dataLayout;
	private HeartChatGroup heartChatGroup;
	/**
	 * Written by worker threads and read by the handler once their message arrives; stays null
	 * until a query succeeds.
	 */
	private List<DoctorPill> dpLists;
	private PlusPillAdapter plusPillAdapter;
	private ExpandableListView expanlistView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plus_pills);
		initView();
		String groupId = getIntent().getStringExtra("groupId");
		// The group supplies the patient and doctor ids for both the query and the create call, so
		// without it the activity finishes before any network work starts.
		heartChatGroup = HeartChatGroupDao.getIntance().getHCGbyGroupId(groupId);
		if (heartChatGroup == null) {
			finish();
			return;
		}
		plusPillAdapter = new PlusPillAdapter(this);
		expanlistView.setAdapter(plusPillAdapter);
		// Replaces the empty listener set in initView, because a view holds only one expand
		// listener; with four groups, expanding group 2 collapses groups 0, 1 and 3.
		expanlistView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			
			@Override
			public void onGroupExpand(int groupPosition) {
				int count=expanlistView.getExpandableListAdapter().getGroupCount();  
                for(int j=0; j<count; j++){          
                    if (j !=groupPosition) {   
                        expanlistView.collapseGroup(j);  
                    }  
                }  
				
			}
		});
		getPillsInfo();
		
	}
	private void initView() {
		((TextView) findViewById(R.id.title_name)).setText("开药信息");
		pillName = (EditText) findViewById(R.id.plus_pill_name);
		pillPrice = (EditText) findViewById(R.id.plus_pill_price);
		pillCount = (EditText) findViewById(R.id.plus_pill_count);
		yesBtn = (RadioButton) findViewById(R.id.plus_pill_notice_yes);
		noBtn = (RadioButton) findViewById(R.id.plus_pill_notice_no);
		
		dateTV = (TextView) findViewById(R.id.plus_pill_date);
		
		saveBtn = (Button) findViewById(R.id.plus_pill_ok);
		dataLayout = (LinearLayout) findViewById(R.id.plus_pill_datelayout);
		expanlistView = (ExpandableListView) findViewById(R.id.plus_pill_expandlv);
		
		dataLayout.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		expanlistView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			
			@Override
			public void onGroupExpand(int groupPosition) {
				
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.plus_pill_datelayout:
			setDateTime("选择日期", dateTV);
			break;
		case R.id.plus_pill_ok:
			// Connectivity is checked before the form is validated, so with no network the user
			// sees only the network toast.
			if (!CommonUtils.isNetWorkConnected(this)) {
				ToastUtil.showShort(this, "网络不可用");
			} else {
				savePill();
			}
			break;
		default:
			break;
		}
	}

	private void savePill() {
		name= pillName.getText().toString().trim();
		price= pillPrice.getText().toString().trim();
		count= pillCount.getText().toString().trim();
		dateTime= dateTV.getText().toString().trim();
		
		// Checks run in order and only the first failing one shows a toast; a count of "0" or "00"
		// parses to 0 and is rejected, while the price may be zero.
		if (TextUtils.isEmpty(name)) {
			ToastUtil.showShort(this, "请输入药品名称");
		}else if (TextUtils.isEmpty(count)) {
			ToastUtil.showShort(this, "请输入药品数量");
		}else if (Integer.valueOf(count)==0) {
			ToastUtil.showShort(this, "药品数量不能为零");
		}else if (TextUtils.isEmpty(price)) {
			ToastUtil.showShort(this, "请输入药品价格");
		}else if (TextUtils.isEmpty(dateTime)) {
			ToastUtil.showShort(this, "请选择日期");
		}else {
		  showNotice();
		}
	}
	
	private void addPill() {
		doctorPill = new DoctorPill();
		doctorPill.setAmount(Integer.valueOf(count));
		// The price text is multiplied by 100, so "12" is stored as a charge of 1200.
		doctorPill.setCharge(Integer.valueOf(price)*100);
		doctorPill.setName(name);
		try {
			// The picker writes only a date, so " 09:00" is appended to make it match the
			// date-and-time pattern; if parsing fails, the next date is left unset and the pill is
			// still sent.
			doctorPill.setNextDate(DateUtils.sdf_yyyy_MM_dd_HHmm.parse(dateTime+" 09:00"));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		// When neither radio button is checked, setSendSms is not called and the DoctorPill
		// default is kept.
		if (yesBtn.isChecked()) {
			doctorPill.setSendSms(true);
		}else if (noBtn.isChecked()) {
			doctorPill.setSendSms(false);
		}
		doctorPill.setPatientId(heartChatGroup.getUserId());
		doctorPill.setDoctorId(heartChatGroup.getDoctorId());
		// The loading dialog is dismissed by the handler whichever message code the thread sends.
		loaDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				AuthToken token = NetWorkService.getAuthToken();
				if (token == null) {
					handler.sendEmptyMessage(ADD_PILL_FAILED);
				} else {
					ResultPassHelper rph;
					try {
						// The authorization argument is NetWorkService.bear followed by the access
						// token, the same form used by both queries.
						rph = NetWorkService.createApi(SelbetorHeartDoctor.class).doctorCreatePill(NetWorkService.bear+token.getAccess_token(), doctorPill);
					}catch (Exception e) {
						// A thrown exception is turned into a ResultPassHelper whose value carries
						// the reason shown to the user.
						rph = ParseExcepiton.parsException(e);
						exceptionReson = rph.getValue();
						handler.sendEmptyMessage(ADD_PILL_EXCEPTION);
						return;
					}
					if (rph == null) {
						handler.sendEmptyMessage(ADD_PILL_FAILED);
					} else {
						// Success is signalled by the name "success"; any other name puts the
						// reason in the value.
						if ("success".equals(rph.getName())) {
							try {
								// The list is reloaded after a successful create, and a failed
								// reload is ignored: dpLists keeps what it held before and success
								// is still reported.
								dpLists = NetWorkService.createApi(SelbetorHeartDoctor.class).queryDoctorPill(NetWorkService.bear+token.getAccess_token(), heartChatGroup.getUserId(), heartChatGroup.getDoctorId(), null);
							} catch (Exception e) {}
							handler.sendEmptyMessage(ADD_PILL_SUCCESS);
						} else {
							exceptionReson = rph.getValue();
							handler.sendEmptyMessage(ADD_PILL_EXCEPTION);
						}
					}
				}
			}
		}).start();
	}
	/**
	 * With no network, only a toast is shown and the list stays empty; the user has to reopen the
	 * screen to retry.
	 */
	private void getPillsInfo() {
		if (!CommonUtils.isNetWorkConnected(this)) {
			ToastUtil.showShort(this, "网络不可用");
		} else {
			loaDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					AuthToken token = NetWorkService.getAuthToken();
					if (token == null) {
						handler.sendEmptyMessage(OBTAIN_FAILED);
					} else {
						try {
							// The trailing null is passed as the query's last parameter.
							dpLists = NetWorkService.createApi(SelbetorHeartDoctor.class).queryDoctorPill(NetWorkService.bear+token.getAccess_token(), heartChatGroup.getUserId(),
									heartChatGroup.getDoctorId(), null);
						} catch (Exception e) {
							exceptionReson = ParseExcepiton.parsException(e).getValue();
							handler.sendEmptyMessage(OBTAIN_EXCEPTION);
							return;
						}
						handler.sendEmptyMessage(OBTAIN_SUCCESS);
					}
				}
			}).start();
		}
	}
	private void setDateTime(String title, final TextView tv) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.date_time_dialog, null);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);
		// Only the date picker is shown; the hour and minute set below never reach the text view.
		timePicker.setVisibility(View.GONE);
		builder.setView(view);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(12);
		int inType = tv.getInputType();
		tv.setInputType(InputType.TYPE_NULL);
		tv.setInputType(inType);
		builder.setTitle(title);
		builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				StringBuffer sb = new StringBuffer();
				// DatePicker months are zero-based, so month index 2 and day 5 become "-03-05".
				sb.append(String.format("%d-%02d-%02d",datePicker.getYear(),datePicker.getMonth() + 1,datePicker.getDayOfMonth()));
				tv.setText(sb);
				dialog.cancel();
			}
		});
		Dialog dialog = builder.create();
		dialog.show();
	}
	/**
	 * The dialog is not cancelable, so the user must choose, and only the positive button leads to
	 * addPill.
	 */
	private void showNotice() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("确定要新增开药信息？");
		builder.setCancelable(false);
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				addPill();
			}
		});
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.show();
	}
	
	/**
	 * Codes shared between the worker threads and the handler; only their distinctness matters.
	 */
	private final int OBTAIN_FAILED=201;
	private final int OBTAIN_SUCCESS=200;
	private final int OBTAIN_EXCEPTION=202;
	
	private final int ADD_PILL_SUCCESS =100;
	private final int ADD_PILL_FAILED=101;
	private final int ADD_PILL_EXCEPTION=104;
	
	/**
	 * Written by a worker thread just before it sends an exception code, and read by the handler
	 * for that message.
	 */
	private String exceptionReson = "";
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case OBTAIN_FAILED:
				// Skips dismissing the dialog once the activity is finishing.
				if (!isFinishing()) {
					loaDialog.dismiss();
				}
				ToastUtil.showShort(PlusPillActivity.this, "由于网络等原因，没有获取到开药记录");
				break;
			case OBTAIN_SUCCESS:
				if (!isFinishing()) {
					loaDialog.dismiss();
				}
				if (dpLists != null && !dpLists.isEmpty()) {
					// Sorting uses DoctorPill's natural ordering before the list is handed to the
					// adapter.
					Collections.sort(dpLists);
					plusPillAdapter.setList(dpLists);
				} else {
					ToastUtil.showShort(PlusPillActivity.this, "您还未给该患者开过药");
				}
				break;
			case ADD_PILL_FAILED:
				if (!isFinishing()) {
					loaDialog.dismiss();
				}
				isWait("由于网络等原因，开药失败");
				break;
			case OBTAIN_EXCEPTION:
				if (!isFinishing()) {
					loaDialog.dismiss();
				}
				isWait("获取开药记录失败，原因："+exceptionReson);
				break;
			case ADD_PILL_SUCCESS:
				if (!isFinishing()) {
					loaDialog.dismiss();
				}
				// Price and count are cleared, while the name and date stay so that a similar
				// entry can be added quickly.
				pillPrice.setText("");
				pillCount.setText("");
				// the list reload after saving may have failed and left no list
				if (dpLists != null) {
					Collections.sort(dpLists);
					plusPillAdapter.setList(dpLists);
				}
			    isWait("已新增一条开药信息");	
				break;
			case ADD_PILL_EXCEPTION:
				if (!isFinishing()) {
					loaDialog.dismiss();
				}
				isWait("开药失败，原因："+exceptionReson);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Finishes the activity.
	 */
	public void back(View view) {
		finish();

	}
}
