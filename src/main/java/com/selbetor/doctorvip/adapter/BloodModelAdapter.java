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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.blood_model_item,
					parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.blood_model_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(names[position]);
		return convertView;
	}

	class ViewHolder {
		TextView name;
	}
}
