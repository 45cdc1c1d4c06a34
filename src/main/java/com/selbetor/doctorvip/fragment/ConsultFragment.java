/*
 * Lists the chat groups stored on the device, one row per patient consultation, with the group
 * whose chat has the newest message first. onActivityCreated wires the list, its adapter and the
 * empty-state text. onResume reloads from HeartChatGroupDao each time the fragment comes back to
 * the foreground, stamps each group with the time of its last message from the chat SDK, sorts the
 * groups and hands them to the adapter. Tapping a row clears that group's notification records and
 * opens ChatActivity.
 */
package com.selbetor.doctorvip.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.selbetor.doctorvip.R;
import com.selbetor.doctorvip.activity.ChatActivity;
import com.selbetor.doctorvip.adapter.ConsultAdapter;
import com.selbetor.doctorvip.dao.AppNotificationMessageDao;
import com.selbetor.doctorvip.dao.HeartChatGroupDao;
import com.selbetor.doctorvip.util.ToastUtil;
import com.selbetor.shared.datamodel.HeartChatGroup;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 问诊
 *
 */
public class ConsultFragment extends Fragment implements AdapterView.OnItemClickListener {

	private ConsultAdapter adapter;
	private ListView listView;
	private TextView noMsg;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_consult, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up here because getView() returns the layout only after onCreateView
		// has finished.
		listView = (ListView) getView().findViewById(R.id.fragment_consult_list);
		noMsg = (TextView) getView().findViewById(R.id.fragment_nomsg);
		adapter = new ConsultAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		List<HeartChatGroup> list = HeartChatGroupDao.getIntance().getHeartChatGroups();
		// With no groups the list is hidden in favour of the empty-state text and a toast, and the
		// adapter keeps whatever data it held before.
		if(list==null||list.isEmpty()){
			listView.setVisibility(View.GONE);
			noMsg.setVisibility(View.VISIBLE);
			ToastUtil.showShort(getActivity(), "目前没有病人开始咨询");
		}else{
			noMsg.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			for (HeartChatGroup hcg : list) {
				EMConversation conversation = EMChatManager.getInstance().getConversation(hcg.getGroupId());
				EMMessage lastMessage = conversation.getLastMessage();
				if(lastMessage!=null){
					hcg.setSorTime(lastMessage.getMsgTime());
				}else{
					// A group whose conversation has no message gets this fixed value, so it is
					// ordered against real message times by that constant alone.
					hcg.setSorTime(1500000000000L);
				}
			}
			Collections.sort(list, new Comparator<HeartChatGroup>() {
				public int compare(HeartChatGroup lhs, HeartChatGroup rhs) {
					// Comparing rhs to lhs gives descending order: groups with sorTime 300 and 100
					// end up as 300 then 100, so the newest message is on top.
					return rhs.getSorTime().compareTo(lhs.getSorTime());
				}
			});
			adapter.setDataList(list);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		HeartChatGroup hcg = (HeartChatGroup) parent.getItemAtPosition(position);
		Intent intent = new Intent(getActivity(), ChatActivity.class);
		// The key is "userId" but the value is the group id, so ChatActivity must read a group id
		// under that key.
		intent.putExtra("userId", hcg.getGroupId());
		//从消息列表里删除这个病人，下次有消息就会在消息列表再由
		AppNotificationMessageDao.getIntance().deleteByGroupId(hcg.getGroupId());
		startActivity(intent);
	}
	
}
