/*
 * Lists the doctor's patient chat groups from HeartChatGroupDao, ordered by each patient's latest
 * follow-up appointment fetched from the server, and lets the doctor search them by name or note.
 * Each onResume starts ReCheckTask, which asks the server for the latest appointments. It then
 * rebuilds the shared map and set keyed by patient id, stamps and sorts the groups, and passes
 * them with the set to the adapter. Submitting a search or clearing the query reloads groups from
 * the DAO and applies that map through setDatingTimes. Tapping a row opens PatientMenuActivity for
 * the group.
 */
package com.selbetor.doctorvip.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.selbetor.doctorvip.DoctorVipApplication;
import com.selbetor.doctorvip.R;
import com.selbetor.doctorvip.activity.PatientMenuActivity;
import com.selbetor.doctorvip.adapter.PatilistAdapter;
import com.selbetor.doctorvip.dao.HeartChatGroupDao;
import com.selbetor.doctorvip.util.NetWorkService;
import com.selbetor.doctorvip.util.ToastUtil;
import com.selbetor.shared.datamodel.AuthToken;
import com.selbetor.shared.datamodel.HeartChatGroup;
import com.selbetor.shared.datamodel.ReExamDating;
import com.selbetor.ui.common.wheel.LoadingDialog;
import com.selbetor.ws.client.doctorassist.SelbetorPatientVip;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 伴你患者列表查询搜索
 *
 */
public class PatiListFragment extends Fragment implements AdapterView.OnItemClickListener, SearchView.OnQueryTextListener {

	private SearchView searchView;
	private ListView listView;
	private TextView noMsg;
	private InputMethodManager inputMM;
	private LoadingDialog loaDialog;
	private PatilistAdapter adapter;
	/**
	 * Holds the groups currently shown; it is replaced on each reload or search.
	 */
	private List<HeartChatGroup> list;
	/**
	 * Patient ids that had an appointment in the last reload that returned any. It is passed to
	 * the adapter with the list and is null until such a reload.
	 */
	private Set<String> set;
	/**
	 * Has the same keys as set and maps each patient id to its appointment; setDatingTimes reads
	 * it.
	 */
	private Map<String, ReExamDating> map;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_patilist, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		searchView = (SearchView) getView().findViewById(R.id.fragment_patilist_searchview);
		listView = (ListView) getView().findViewById(R.id.fragment_patilist_list);
		noMsg = (TextView) getView().findViewById(R.id.fragment_nomsg);
		loaDialog = new LoadingDialog(getActivity());
		loaDialog.setCancelable(false);
		inputMM = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		adapter = new PatilistAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		searchView.setOnQueryTextListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		new ReCheckTask().execute();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		HeartChatGroup hcg = (HeartChatGroup) parent.getItemAtPosition(position);
		Intent intent = new Intent(getActivity(), PatientMenuActivity.class);
		intent.putExtra("From", EMMessage.ChatType.Chat.ordinal());
		intent.putExtra("groupId", hcg.getGroupId());
		startActivity(intent);
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		if(inputMM!=null){
			inputMM.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
		}
		// An empty submitted query leaves the list unchanged and only clears focus.
		if(!TextUtils.isEmpty(query)){
			list = HeartChatGroupDao.getIntance().queryByNameOrNote(query);
			if(list==null||list.isEmpty()){
				ToastUtil.showShort(getActivity(), "没有搜索到相关病人");
				// When nothing matches, the adapter keeps the previous results.
				return false;
			}else{
				// Search results are not sorted again; they keep the DAO's order, with appointment
				// times attached.
				setDatingTimes(list);
				adapter.setDataList(list,set);
			}
		}
		searchView.clearFocus();
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Clearing the query restores the full list from the DAO. Non-empty text does nothing
		// until it is submitted.
		if(TextUtils.isEmpty(newText)){
			if(inputMM!=null){
				inputMM.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
			}
			list = HeartChatGroupDao.getIntance().getHeartChatGroups();
			// Unlike ReCheckTask, this leaves groups without an appointment at the sorTime the DAO
			// returned, and does not sort the list.
			setDatingTimes(list);
			adapter.setDataList(list,set);
			searchView.clearFocus();
		}
		return false;
	}
	
	
	/**
	 * The DAO keeps no dating time, which the adapter shows for the patients in the set: groups
	 * read from it take the time of the last reload.
	 */
	private void setDatingTimes(List<HeartChatGroup> groups) {
		for (HeartChatGroup hcg : groups) {
			// map is null until a reload has received appointments; until then no group is
			// changed.
			if (map != null && map.containsKey(hcg.getUserId())) {
				hcg.setSorTime(map.get(hcg.getUserId()).getDateTime().getTime());
			}
		}
	}

	class ReCheckTask extends AsyncTask<Void, Void, List<ReExamDating>>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loaDialog.show();
		}
		
		@Override
		protected List<ReExamDating> doInBackground(Void... params) {
			List<ReExamDating> redList = null;
			try {
				// Uses the token the application already holds. With no token the request is
				// skipped and null is returned.
				AuthToken token = DoctorVipApplication.getInstance().getToken();
				if(token!=null){
					String doctorId = DoctorVipApplication.getInstance().getUserName();
					redList = NetWorkService.createApi(SelbetorPatientVip.class).lastestDating(NetWorkService.bear+token.getAccess_token(), doctorId);
				}
			} catch (Exception e) {
			}
			// Any exception is swallowed, so a failed request is treated the same as having no
			// appointments.
			return redList;
		}
		
		@Override
		protected void onPostExecute(List<ReExamDating> result) {
			super.onPostExecute(result);
			if(loaDialog!=null){
				loaDialog.dismiss();
			}
			// The group list is read again even when the request failed, so patients still appear
			// without network.
			list = HeartChatGroupDao.getIntance().getHeartChatGroups();
			if(list==null||list.isEmpty()){
				listView.setVisibility(View.GONE);
				noMsg.setVisibility(View.VISIBLE);
				ToastUtil.showLong(getActivity(), "您还没有病人");
			}else{
				listView.setVisibility(View.VISIBLE);
				noMsg.setVisibility(View.GONE);
				// Without appointments, every group gets the same fixed value, and set and map
				// stay as an earlier reload left them.
				if(result==null||result.isEmpty()){
					for (HeartChatGroup hcg : list) {
						hcg.setSorTime(1900000000000L);
					}
				}else{
					map = new HashMap<String, ReExamDating>();
					set = new HashSet<String>();
					for (ReExamDating red : result) {
						set.add(red.getPatientId());
						map.put(red.getPatientId(), red);
					}
					//排序
					for (HeartChatGroup hcg : list) {
						if(set.contains(hcg.getUserId())){
							// Example: appointments at times 200 and 100 for patients A and B give
							// those groups sorTime 200 and 100. A group whose patient is not in
							// set gets the fixed constant.
							hcg.setSorTime(map.get(hcg.getUserId()).getDateTime().getTime());
						}else{
							hcg.setSorTime(1900000000000L);
						}
					}
				}
				// Ascending order puts the earliest appointment first: B (100), then A (200).
				// Collections.sort is stable, so groups with equal values, such as all groups
				// holding the constant, keep the DAO's order.
				Collections.sort(list, new Comparator<HeartChatGroup>() {
					public int compare(HeartChatGroup lhs, HeartChatGroup rhs) {
						return lhs.getSorTime().compareTo(rhs.getSorTime());
					}
				});
				adapter.setDataList(list,set);
			}
		}
	}
	
}
