/*
 * Shows one patient's blood-pressure readings as a line chart of systolic, diastolic and
 * heart-rate values, for either today or the last week. The patient id comes from the chat group
 * found by the "groupId" extra. getPress fetches readings on a worker thread and posts them as
 * message 11 to the UI handler. The handler dismisses the loading dialog and either shows an empty
 * notice or calls drawPressLine. The radio group picks the range, with timeType 1 for today and 2
 * for the week.
 */
package com.selbetor.doctorvip.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetor.doctorvip.BaseActivity;
import com.selbetor.doctorvip.R;
import com.selbetor.doctorvip.dao.HeartChatGroupDao;
import com.selbetor.doctorvip.util.DateUtils;
import com.selbetor.doctorvip.util.NetWorkService;
import com.selbetor.shared.datamodel.AuthToken;
import com.selbetor.shared.datamodel.BloodPressure;
import com.selbetor.shared.datamodel.HeartChatGroup;
import com.selbetor.ui.common.util.CommonUtils;
import com.selbetor.ui.common.util.LineChartViewHelper;
import com.selbetor.ws.client.patient.SelbeTorPatient;

import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class BloodPressActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	private WebView webView;
	private FrameLayout chartLayout;
	private RadioGroup radioGroup;
	private RadioButton dayBtn, weekBtn;
	private TextView title;
	private String idCardNo;
	/**
	 * Labels for the week chart. They are built in initData and used both as the renderer's axis
	 * labels and to map a reading's date to its x position.
	 */
	private Map<Integer, String> mapWeek;
	String todayNotice = "暂无已记录的血压数据";
	String weekNotice = "最近一周，暂无已记录的血压数据";
	/**
	 * Series names, in the same order as the y values passed to updateChart: high, low, heart
	 * rate.
	 */
	private String[] titles = new String[]{"收缩压", "舒张压", "心率"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blood_press);
		initView();
		String groupId = getIntent().getStringExtra("groupId");
		// Without a groupId or a matching group, idCardNo stays null and initData never runs, so
		// nothing is fetched.
		if(groupId != null){
			HeartChatGroup  hcg = HeartChatGroupDao.getIntance().getHCGbyGroupId(groupId);
			if(hcg != null){
				idCardNo = hcg.getUserId();
				initData();
			}
		}
	}
	
	private void initView(){
		title = (TextView)findViewById(R.id.title_name);
		title.setText("血压数据");
		dayBtn = (RadioButton)findViewById(R.id.blood_sp_day);
		weekBtn = (RadioButton)findViewById(R.id.blood_sp_week);
		radioGroup = (RadioGroup)findViewById(R.id.blood_sp_rg);
		webView = (WebView)findViewById(R.id.blood_sp_webview);
		chartLayout = (FrameLayout)findViewById(R.id.blood_sp_chart);
		dayBtn.setTextColor(getResources().getColor(R.color.color_75D9C8));
		weekBtn.setTextColor(getResources().getColor(R.color.color_999999));
		radioGroup.setOnCheckedChangeListener(this);
	}
	
	private void initData(){
		mapWeek = DateUtils.getWeekLabel();
		webView.loadUrl("file:///android_asset/blood_press.html");
		//默认为当天数据
		if (!CommonUtils.isNetWorkConnected(BloodPressActivity.this)) {
			Toast.makeText(BloodPressActivity.this, "没有网络，不能查看数据", Toast.LENGTH_LONG).show();
		}else{
    			// Today's range is loaded first, which matches the day button being highlighted in
    			// initView.
    			getPress(1);
		}
	}
	
	public void back(View view) {
		finish();
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.blood_sp_day:
			// The old chart is cleared before the fetch so it isn't shown during loading. The
			// handler clears it again before drawing.
			chartLayout.removeAllViews();
			dayBtn.setTextColor(getResources().getColor(R.color.color_75D9C8));
			weekBtn.setTextColor(getResources().getColor(R.color.color_999999));
			if(!CommonUtils.isNetWorkConnected(BloodPressActivity.this)){
				Toast.makeText(BloodPressActivity.this, "没有网络，不能查看数据", Toast.LENGTH_LONG).show();
			}else{
				getPress(1);
			}
			break;
		case R.id.blood_sp_week:
			chartLayout.removeAllViews();
			dayBtn.setTextColor(getResources().getColor(R.color.color_999999));
			weekBtn.setTextColor(getResources().getColor(R.color.color_75D9C8));
			if(!CommonUtils.isNetWorkConnected(BloodPressActivity.this)){
				Toast.makeText(BloodPressActivity.this, "没有网络，不能查看数据", Toast.LENGTH_LONG).show();
			}else{
				getPress(2);
			}
			break;

		default:
			break;
		}
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11:
				// The dialog is dismissed only while the activity is not finishing.
				if (!isFinishing() && loaDialog != null)
					loaDialog.dismiss(); 
				List<BloodPressure> listps = (List<BloodPressure>) msg.obj;
				chartLayout.removeAllViews();
				int timeType = msg.getData().getInt("timeType");
				String notice = null;
				// For any other timeType the notice stays null.
				if(timeType == 1){
					notice = todayNotice;
				}else if(timeType == 2){
					notice = weekNotice;
				}
				if(listps == null || listps.isEmpty()){
					isWait(notice);
				}else{
					drawPressLine(timeType, listps);
				}
				break;

			default:
				break;
			}
		};
	};
	
	/**
	 * Each call builds a fresh chart and adds every reading as one point on all three series. Day
	 * charts use a 24-unit x axis, with x taken from CommonUtils.hoursOfDay. Week charts use 7
	 * units, with x taken from DateUtils.getPressDoubleByDate against mapWeek. A type other than 1
	 * or 2 draws nothing.
	 */
	private void drawPressLine(int type, List<BloodPressure> listBloodPress) {
		double[] x1 = new double[listBloodPress.size()];
		double[] y1 = new double[listBloodPress.size()];
		double[] y2 = new double[listBloodPress.size()];
		double[] y3 = new double[listBloodPress.size()];
		if(type == 1){
			LineChartViewHelper dayLineChart = new LineChartViewHelper(this);
			dayLineChart.initBarDataSet(titles);
			dayLineChart.initRenderer("24小时血压数据监测", 24, "", null);
			chartLayout.addView(dayLineChart.getBarChartView());
			for (int i = 0; i < listBloodPress.size(); i++) {
				Date d = listBloodPress.get(i).getTestTime();  
				x1[i] = CommonUtils.hoursOfDay(d);
				y1[i] = listBloodPress.get(i).getHigh();
				y2[i] = listBloodPress.get(i).getLow();
				y3[i] = listBloodPress.get(i).getHeartRate();
				dayLineChart.updateChart(x1[i], y1[i], y2[i],y3[i]);
			}
			
		}else if(type == 2){
			LineChartViewHelper weekLineChart = new LineChartViewHelper(this);
			weekLineChart.initBarDataSet(titles);
			weekLineChart.initRenderer("一周血压数据监测", 7, "", mapWeek);
			chartLayout.addView(weekLineChart.getBarChartView());
			for (int i = 0; i < listBloodPress.size(); i++) {
				Date d = listBloodPress.get(i).getTestTime();
				x1[i] = DateUtils.getPressDoubleByDate(mapWeek, d);
				y1[i] = listBloodPress.get(i).getHigh();
				y2[i] = listBloodPress.get(i).getLow();
				y3[i] = listBloodPress.get(i).getHeartRate();
				weekLineChart.updateChart(x1[i], y1[i], y2[i],y3[i]);
			}
		}
	}
	
	private void getPress(final int timeType) {
		// Shown on the UI thread before the worker starts; the handler dismisses it.
		loaDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				/**日期的处理：
				* 查当天：起始日期为   当天：00：00  结束日期为   当天：23:59  timeType为1。
				* 查一周：起始日期为 DateUtils.getLastWeek()  结束日期为   当天：23:59  timeType为2
				*/
				String currentDate = DateUtils.sdf_yyyy_MM_dd.format(new Date());
				// Both bounds are built by appending a time to today's date string and parsing it
				// again. If parsing fails, the bound falls back to the current instant.
				Date startDate, enDate;
				if(timeType == 2){
					startDate = DateUtils.getLastWeek();
				}else{
					try {
						startDate = DateUtils.sdf_yyyy_MM_dd_HHmm.parse(currentDate+ " 00:00");
					} catch (ParseException e) {
						e.printStackTrace();
						startDate = new Date();
					}
				}
				try {
					enDate = DateUtils.sdf_yyyy_MM_dd_HHmm.parse(currentDate+ " 23:59");
				} catch (ParseException e) {
					e.printStackTrace();
					enDate = new Date();
				}
				List<BloodPressure> presLists = null;
				try {
					AuthToken token = NetWorkService.getAuthToken();
					// The token goes in a Bearer header, and the start and end millis are passed
					// twice, in the positions the API method expects.
					presLists = NetWorkService.createApi(SelbeTorPatient.class).queryBloodPressure(
							"Bearer " + token.getAccess_token(), startDate.getTime(), enDate.getTime(), 
							idCardNo, startDate.getTime(), enDate.getTime(), null, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The message is sent even for a null or empty list (also after a missing token or
				// a failed request), which makes the handler show the notice.
				Message msg = handler.obtainMessage(11);
				msg.obj = presLists;
				Bundle data = new Bundle();
				// timeType travels with the message so the handler picks the matching notice and
				// chart for this request.
				data.putInt("timeType", timeType);
				msg.setData(data);
				handler.sendMessage(msg);
			}
		}).start();
	}
}
