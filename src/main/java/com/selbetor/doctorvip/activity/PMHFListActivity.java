/*
 * Lists a patient's files. The "groupId" extra looks up a HeartChatGroup through
 * HeartChatGroupDao, and the group's user id is passed to listPHHFileBrief on a background task.
 * Results fill a PMHFImageAdapter. Tapping a row opens PMHFImageActivity in its cache-then-network
 * mode with that file's id. If the extra or the group is missing, no adapter is set and nothing
 * loads.
 */
package com.selbetor.doctorvip.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selbetor.doctorvip.BaseActivity;
import com.selbetor.doctorvip.DoctorVipApplication;
import com.selbetor.doctorvip.R;
import com.selbetor.doctorvip.adapter.PMHFImageAdapter;
import com.selbetor.doctorvip.dao.HeartChatGroupDao;
import com.selbetor.doctorvip.util.NetWorkService;
import com.selbetor.doctorvip.util.ToastUtil;
import com.selbetor.shared.datamodel.AuthToken;
import com.selbetor.shared.datamodel.HeartChatGroup;
import com.selbetor.shared.datamodel.PHHFile;
import com.selbetor.ui.common.util.CommonUtils;
import com.selbetor.ui.common.wheel.LoadingDialog;
import com.selbetor.ws.client.doctorassist.SelbetorPatientVip;

import java.util.List;

/***
 * @description 病人的心电图.
 */
public class PMHFListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * The group's user id, sent as the patient key to listPHHFileBrief.
	 */
	private String idCardNo;
	private TextView title;
	private ListView listView;
	private LinearLayout nodata;
	private LoadingDialog loaDialog;
	private HeartChatGroup heartChatGroup;
	private PMHFImageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pill);

		title = (TextView) findViewById(R.id.title_name);
		listView = (ListView) findViewById(R.id.medica_listv);
		nodata = (LinearLayout) findViewById(R.id.list_no_data);

		title.setText("检查报告列表");

		Intent intent = getIntent();
		if (intent != null) {
			String groupId = intent.getStringExtra("groupId");
			if (groupId != null) {
				heartChatGroup = HeartChatGroupDao.getIntance().getHCGbyGroupId(
						groupId);
				// The adapter, the click listener and the load are set up only when the group
				// exists, so onItemClick and the task's adapter.setLists never run without an
				// adapter.
				if (heartChatGroup != null) {
					idCardNo = heartChatGroup.getUserId();

					adapter = new PMHFImageAdapter(this);
					listView.setAdapter(adapter);
					listView.setOnItemClickListener(this);

					obtainPmhfs();
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The row item is a PHHFile; its id together with the "local_message" marker makes
		// PMHFImageActivity try the cache first.
		PHHFile pf = (PHHFile) parent.getItemAtPosition(position);
		Intent intent = new Intent(this, PMHFImageActivity.class);
		intent.putExtra("id", pf.getId());
		intent.putExtra("local_message", "local_message");
		startActivity(intent);
	}

	public void back(View view) {
		PMHFListActivity.this.finish();
	}

	/**
	 * @descripton 获取检验检查报告.
	 */
	private void obtainPmhfs() {
		// When offline only a toast is shown, and there is no retry.
		if (!CommonUtils.isNetWorkConnected(this)) {
			ToastUtil.showShort(this, "网络不可用，无法查看");

		} else {
			new GetPMHFileTask().execute();
		}
	}

	class GetPMHFileTask extends AsyncTask<Void, Void, List<PHHFile>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (loaDialog != null)
				loaDialog.show();
		}

		@Override
		protected List<PHHFile> doInBackground(Void... params) {
			List<PHHFile> lists = null;
			try {
				// get token.
				AuthToken authToken = DoctorVipApplication.getInstance()
						.getToken();
				// A null token or a thrown exception leaves the list null, and onPostExecute
				// treats that like an empty result.
				if (authToken != null) {
					SelbetorPatientVip selbeTorService = NetWorkService
							.createApi(SelbetorPatientVip.class);

					lists = selbeTorService.listPHHFileBrief(
							NetWorkService.bear + authToken.getAccess_token(),
							idCardNo);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return lists;
		}

		@Override
		protected void onPostExecute(List<PHHFile> result) {
			super.onPostExecute(result);

			// The dialog is dismissed only while the activity is not finishing.
			if (!PMHFListActivity.this.isFinishing())
				if (loaDialog != null) {
					loaDialog.dismiss();
				}

			// On success the empty view is hidden and the list shown; a null or empty result only
			// shows a toast and leaves visibility unchanged.
			if (result != null && !result.isEmpty()) {

				nodata.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				adapter.setLists(result);
			} else {
				ToastUtil.showShort(PMHFListActivity.this, "没有获取到图片");
			}
		}
	}
}
