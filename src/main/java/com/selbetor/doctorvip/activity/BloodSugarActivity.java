/*
 * Shows one patient's blood-sugar readings as a scatter chart, either today's readings or the past
 * week's readings of one chosen type. onCreate finds the patient through the chat group named by
 * the "groupId" extra and then loads today's data. The radio group switches between the day and
 * week queries, and the type popup runs the week query again with another type. Every query runs
 * getSugar on a worker thread and posts the list to the handler as message 10, with timeType in
 * its Bundle. The handler closes the inherited loading dialog and then shows either a notice or
 * the chart drawn by drawSuagrScatter.
 */
package com.selbetor.doctorvip.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetor.doctorvip.BaseActivity;
import com.selbetor.doctorvip.R;
import com.selbetor.doctorvip.adapter.BloodModelAdapter;
import com.selbetor.doctorvip.dao.HeartChatGroupDao;
import com.selbetor.doctorvip.util.DateUtils;
import com.selbetor.doctorvip.util.NetWorkService;
import com.selbetor.doctorvip.widget.GraphicView;
import com.selbetor.shared.datamodel.AuthToken;
import com.selbetor.shared.datamodel.BloodSugar;
import com.selbetor.shared.datamodel.HeartChatGroup;
import com.selbetor.shared.datamodel.enumtype.BloodSugarType;
import com.selbetor.ui.common.util.CommonUtils;
import com.selbetor.ws.client.patient.SelbeTorPatient;

import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class BloodSugarActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener {
	private RadioButton dayBtn, weekBtn;
	private RadioGroup radioGroup;
	private WebView webView;
	private TextView sugarType;
	private GraphicView graphicView;
	private PopupWindow popupWindow;
	private View popupView;
	/**
	 * There are eleven labels, and their order must match the positions mapped in
	 * getSugarTypeBySelect, because a popup row index is turned into a BloodSugarType by that
	 * chain.
	 */
	private String[] typeClass = { "早餐前", "早餐后一小时", "早餐后两小时", "午餐前",
			"午餐后一小时", "午餐后两小时", "晚餐前", "晚餐后一小时", "晚餐后两小时", "睡前", "其它" };
	private BloodModelAdapter bloodAdapter;
	private List<String> listXLabels;
	private LinearLayout sugarTypeLayout;
	/**
	 * Set only in onCreate when the chat group is found; getSugar sends it as the patient filter.
	 */
	private String idCardNo;
	private Map<Integer, String> mapWeek;
	private TextView title;
	/**
	 * Shown by the handler when a day query (timeType 1) returns no readings; weekNotice plays the
	 * same part for week queries (timeType 2).
	 */
	String todayNotice = "暂无已记录的血糖数据";
	String weekNotice = "选定时间段内，暂无已记录的血糖数据";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blood_sugar);
		Intent intent = getIntent();
		initView();
		String groupId = intent.getStringExtra("groupId");
		// With no "groupId" extra, or no group matching it, initData is skipped, so nothing loads
		// and bloodAdapter and mapWeek stay unset.
		if (groupId != null) {
			HeartChatGroup hcg = HeartChatGroupDao.getIntance()
					.getHCGbyGroupId(groupId);
			if (hcg != null) {
				idCardNo = hcg.getUserId();
				initData();
			}
		}
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title_name);
		title.setText("血糖数据");
		dayBtn = (RadioButton) findViewById(R.id.blood_sugar_day);
		weekBtn = (RadioButton) findViewById(R.id.blood_sugar_week);
		radioGroup = (RadioGroup) findViewById(R.id.blood_sugar_rg);
		webView = (WebView) findViewById(R.id.blood_sugar_webview);
		graphicView = (GraphicView) findViewById(R.id.blood_sugar_scat);
		sugarType = (TextView) findViewById(R.id.blood_sugar_type);
		sugarTypeLayout = (LinearLayout) findViewById(R.id.blood_sugar_typel1);
		dayBtn.setTextColor(getResources().getColor(R.color.color_75D9C8));
		weekBtn.setTextColor(getResources().getColor(R.color.color_999999));
		radioGroup.setOnCheckedChangeListener(this);
		sugarType.setOnClickListener(this);

	}

	private void initData() {
		// drawSuagrScatter reads mapWeek in week mode to place each reading's date on the x axis.
		mapWeek = DateUtils.getWeekLabel();
		bloodAdapter = new BloodModelAdapter(this);
		webView.loadUrl("file:///android_asset/blood_sugar.html");
		if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(this, "没有网络，不能查看数据", Toast.LENGTH_LONG).show();
		} else {
			// The first load is a day query with no type filter, which matches the day button that
			// initView colours as selected.
			getSugar(1, null);
		}

	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 10 is the only code getSugar posts, so every query result arrives here.
			case 10:
				if (!isFinishing() && loaDialog != null) {
					loaDialog.dismiss();
				}
				String notice = null;
				@SuppressWarnings("unchecked")
				List<BloodSugar> sugarList = (List<BloodSugar>) msg.obj;
				// timeType picks the notice text; any value other than 1 or 2 leaves notice null.
				int timeType = msg.getData().getInt("timeType");
				if (timeType == 1) {
					notice = todayNotice;
				} else if (timeType == 2) {
					notice = weekNotice;
				}

				// A null list, which a failed request also produces, is handled the same as an
				// empty one: the chart is hidden and the notice is shown.
				if (sugarList == null || sugarList.isEmpty()) {
					isWait(notice);
					graphicView.setVisibility(View.INVISIBLE);
				} else {
					graphicView.setVisibility(View.VISIBLE);
					drawSuagrScatter(timeType, sugarList);

				}
				break;
			}
		}
	};

	public void back(View view) {
		finish();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Day mode hides the type selector. Week mode shows it, resets its label to the first type
		// and queries beforeBreakfast, so the label and the query always agree.
		switch (checkedId) {
		case R.id.blood_sugar_day:
			dayBtn.setTextColor(getResources().getColor(R.color.color_75D9C8));
			weekBtn.setTextColor(getResources().getColor(R.color.color_999999));
			sugarTypeLayout.setVisibility(View.GONE);
			if (!CommonUtils.isNetWorkConnected(this)) {
				Toast.makeText(this, "没有网络，不能查看数据", Toast.LENGTH_LONG).show();
				graphicView.setVisibility(View.INVISIBLE);
			} else {
				getSugar(1, null);
			}
			break;
		case R.id.blood_sugar_week:
			dayBtn.setTextColor(getResources().getColor(R.color.color_999999));
			weekBtn.setTextColor(getResources().getColor(R.color.color_75D9C8));
			sugarTypeLayout.setVisibility(View.VISIBLE);
			sugarType.setText("早餐前");
			if (!CommonUtils.isNetWorkConnected(this)) {
				Toast.makeText(this, "没有网络，不能查看数据", Toast.LENGTH_LONG).show();
				graphicView.setVisibility(View.INVISIBLE);
			} else {
				getSugar(2, BloodSugarType.beforeBreakfast);
			}
			break;
		}

	}

	/**
	 * 画图
	 * 
	 * @param type
	 * @param listBloodSugar
	 */
	private void drawSuagrScatter(int type, List<BloodSugar> listBloodSugar) {
		String yTitle = "";
		// Both modes pass the same 50 and 10 bounds to setData; only the count (12 or 7) and the
		// labels differ.
		int maxValue = 50;
		int minValue = 10;
		// x and y are parallel arrays with one point per reading, so index i of each belongs to
		// the same reading.
		Double[] x = new Double[listBloodSugar.size()];
		Double[] y = new Double[listBloodSugar.size()];

		if (type == 1) {
			listXLabels = DateUtils.getListSugarType();
			for (int i = 0; i < listBloodSugar.size(); i++) {
				if (listBloodSugar.get(i).getType() != BloodSugarType.other) {
					// In day mode a reading sits at its type's ordinal plus 0.8, so a type with
					// ordinal 2 plots at x = 2.8; only the other type uses ordinal plus 1.
					x[i] = listBloodSugar.get(i).getType().ordinal() + 0.8;
				} else {
					x[i] = (double) (listBloodSugar.get(i).getType().ordinal() + 1);
				}

				y[i] = (double) listBloodSugar.get(i).getNumber();
			}
			graphicView.setData(y, x, listXLabels, maxValue, minValue, 12,
					GraphicView.ViewStyle.Scatter, yTitle);
			graphicView.invalidate();
		} else if (type == 2) {
			listXLabels = DateUtils.getListWeekLabel();
			for (int i = 0; i < listBloodSugar.size(); i++) {
				Date d = listBloodSugar.get(i).getCreateTime();
				// In week mode x comes from the reading's creation time through DateUtils and
				// mapWeek, not from its type.
				x[i] = DateUtils.getDoubleByDate2(mapWeek, d);
				y[i] = (double) listBloodSugar.get(i).getNumber();
			}
			graphicView.setData(y, x, listXLabels, maxValue, minValue, 7,
					GraphicView.ViewStyle.Scatter, " ");
			graphicView.invalidate();
		}

	}

	/**
	 * 血糖数据查询
	 * 
	 * @param timeType
	 *            时间类型：1，当天； 2：一周内
	 * @param bloodSugarType
	 *            血糖类型
	 */
	private void getSugar(final int timeType, final BloodSugarType bloodSugarType) {
		// The dialog is shown on the calling thread before the worker starts, and the handler
		// dismisses it when the result arrives.
		loaDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Date startDate;
				Date enDate;
				// currentDate is today's date as text. Both ranges end at today's 23:59; a day
				// query starts at today's 00:00, a week query at DateUtils.getLastWeek().
				String currentDate = DateUtils.sdf_yyyy_MM_dd
						.format(new Date());
				if (timeType == 2) {
					startDate = DateUtils.getLastWeek();
				} else {
					try {
						startDate = DateUtils.sdf_yyyy_MM_dd_HHmm
								.parse(currentDate + " 00:00");
					} catch (ParseException e) {
						e.printStackTrace();
						// If parsing fails, the current time is used as the start, so the query
						// still runs with a narrower range.
						startDate = new Date();
					}
				}

				try {
					enDate = DateUtils.sdf_yyyy_MM_dd_HHmm
							.parse(currentDate + " 23:59");
				} catch (ParseException e) {
					e.printStackTrace();
					enDate = new Date();
				}
				List<BloodSugar> sugarLists = null;
				try {
					AuthToken token = NetWorkService.getAuthToken();
					// The start and end milliseconds are passed twice. The type filter is null for
					// day queries, and any exception, including a null token, leaves sugarLists
					// null.
					sugarLists = NetWorkService
							.createApi(SelbeTorPatient.class)
							.queryBloodSugar(
									"Bearer " + token.getAccess_token(),
									startDate.getTime(), enDate.getTime(),
									idCardNo, bloodSugarType, startDate.getTime(),
									enDate.getTime(), null, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The result goes back through the handler because the views may be touched only
				// on the main thread. A missing token or a failed request sends a null list, which
				// closes the dialog and shows the notice.
				Message msg = handler
						.obtainMessage(10);
				msg.obj = sugarLists;
				Bundle data = new Bundle();
				// timeType travels with the message so the handler can pick both the notice and
				// the plot mode.
				data.putInt("timeType", timeType);
				msg.setData(data);
				handler.sendMessage(msg);
			}
		}).start();

	}

	/**
	 * 展示血糖时间下拉框
	 * 
	 * @param dateFilter
	 * @param type
	 */
	@SuppressLint("InflateParams")
	private void showDateSelection(final TextView dateFilter,
			final String[] type) {
		// A new view and popup are built on every open; onClick dismisses any popup still showing
		// before this runs.
		popupView = getLayoutInflater()
				.inflate(R.layout.blood_model_type, null);
		// 创建一个PopuWidow对象
		popupWindow = new PopupWindow(popupView, dateFilter.getWidth(),
				320);

		ListView listView = (ListView) popupView
				.findViewById(R.id.filter_spinner_list);// 为listView绑定适配器

		// The one adapter created in initData is reused, and its label list is replaced on each
		// open.
		bloodAdapter.setNameList(type);
		listView.setAdapter(bloodAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A pick closes the popup, shows the chosen label and runs the week query again
				// with the mapped type.
				popupWindow.dismiss();
				String timeStr = type[position];
				dateFilter.setText(timeStr);
				BloodSugarType sugarType = getSugarTypeBySelect(position);
				getSugar(2, sugarType);
			}
		});
		popupWindow.setFocusable(true);// 加上这个popupWindow中的ListView才可以接收点击事件
		popupWindow.setBackgroundDrawable(new BitmapDrawable());// 预设背景
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			// pop消失时改变指针朝向
			@Override
			public void onDismiss() {
				// Puts back the down arrow once the popup closes, undoing the up arrow that
				// onClick sets when it opens.
				dateFilter.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.arrow_bottom, 0);
			}
		});
		popupWindow.showAsDropDown(dateFilter, 0, 1);
	}

	/**
	 * 根据血糖下拉按钮，选择对应的血糖类型
	 * 
	 * @param position
	 *            下拉选择序号
	 * @return
	 */
	protected BloodSugarType getSugarTypeBySelect(int position) {
		// Positions 0 to 10 map to types in typeClass order; any other position gives null.
		return position == 0 ? BloodSugarType.beforeBreakfast : position == 1 ? BloodSugarType.afterBreakfastOneHour
				: position == 2 ? BloodSugarType.afterBreakfastTwoHour
						: position == 3 ? BloodSugarType.beforeLunch
								: position == 4 ? BloodSugarType.afterLunchOneHour
										: position == 5 ? BloodSugarType.afterLunchTwoHour
												: position == 6 ? BloodSugarType.beforeSupper
														: position == 7 ? BloodSugarType.afterSupperOneHour
																: position == 8 ? BloodSugarType.afterSupperTwoHour
																		: position == 9 ? BloodSugarType.beforeSleep
																				: position == 10 ? BloodSugarType.other
																						: null;

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.blood_sugar_type) {
			// Closes a popup that is still open so two popups never stack.
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			showDateSelection(sugarType, typeClass);
			sugarType.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.green_arrow_up, 0);
		}
	}

}
