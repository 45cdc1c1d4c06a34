/*
 * Edits one medication reminder for the patient of a chat group and sends it to the server.
 * onCreate resolves the group from the "groupId" extra to get the patient id, then fills the form
 * from an optional serialized "pill" extra. The dose-count spinner sets how many reminder times
 * are needed and which extra time rows show, and each time field is filled through a time-only
 * picker dialog. On save, createTakePill checks the form, turns each chosen time into epoch
 * milliseconds for today, and uploads the pill on a worker thread. The worker reports back to the
 * UI thread through handler with one of two message codes.
 */
package com.selbetor.doctorvip.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.selbetor.doctorvip.BaseActivity;
import com.selbetor.doctorvip.DoctorVipApplication;
import com.selbetor.doctorvip.R;
import com.selbetor.doctorvip.dao.HeartChatGroupDao;
import com.selbetor.doctorvip.util.DateUtils;
import com.selbetor.doctorvip.util.NetWorkService;
import com.selbetor.doctorvip.util.ToastUtil;
import com.selbetor.shared.datamodel.AuthToken;
import com.selbetor.shared.datamodel.HeartChatGroup;
import com.selbetor.shared.datamodel.Pill;
import com.selbetor.shared.datamodel.RegisteredUser;
import com.selbetor.shared.datamodel.ResultPassHelper;
import com.selbetor.ui.common.util.CommonUtils;
import com.selbetor.ui.common.wheel.LoadingDialog;
import com.selbetor.ws.client.doctorassist.SelbetorPatientVip;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PillDetailActivity extends BaseActivity implements View.OnClickListener{
	
	private Spinner spinnerCount;
	private Spinner spinnerCountNum;
	private ImageView nameSelect;
	private TextView alarmTV,alarmTV1,alarmTV2,alarmTV3,saveTV;	
	private EditText namET;
	private LinearLayout alarmTimeLayout1;
	private LinearLayout alarmTimeLayout2;
	private LinearLayout alarmTimeLayout3;
	
	private RegisteredUser user;
	/**
	 * Last server reply. The upload thread writes it and handler reads it to choose the failure
	 * text.
	 */
	private ResultPassHelper rph;
	/**
	 * Dose amount labels loaded from the pill_count_num array. The position in spinnerCountNum
	 * indexes this list, and the chosen label text is what gets stored as the pill's amount.
	 */
	private List<String> pillUses;
	/**
	 * Patient id taken from the chat group's user id and written into the pill on save. It stays
	 * null when the group can't be resolved.
	 */
	private String idCardNo;
	private HeartChatGroup chatGroup;
	/**
	 * Raw text of the four time fields, read again at the start of each save.
	 */
	private String pillAlarmTime;
	private String pillAlarmTime1;
	private String pillAlarmTime2;
	private String pillAlarmTime3;
	/**
	 * True when the pill being saved has no server id yet. It is recomputed on every save.
	 */
	private boolean isNewPill;
	/**
	 * The pill being edited. It stays null until a save creates one when no "pill" extra was
	 * passed.
	 */
	private Pill pill;
	
	/**
	 * Message codes the upload thread sends to handler.
	 */
	private final int UPLOAD_PILL_SUCCESS=100;
	private final int UPLOAD_PILL_FAILED=101;
	/**
	 * Reminders per day, 1 to 4, taken from the count spinner as position + 1.
	 */
	private int pillCount=1;
	/**
	 * Zero-based index into pillUses, taken directly from the amount spinner's position.
	 */
	private int pillUseCount=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pill_detail);
		// Copied into a list so initData can find a saved amount with indexOf.
		String[] pillUseStrs =getResources().getStringArray(R.array.pill_count_num);
		pillUses = new ArrayList<String>();
		for (int i = 0; i < pillUseStrs.length; i++) {
			pillUses.add(pillUseStrs[i]);
		}

		// Views must be bound before initData writes into them.
		initView();
		
		Intent intent=getIntent();
		if(intent!=null){
			String groupId = intent
					.getStringExtra("groupId");
			if(groupId!=null){
				// Without a matching group, idCardNo and pill stay unset and the form opens empty.
				chatGroup=HeartChatGroupDao.getIntance().getHCGbyGroupId(groupId);
				if(chatGroup!=null){
					idCardNo=chatGroup.getUserId();
					pill=(Pill) intent.getSerializableExtra("pill");
					initData();
				}
			}
		}
	}


	private void initView() {
		
		saveTV=(TextView) findViewById(R.id.medicaldetail_save);
		alarmTV=(TextView) findViewById(R.id.medicaldetail_alarm1);
		alarmTV1=(TextView) findViewById(R.id.medicaldetail_alarm2);
		alarmTV2=(TextView) findViewById(R.id.medicaldetail_alarm3);
		alarmTV3=(TextView) findViewById(R.id.medicaldetail_alarm4);
		nameSelect=(ImageView) findViewById(R.id.medicaldetail_nameselect);
		spinnerCount=(Spinner) findViewById(R.id.medicaldetail_count);
		spinnerCountNum=(Spinner) findViewById(R.id.medicaldetail_count_num);
		namET=(EditText) findViewById(R.id.medicaldetail_name);
		alarmTimeLayout1=(LinearLayout) findViewById(R.id.medicaldetail_alarmtime1);
		alarmTimeLayout2=(LinearLayout) findViewById(R.id.medicaldetail_alarmtime2);
		alarmTimeLayout3=(LinearLayout) findViewById(R.id.medicaldetail_alarmtime3);
		
		saveTV.setOnClickListener(this);
		alarmTV.setOnClickListener(this);
		alarmTV1.setOnClickListener(this);
		alarmTV2.setOnClickListener(this);
		alarmTV3.setOnClickListener(this);
		nameSelect.setOnClickListener(this);
		
		spinnerCount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 means one reminder a day, so every extra time row is hidden.
				pillCount = position+1;
				alarmViewLayout();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		spinnerCountNum.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				pillUseCount=position;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}
	/**
	 * Shows pillCount - 1 of the three extra time rows. For example, 3 reminders shows rows 1 and
	 * 2 and hides row 3. A value outside 1 to 4 matches no branch and leaves visibility as it was.
	 */
	protected void alarmViewLayout() {
		if (pillCount == 1) {
			alarmTimeLayout1.setVisibility(View.GONE);
			alarmTimeLayout2.setVisibility(View.GONE);
			alarmTimeLayout3.setVisibility(View.GONE);
		}
		if (pillCount == 2) {
			alarmTimeLayout1.setVisibility(View.VISIBLE);
			alarmTimeLayout2.setVisibility(View.GONE);
			alarmTimeLayout3.setVisibility(View.GONE);
		}
		if (pillCount == 3) {
			alarmTimeLayout1.setVisibility(View.VISIBLE);
			alarmTimeLayout2.setVisibility(View.VISIBLE);
			alarmTimeLayout3.setVisibility(View.GONE);
		}
		if (pillCount == 4) {
			alarmTimeLayout1.setVisibility(View.VISIBLE);
			alarmTimeLayout2.setVisibility(View.VISIBLE);
			alarmTimeLayout3.setVisibility(View.VISIBLE);
		}
	}
	
	@SuppressWarnings("deprecation")
	private void initData() {
		if(pill!=null){
			namET.setText(pill.getName());
			// Setting the spinner selection below also fires its listener, which computes the same
			// pillCount again.
			pillCount=pill.getTimesPD();
			alarmViewLayout();
			// Skips the spinner when the stored count is 0 or less, because there is no position
			// -1.
			if ((pillCount - 1) >= 0) {
				spinnerCount.setSelection(pillCount - 1, true);
			}
			if(!TextUtils.isEmpty(pill.getAmt())){
				// The stored amount is matched against the labels by equal text, so the spinner
				// lands on the entry with the same wording.
				pillUseCount=pillUses.indexOf(pill.getAmt());
				spinnerCountNum.setSelection(pillUseCount, true);
			}
			String alarmTime=pill.getTimes();
			if(!TextUtils.isEmpty(alarmTime)){
				// Stored times are epoch milliseconds joined by commas, shown as the "HH:mm" that
				// createTakePill reads back. Entry 0 fills the first field, entries 1 to 3 the extra rows.
				if(!alarmTime.contains(",")){
					alarmTV.setText(DateUtils.parseTime(alarmTime));
				}else{
					String[] alarmTimes=alarmTime.split(",");
					alarmTV.setText(DateUtils.parseTime(alarmTimes[0]));
					// A list with more than four entries matches none of these branches, so the
					// extra fields stay unfilled.
					if(alarmTimes.length==2){
						alarmTV1.setText(DateUtils.parseTime(alarmTimes[1]));
					}
					if(alarmTimes.length==3){
						alarmTV1.setText(DateUtils.parseTime(alarmTimes[1]));
						alarmTV2.setText(DateUtils.parseTime(alarmTimes[2]));
					}
					if(alarmTimes.length==4){
						alarmTV1.setText(DateUtils.parseTime(alarmTimes[1]));
						alarmTV2.setText(DateUtils.parseTime(alarmTimes[2]));
						alarmTV3.setText(DateUtils.parseTime(alarmTimes[3]));
					}
				}
			}
		}
	}


	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.medicaldetail_save:
			// Save is refused while offline, before any of the form is checked.
			if (!CommonUtils.isNetWorkConnected(this)) {
				ToastUtil.showShort(this, "网络不可用，请稍候重试");
				return;
			}
			createTakePill();
			break;
		case R.id.medicaldetail_alarm1:
			// Mode 2 shows only the time picker.
			setDateTime("设定提醒时间", alarmTV, 2);
			break;
		case R.id.medicaldetail_alarm2:
			setDateTime("设定提醒时间", alarmTV1, 2);
			break;
		case R.id.medicaldetail_alarm3:
			setDateTime("设定提醒时间", alarmTV2, 2);
			break;
		case R.id.medicaldetail_alarm4:
			setDateTime("选择时间", alarmTV3, 2);
			break;
		default:
			break;
		}
	}
	
	@SuppressWarnings("deprecation")
	private void createTakePill() {
		String pillName=namET.getText().toString().trim();
		// trim removes the leading space that setDateTime puts before the time.
		pillAlarmTime = alarmTV.getText().toString().trim();
		pillAlarmTime1 = alarmTV1.getText().toString().trim();
		pillAlarmTime2 = alarmTV2.getText().toString().trim();
		pillAlarmTime3 = alarmTV3.getText().toString().trim();
		// A new Pill is made only when none was passed in. An edited pill keeps its id, and that
		// id decides isNewPill below.
		if (pill == null) {
			pill = new Pill();
		}
		if (TextUtils.isEmpty(pillName)) {
			ToastUtil.showShort(this, "请输入药品名称");
			return;
		} else {
			Date date=new Date();
			String timeDate=DateUtils.sdf_yyyy_MM_dd.format(date);
			if (TextUtils.isEmpty(pillAlarmTime)) {
				ToastUtil.showShort(this, "请选择用药提醒时间");
				return;
			} else {
				Date alartDate;
				try {
					alartDate = DateUtils.sdf_yyyy_MM_dd_HHmm.parse(timeDate+" "+pillAlarmTime);
				} catch (ParseException e1) {
					e1.printStackTrace();
					alartDate=new Date();
				}
				String pillAlarmTimeString=String.valueOf(alartDate.getTime());
				// The name and patient id go into pill before the extra times are checked, so a
				// rejected attempt still leaves them set on the object.
				pill.setName(pillName);
				pill.setPatientId(idCardNo);
				// Only counts 2 to 4 add entries. Any other count stores just the first time.
				if(pillCount==2){
					if (TextUtils.isEmpty(pillAlarmTime1)) {
						ToastUtil.showShort(this, "请选择用药提醒时间一");
						return;
					} 
					try {
						alartDate = DateUtils.sdf_yyyy_MM_dd_HHmm.parse(timeDate+" "+pillAlarmTime1);
					} catch (ParseException e1) {
						e1.printStackTrace();
						alartDate=new Date();
					}
					pillAlarmTimeString += "," +String.valueOf(alartDate.getTime());
				}
				if (pillCount == 3) {
					if (TextUtils.isEmpty(pillAlarmTime1)) {
						ToastUtil.showShort(this, "请选择用药提醒时间一");
						return;
					} 
					if (TextUtils.isEmpty(pillAlarmTime2)) {
						ToastUtil.showShort(this, "请选择用药提醒时间二");
						return;
					} 
					try {
						alartDate = DateUtils.sdf_yyyy_MM_dd_HHmm.parse(timeDate+" "+pillAlarmTime1);
					} catch (ParseException e1) {
						e1.printStackTrace();
						alartDate=new Date();
					}
					pillAlarmTimeString += "," +String.valueOf(alartDate.getTime());
					try {
						alartDate = DateUtils.sdf_yyyy_MM_dd_HHmm.parse(timeDate+" "+pillAlarmTime2);
					} catch (ParseException e1) {
						e1.printStackTrace();
						alartDate=new Date();
					}
					pillAlarmTimeString += "," +String.valueOf(alartDate.getTime());
				}
				if (pillCount == 4) {
					if (TextUtils.isEmpty(pillAlarmTime1)) {
						ToastUtil.showShort(this, "请选择用药提醒时间一");
						return;
					}
					if (TextUtils.isEmpty(pillAlarmTime2)) {
						ToastUtil.showShort(this, "请选择用药提醒时间二");
						return;
					}
					if (TextUtils.isEmpty(pillAlarmTime3)) {
						ToastUtil.showShort(this, "请选择用药提醒时间三");
						return;
					}	
					try {
						alartDate = DateUtils.sdf_yyyy_MM_dd_HHmm.parse(timeDate+" "+pillAlarmTime1);
					} catch (ParseException e1) {
						e1.printStackTrace();
						alartDate=new Date();
					}
					pillAlarmTimeString += "," +String.valueOf(alartDate.getTime());
					try {
						alartDate = DateUtils.sdf_yyyy_MM_dd_HHmm.parse(timeDate+" "+pillAlarmTime2);
					} catch (ParseException e1) {
						e1.printStackTrace();
						alartDate=new Date();
					}
					pillAlarmTimeString += "," +String.valueOf(alartDate.getTime());
					try {
						alartDate = DateUtils.sdf_yyyy_MM_dd_HHmm.parse(timeDate+" "+pillAlarmTime3);
					} catch (ParseException e1) {
						e1.printStackTrace();
						alartDate=new Date();
					}
					pillAlarmTimeString +=  "," + String.valueOf(alartDate.getTime());
				}
				// For counts 1 to 4, the number of joined times equals pillCount, which is what
				// initData splits back apart.
				pill.setTimes(pillAlarmTimeString);
				pill.setTimesPD(pillCount);
				// Stores the label text itself, not its index.
				pill.setAmt(pillUses.get(pillUseCount));
				pill.setEnable(true);
				if (pill.getId() == null) {
					isNewPill = true;
				} else {
					isNewPill = false;
				}
		}
		// The loading dialog stays up until handler receives one of the two result codes.
		loaDialog.show();
		// The API call blocks, so it runs off the UI thread. Every path, including a thrown
		// exception, ends by sending one message to handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					AuthToken token = DoctorVipApplication.getInstance().getToken();
					if (token == null) {
						handler.sendEmptyMessage(UPLOAD_PILL_FAILED);
					} else {
						// The bearer prefix joined with the access token forms the authorization
						// value sent with the pill.
						rph = NetWorkService.createApi(SelbetorPatientVip.class).createPill(
								NetWorkService.bear + token.getAccess_token(),
								pill);
						if(rph==null){
							handler.sendEmptyMessage(UPLOAD_PILL_FAILED);
						}else if("error_occur".equals(rph.getName())){
							handler.sendEmptyMessage(UPLOAD_PILL_FAILED);
						}else{
							handler.sendEmptyMessage(UPLOAD_PILL_SUCCESS);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(UPLOAD_PILL_FAILED);
				}
			}
		}).start();
	}	
	}

	

	/**
	 * Built on the main thread, so handleMessage runs there and may touch the dialog and views and
	 * call finish().
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPLOAD_PILL_SUCCESS:
				// The dismiss is skipped once the activity is finishing.
				if ((!isFinishing()) && loaDialog != null) {
					loaDialog.dismiss();
				}
				ToastUtil.showShort(PillDetailActivity.this, "保存用药成功");
				finish();
				break;
			case UPLOAD_PILL_FAILED:
				if ((!isFinishing()) && loaDialog != null) {
					loaDialog.dismiss();
				}
				// A null rph means no reply was received, so a generic network message is shown
				// instead of a server reason.
				if(rph==null){
					isWait("由于网络等原因，创建失败");
					return;
				}
				String reson=rph.getValue();
				isWait("保存用药失败，原因：" + reson);
				break;
			}
		}
	};
	/**
	 * Closes the screen without saving, so any unsaved edits are dropped.
	 */
	public void back(View view) {
		finish();
	}
	
	/**
	 * Opens a picker dialog and, on confirm, writes the choice into tv. Mode 1 writes "yyyy-MM-dd
	 * H:m". Mode 2 hides the date and writes only " H:m" with a leading space. The hour and minute
	 * are not zero-padded, so 9:05 becomes " 9:5". Both pickers start at the current date and
	 * time.
	 */
	private void setDateTime(String title, final TextView tv, final int dateMode) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.date_time_dialog, null);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);//日期选择器
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);//时间选择器
		
		if (dateMode == 2){
			datePicker.setVisibility(View.GONE);
		}else if (dateMode == 1){
			datePicker.setVisibility(View.VISIBLE);
		} 
		
		builder.setView(view);
		
		Calendar cal = Calendar.getInstance();

		cal.setTimeInMillis(System.currentTimeMillis());
		
		// The date picker is initialised even when mode 2 hides it.
		datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setIs24HourView(true);//设置成24小时制显示
		timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));

		final int inType = tv.getInputType(); 
		//时间日期框不可输入
		tv.setInputType(InputType.TYPE_NULL); 
		tv.setInputType(inType);        
		
		builder.setTitle(title);
		builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				StringBuffer sb = new StringBuffer();

				// In mode 2 no date is written, so the text starts with the separator space.
				if (dateMode == 2){
					// do nothing
				}else if (dateMode == 1){
					sb.append(String.format("%d-%02d-%02d", datePicker.getYear(),
							datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
				}
				sb.append(" ");
				sb.append(timePicker.getCurrentHour()).append(":")
						.append(timePicker.getCurrentMinute());
				tv.setText(sb);
				// cancel closes the dialog, and the TextView keeps the new text.
				dialog.cancel();
			}
		});
		
		Dialog dialog = builder.create();
		
		dialog.show();
		
	}


}
