package com.selbetor.doctorvip.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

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
		Addr addr = addrs.get(position);
		return BloodModelAdapter.nameRow(context, convertView, parent,
				addr == null || addr.getName() == null ? "" : addr.getName());
	}
}
