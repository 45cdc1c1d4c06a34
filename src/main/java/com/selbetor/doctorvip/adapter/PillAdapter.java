/*
 * Shows a list of pills, one row per Pill with its name, amount text and time text; setPills
 * replaces the list and refreshes the view.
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
import com.selbetor.shared.datamodel.Pill;

import java.util.ArrayList;
import java.util.List;

public class PillAdapter extends BaseAdapter {

	private Context context;
	private List<Pill> pills;

	public PillAdapter(Context ctx) {
		context = ctx;
		pills = new ArrayList<Pill>();
	}

	@Override
	public int getCount() {
		return pills.size();
	}

	@Override
	public Object getItem(int position) {
		return pills.get(position);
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
		// A new row is inflated and its three text views are cached in a holder; a recycled row
		// reuses the holder from its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.medica_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView
					.findViewById(R.id.medica_item_name);
			holder.useNote = (TextView) convertView
					.findViewById(R.id.medica_item_yongliang);
			holder.time = (TextView) convertView
					.findViewById(R.id.medica_item_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Pill pill = pills.get(position);
		holder.name.setText(pill.getName());
		holder.useNote.setText(pill.getAmt());
		// When the times are empty, the parse is skipped and the time text is cleared.
		if (!pill.getTimes().isEmpty()) {
			// DateUtils.parseTime turns the pill's times value into the text shown in the time
			// field.
			holder.time.setText(DateUtils.parseTime(pill.getTimes()));
		} else {
			holder.time.setText("");
		}
		return convertView;
	}

	class ViewHolder {
		private TextView name;
		private TextView useNote;
		private TextView time;
	}

	/**
	 * Keeps the given list as is rather than copying it, so the caller's later edits take effect
	 * on the next refresh.
	 */
	public void setPills(List<Pill> pilList) {
		this.pills = pilList;
		notifyDataSetChanged();
	}
}
