/*
 * Lists consult chat groups for a list view, one row per HeartChatGroup. setDataList replaces the
 * list, reloads the set of group ids flagged for recheck from AppNotificationMessageDao, and then
 * asks the view to redraw. For each row, getView reads live state from the EMChatManager
 * conversation for that group id: its unread count decides the unread marker and its last message
 * supplies the time. Row views are recycled through a ViewHolder kept in the view's tag.
 */
package com.selbetor.doctorvip.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.selbetor.doctorvip.R;
import com.selbetor.doctorvip.dao.AppNotificationMessageDao;
import com.selbetor.doctorvip.util.DateUtils;
import com.selbetor.shared.datamodel.HeartChatGroup;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class ConsultAdapter extends BaseAdapter {

	private Context context;
	private List<HeartChatGroup> dataList;
	/**
	 * Group ids flagged for recheck. This is null until setDataList first runs and is refreshed
	 * only there, so recheck markers change on screen only after a new list is set.
	 */
	private Set<String> groupIds;

	public ConsultAdapter(Context ctx) {
		context = ctx;
		dataList = new ArrayList<HeartChatGroup>();
	}

	public void setDataList(List<HeartChatGroup> list) {
		// The caller's list is kept by reference, not copied, so later changes to it show after
		// the next redraw.
		dataList = list;
		groupIds = AppNotificationMessageDao.getIntance().getRecheckGroupIds();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		ViewHolder holder;
		if (convertView == null) {
			// The holder is built once per new view, and later calls reuse it from the tag. Every
			// field below is therefore set on each call, so that values from another row do not
			// remain.
			convertView = inflater.inflate(R.layout.fragconsult_item, null);
			holder = new ViewHolder();
			holder.time = (TextView) convertView
					.findViewById(R.id.fragconsult_item_time);
			holder.name = (TextView) convertView
					.findViewById(R.id.fragconsult_item_name);
			holder.recheck_on = (TextView) convertView
					.findViewById(R.id.fragconsult_item_recheckon);
			holder.photo = (ImageView) convertView
					.findViewById(R.id.fragconsult_item_img);
			holder.unReadmsg = (ImageView) convertView
					.findViewById(R.id.fragconsult_item_unreadmsg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(dataList.get(position).getGroupName());
		int unReadMsg = EMChatManager.getInstance()
				.getConversation(dataList.get(position).getGroupId())
				.getUnreadMsgCount();
		// INVISIBLE rather than GONE keeps the marker's space, so names line up whether or not a
		// row has unread messages.
		if (unReadMsg > 0) {
			holder.unReadmsg.setVisibility(View.VISIBLE);
		} else {
			holder.unReadmsg.setVisibility(View.INVISIBLE);
		}
		EMMessage lastMsg = EMChatManager.getInstance()
				.getConversation(dataList.get(position).getGroupId())
				.getLastMessage();
		// The time is written only when the conversation has a last message, else cleared.
		if (lastMsg != null)
			holder.time.setText(DateUtils.sdf_yyyy_MM_dd_HHmm.format(new Date(
					lastMsg.getMsgTime())));
		else
			holder.time.setText("");
		if (groupIds != null && !groupIds.isEmpty()) {
			if (groupIds.contains(dataList.get(position).getGroupId())) {
				holder.recheck_on.setVisibility(View.VISIBLE);
			} else {
				holder.recheck_on.setVisibility(View.GONE);
			}
		} else {
			holder.recheck_on.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		private TextView time;
		private TextView name;
		private TextView recheck_on;
		private ImageView photo;
		private ImageView unReadmsg;
	}

}
