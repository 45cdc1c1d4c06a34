package com.selbetor.doctorvip.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbetor.doctorvip.R;

/**
 * Rows of the blood sugar time popup (早餐前, 早餐后一小时, ...): one name per row, in the
 * order given, so a row's position is the index into that array.
 */
public class BloodModelAdapter extends BaseAdapter {

	private Context context;
	private String[] names;

	public BloodModelAdapter(Context ctx) {
		context = ctx;
		names = new String[0];
	}

	public void setNameList(String[] nameList) {
		names = nameList == null ? new String[0] : nameList.clone();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return nameRow(context, convertView, parent, names[position]);
	}

	/** A blood_model_item row showing the name; the address and hospital pickers use it too. */
	static View nameRow(Context context, View convertView, ViewGroup parent, String name) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.blood_model_item,
					parent, false);
		}
		((TextView) convertView.findViewById(R.id.blood_model_name)).setText(name);
		return convertView;
	}
}
