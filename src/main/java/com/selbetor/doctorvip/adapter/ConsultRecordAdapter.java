/*
 * Shows consult records in a list, one row per ChatRecord with its chief complaint, present
 * history, advice and date. setChatRecords swaps in the caller's list and triggers a redraw.
 * getView recycles row views through a ViewHolder kept in the view's tag and fills each text from
 * the record at that position.
 */
package com.selbetor.doctorvip.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbetor.doctorvip.R;
import com.selbetor.doctorvip.util.DateUtils;
import com.selbetor.shared.datamodel.ChatRecord;

import java.util.ArrayList;
import java.util.List;

public class ConsultRecordAdapter extends BaseAdapter {

	private Context context;
	private List<ChatRecord> chats;

	public ConsultRecordAdapter(Context ctx) {
		context = ctx;
		// An empty list lets the view ask for counts before setChatRecords is called.
		chats = new ArrayList<ChatRecord>();
	}

	@Override
	public int getCount() {
		return chats.size();
	}

	@Override
	public Object getItem(int position) {
		return chats.get(position);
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
			convertView = inflater.inflate(R.layout.row_consultrecord_item,
					null);
			holder = new ViewHolder();
			holder.mainsu = (TextView) convertView
					.findViewById(R.id.consultrecord_item_main);
			holder.nowMH = (TextView) convertView
					.findViewById(R.id.consultrecord_item_nowmh);
			holder.time = (TextView) convertView
					.findViewById(R.id.consultrecord_item_time);
			holder.advice = (TextView) convertView
					.findViewById(R.id.consultrecord_item_advice);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each text is a fixed label followed by the record's value. All four views are written on
		// every call, so a recycled row never shows data from an earlier record.
		holder.mainsu.setText("主诉：" + chats.get(position).getMainStatement());
		holder.nowMH.setText("现病史：" + chats.get(position).getNowHistory());
		holder.advice.setText("建议：" + chats.get(position).getAdvice());
		// The date is written only when present, and only as year, month and day; else cleared.
		if (chats.get(position).getDate() != null)
			holder.time.setText(DateUtils.sdf_yyyy_MM_dd.format(chats.get(
					position).getDate()));
		else
			holder.time.setText("");
		return convertView;
	}

	public void setChatRecords(List<ChatRecord> consultList) {
		// The caller's list is stored by reference, so its later edits appear at the next redraw.
		chats = consultList;
		notifyDataSetChanged();
	}

	class ViewHolder {
		private TextView mainsu;
		private TextView nowMH;
		private TextView advice;
		private TextView time;
	}
}
