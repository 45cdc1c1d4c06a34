/*
 * Lists the medications of the patient in the chat group named by the "groupId" extra, and opens a
 * detail screen for a tapped item. onCreate resolves the group, uses its userId as the ID card
 * number, sets up the adapter and click listener, and only then calls obtainPills. obtainPills
 * fetches the list on a worker thread into the pills field and signals the handler. The handler
 * then shows the list or a failure dialog on the main thread.
 */
package com.selbetor.doctorvip.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selbetor.doctorvip.BaseActivity;
import com.selbetor.doctorvip.DoctorVipApplication;
import com.selbetor.doctorvip.R;
import com.selbetor.doctorvip.adapter.PillAdapter;
import com.selbetor.doctorvip.dao.HeartChatGroupDao;
import com.selbetor.doctorvip.util.NetWorkService;
import com.selbetor.doctorvip.util.ToastUtil;
import com.selbetor.shared.datamodel.AuthToken;
import com.selbetor.shared.datamodel.HeartChatGroup;
import com.selbetor.shared.datamodel.Pill;
import com.selbetor.ui.common.util.CommonUtils;
import com.selbetor.ws.client.doctorassist.SelbetorPatientVip;

import java.util.List;

/**
 * 病人用药，调用接口获取
 */
public class PillActivity extends BaseActivity{

	private ListView listView;
	/**
	 * Stays visible, with the list hidden, until a non-empty list arrives.
	 */
	private LinearLayout nodata;//无数据时显示
	private TextView title;
	private PillAdapter adapter;
	private HeartChatGroup chatGroup;
	
	private final int OBTAIN_PILLS_SUCCESS = 100;
	private final int OBTAIN_PILLS_FAILED = 101;
	
	private String idCardNo;//病人身份证号
	/**
	 * Assigned by the worker thread before OBTAIN_PILLS_SUCCESS is sent, and read by the handler
	 * only after that message.
	 */
	private List<Pill> pills;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pill);
		title = (TextView)findViewById(R.id.title_name);
		listView = (ListView)findViewById(R.id.medica_listv);
		nodata = (LinearLayout)findViewById(R.id.list_no_data);
		title.setText("病人用药");

		Intent intent = getIntent();
		if(intent != null){
			String groupId = intent.getStringExtra("groupId");
			// If the extra or the group is missing, no adapter is set and no request is made.
			if(groupId != null){
				chatGroup = HeartChatGroupDao.getIntance().getHCGbyGroupId(groupId);
				if(chatGroup != null){
					idCardNo = chatGroup.getUserId();
					adapter = new PillAdapter(this);
					listView.setAdapter(adapter);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							Intent detail = new Intent(PillActivity.this, PillDetailActivity.class);
							detail.putExtra("groupId", chatGroup.getGroupId());
							// The tapped Pill is taken from the adapter by position and passed
							// along with the group id.
							detail.putExtra("pill", (Pill) adapter.getItem(position));
							startActivity(detail);
						}
					});
					obtainPills();
				}
			}
		}
		
	}

	private void obtainPills() {
		// When offline, it returns before the loading dialog is shown.
		if (!CommonUtils.isNetWorkConnected(this)) {
			ToastUtil.showShort(this, "网络不可用，无法获取数据");
			return;
		}
		loaDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Token comes from the application instance; without it, or when the request
					// throws, the failure message is posted.
					AuthToken token = DoctorVipApplication.getInstance().getToken();
					if (token == null) {
						handler.sendEmptyMessage(OBTAIN_PILLS_FAILED);
						return;
					}
					pills = NetWorkService.createApi(SelbetorPatientVip.class).getPills(NetWorkService.bear + 
							token.getAccess_token(), idCardNo);
					handler.sendEmptyMessage(OBTAIN_PILLS_SUCCESS);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(OBTAIN_PILLS_FAILED);
				}
			}
		}).start();
	}

	/**
	 * Runs on the main thread. Both branches dismiss the dialog only while the activity is not
	 * finishing and the dialog exists.
	 */
	@SuppressLint("HandlerLeak") Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case OBTAIN_PILLS_SUCCESS:
				if(!isFinishing() && loaDialog != null){
					loaDialog.dismiss();
				}
				// A null or empty result shows a dialog and returns early, leaving the no-data
				// view in place and the adapter unchanged.
				if(pills == null || pills.isEmpty()){
					isWait("该病人没有用药数据");
					return ;
				}
				nodata.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				adapter.setPills(pills);
				break;
			case OBTAIN_PILLS_FAILED:
				if(!isFinishing() && loaDialog != null){
					loaDialog.dismiss();
				}
				isWait("由于网络等原因，没有获取到数据");
				break;
			default:
				break;
			}
		};
	};
	
	public void back(View view){
		finish();
	}
}
