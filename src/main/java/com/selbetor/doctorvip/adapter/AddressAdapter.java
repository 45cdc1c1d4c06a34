package com.selbetor.doctorvip.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbetor.doctorvip.R;
import com.selbetor.shared.datamodel.Addr;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the address picker: one level of the address tree (provinces, cities, districts,
 * streets), each row showing the name.
 */
public class AddressAdapter extends BaseAdapter {

	private Context context;
	private List<Addr> addrs;

	public AddressAdapter(Context ctx) {
		context = ctx;
		addrs = new ArrayList<Addr>();
	}

	/**
	 * Replaces the rows with a copy of the given list; null empties the picker.
	 */
	public void setDatas(List<Addr> list) {
		addrs = new ArrayList<Addr>();
		if (list != null) {
			addrs.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return addrs.size();
	}

	@Override
	public Object getItem(int position) {
		return addrs.get(position);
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
		Addr addr = addrs.get(position);
		holder.name.setText(addr == null || addr.getName() == null ? "" : addr.getName());
		return convertView;
	}

	class ViewHolder {
		TextView name;
	}
}
