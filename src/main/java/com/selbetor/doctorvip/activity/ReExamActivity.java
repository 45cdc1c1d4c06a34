/*
 * Lets a doctor book a follow-up visit for the patient of one chat group. onCreate looks the group
 * up from the "groupId" extra, fills in the prompt, and puts the current hour and minute into the
 * time fields. The date and time rows open picker dialogs that write a date string and zero-padded
 * hour and minute into their TextViews. The save button reads those three texts back, builds a
 * ReExamDating and posts it on a worker thread. The worker reports only through handler, which
 * dismisses the loading dialog and shows the result dialog on the main thread.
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.selbetor.doctorvip.BaseActivity;
import com.selbetor.doctorvip.R;
import com.selbetor.doctorvip.dao.HeartChatGroupDao;
import com.selbetor.doctorvip.util.DateUtils;
import com.selbetor.doctorvip.util.NetWorkService;
import com.selbetor.doctorvip.util.StringUtil;
import com.selbetor.doctorvip.util.ToastUtil;
import com.selbetor.shared.datamodel.AuthToken;
import com.selbetor.shared.datamodel.HeartChatGroup;
import com.selbetor.shared.datamodel.ReExamDating;
import com.selbetor.shared.datamodel.ResultPassHelper;
import com.selbetor.ui.common.util.CommonUtils;
import com.selbetor.ws.client.doctorassist.SelbetorPatientVip;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class ReExamActivity extends BaseActivity implements android.view.View.OnClickListener {
    
    /**
     * Message codes for handler. Every code dismisses the loading dialog, and only the two UPLOAD
     * codes and EXCEPTION show anything after that.
     */
    private final int OBTAIN_SUCCESS = 200;
    private final int OBTAIN_FAILED =201;
    private final int EXCEPTION = 400;
    private final int UPLOAD_SUCCESS = 100;
    private final int UPLOAD_FAILED = 101;
    
    private TextView title;
    private TextView name;
    private TextView hourET;
    private TextView minutET;
    private Button saveBtn;
    private TextView reDate;
    private LinearLayout reDateLayout;
    private LinearLayout  reexamLyout;
    /**
     * Set in onCreate only when the group is found; saveReExam takes the doctor and patient ids
     * from it, so saving needs a found group.
     */
    private HeartChatGroup hcg;
    /**
     * Filled on the main thread before the worker starts; the worker only reads it.
     */
    private ReExamDating exd;
    /**
     * Text shown for UPLOAD_FAILED. The worker overwrites it with the server's value on an
     * "error_occur" reply, and nothing resets it, so later failures keep the last server text.
     */
    private String reson = "由于网络等原因，预约失败";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reexam);
        initView();
        
        Intent intent = getIntent();
        if(intent != null){
            String groupId = intent.getStringExtra("groupId");
            if(groupId != null){
                // Missing extra or unknown group leaves hcg null and the prompt and time fields
                // untouched.
                hcg = HeartChatGroupDao.getIntance().getHCGbyGroupId(groupId);
                if(hcg != null){
                    String patiName = hcg.getGroupName();
                    if(TextUtils.isEmpty(patiName)){
                        // Falls back to a name parsed out of the group description when the group
                        // name is empty.
                        patiName = StringUtil.parseJson(hcg.getGroupDesc());
                    }
                    if(!TextUtils.isEmpty(patiName)){
                        name.setText("请为当前患者" + patiName + "预约复诊时间");
                    }else {
                        name.setText("请为当前患者预约复诊时间");
                    }
                    // Prefilling hour and minute lets saving work without opening the time dialog;
                    // the date field starts empty, so a date must always be picked.
                    Date date = new Date();
                    hourET.setText(DateUtils.sdf_H.format(date));
                    minutET.setText(DateUtils.sdf_m.format(date));
                }
            }
        }
    }

    private void initView() {
        title = (TextView) findViewById(R.id.title_name);
        title.setText("复诊预约");
        name = (TextView) findViewById(R.id.reexam_name);
        hourET = (TextView) findViewById(R.id.reexam_time_hour);
        minutET = (TextView) findViewById(R.id.reexam_time_minute);
        saveBtn = (Button)findViewById(R.id.reexam_save);
        reDate = (TextView)findViewById(R.id.reexam_date);
        reDateLayout = (LinearLayout)findViewById(R.id.reexam_date_layout);
        reexamLyout = (LinearLayout) findViewById(R.id.reexam_time_lyout);
        // All three views share the activity's onClick, which dispatches by view id.
        saveBtn.setOnClickListener(this);
        reexamLyout.setOnClickListener(this);
        reDateLayout.setOnClickListener(this);
    }
    
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case OBTAIN_SUCCESS:
                if (!isFinishing() && loaDialog != null) {
                    loaDialog.dismiss();
                }
                
                break;
            case OBTAIN_FAILED:
                if (!isFinishing() && loaDialog != null) {
                    loaDialog.dismiss();
                }
                
                break;
            case EXCEPTION:
                if (!isFinishing() && loaDialog != null) {
                    loaDialog.dismiss();
                }
                isWait("由于网络等原因，预约失败");
                break;
            case UPLOAD_SUCCESS:
                if (!isFinishing() && loaDialog != null) {
                    loaDialog.dismiss();
                }
                finishDialog("已完成复诊预约");
                break;
            case UPLOAD_FAILED:
                if (!isFinishing() && loaDialog != null) {
                    loaDialog.dismiss();
                }
                // The worker writes reson before sending UPLOAD_FAILED, so this message reads the
                // new text.
                isWait(reson);
                break;
            default:
                break;
            }
        }

    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.reexam_save) {
            saveReExam();
        }else if (v.getId() == R.id.reexam_date_layout) {
            setDateTime("请选择日期", reDate);
        }else if (v.getId() == R.id.reexam_time_lyout) {
            setTimeDialog(hourET,minutET);
        }

    }

    private void saveReExam() {
        // Offline means only a toast: no validation and no request.
        if(!CommonUtils.isNetWorkConnected(this)){
            ToastUtil.showShort(this, "网络不可用");
        }else {
            String dateStr = reDate.getText().toString().trim();
            String hourStr = hourET.getText().toString().trim();
            String minuteStr = minutET.getText().toString().trim();
            // Checks date, hour, then minute, and toasts only the first empty one.
            if (TextUtils.isEmpty(dateStr)) {
                ToastUtil.showShort(this, "请选择日期");
            } else if (TextUtils.isEmpty(hourStr)) {
                ToastUtil.showShort(this, "请选择时间：时");
            } else if (TextUtils.isEmpty(minuteStr)) {
                ToastUtil.showShort(this, "请选择时间：分");
            } else {
                // Integer.valueOf drops the picker's zero padding: "09" and "05" become 9 and 5,
                // so the parsed text ends in " 9:5".
                int hour = Integer.valueOf(hourStr);
                int minute = Integer.valueOf(minuteStr);
                Date date;
                try {
                    date = DateUtils.sdf_yyyy_MM_dd_HHmm.parse(dateStr + " " + hour + ":" + minute);
                } catch (ParseException e) {
                    e.printStackTrace();
                    // When the combined text cannot be parsed, the current time is used instead.
                    date = new Date();
                }
                // Any time earlier than now gives a positive difference and is rejected; one
                // minute in the past already triggers the toast.
                if (System.currentTimeMillis() - date.getTime() > 0) {
                    ToastUtil.showShort(this, "复诊预约时间应大于当前时间");
                } else {
                    exd = new ReExamDating();
                    exd.setDoctorId(hcg.getDoctorId());
                    exd.setPatientId(hcg.getUserId());
                    exd.setDateTime(date);
                    // Each path through the worker below ends in one handler message, and every
                    // code dismisses this dialog.
                    loaDialog.show();
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                AuthToken token = NetWorkService.getAuthToken();
                                if(token != null){
                                    // The access token is prefixed with NetWorkService.bear to
                                    // form the authorization argument.
                                    ResultPassHelper rPass = NetWorkService.createApi(SelbetorPatientVip.class).createDating(NetWorkService.bear + token.getAccess_token(), exd);
                                    if(rPass == null){
                                        handler.sendEmptyMessage(UPLOAD_FAILED);
                                    }else {
                                        // The server marks failure by the name "error_occur" with
                                        // the reason in the value; any other name counts as
                                        // success.
                                        if("error_occur".equals(rPass.getName())){
                                            reson = rPass.getValue();
                                            handler.sendEmptyMessage(UPLOAD_FAILED);
                                        }else {
                                            handler.sendEmptyMessage(UPLOAD_SUCCESS);
                                        }
                                    }
                                }else {
                                    handler.sendEmptyMessage(UPLOAD_FAILED);
                                }
                            } catch (Exception e) {
                                // Any exception, including network errors, dismisses the dialog
                                // and shows the network-failure text.
                                handler.sendEmptyMessage(EXCEPTION);
                            }
                        }
                    }).start();
                }
            }
        }
        
    }

    /**
     * 日期设置
     * @param tv
     */
    private void setDateTime(String titleText, final TextView tv) {
        // Reuses the shared date and time layout with the time picker hidden, so only the date is
        // chosen; the time setup below acts on that hidden picker.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.date_time_dialog, null);
        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);
        timePicker.setVisibility(View.GONE);
        builder.setView(view);
        
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        // Starts at today; no change listener, so the picker is read only when the positive button
        // is pressed.
        datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(12);

        // 设置无效去掉光标
        int inType = tv.getInputType(); // backup the input type
        tv.setInputType(InputType.TYPE_NULL); // disable soft input
        tv.setInputType(inType); // restore input type

        builder.setTitle(titleText);
        builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                StringBuffer sb = new StringBuffer();
                // DatePicker months are zero-based, hence the +1, and %02d pads: month index 0 and
                // day 3 print as "-01-03". saveReExam later appends the hour and minute to this
                // text.
                sb.append(String.format("%d-%02d-%02d", datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
                tv.setText(sb);
                // No negative button; closing the dialog any other way leaves the field as it was.
                dialog.cancel();
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
    }
    
    /**
     * 时间设置
     * @param hour
     * @param minute
     */
    private void setTimeDialog(final TextView hour,final TextView minute) {
        // Same layout as setDateTime, here with the date picker hidden so only hour and minute are
        // chosen.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.date_time_dialog, null);
        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);
        datePicker.setVisibility(View.GONE);
        builder.setView(view);
        
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
        // Opens at the current hour but always at minute 12, not at the values already shown.
        timePicker.setCurrentMinute(12);

        builder.setTitle("请选择时分");
        builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Writes zero-padded 24-hour values, for example 9 and 5 as "09" and "05", which
                // saveReExam parses back with Integer.valueOf.
                hour.setText(String.format("%02d", timePicker.getCurrentHour()));
                minute.setText(String.format("%02d", timePicker.getCurrentMinute()));
                dialog.cancel();
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
    }
    public void back(View view) {
        // Closes the screen without saving.
        finish();
    }
}
