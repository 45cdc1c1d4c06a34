package com.selbetor.doctorvip.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selbetor.shared.datamodel.Hospital;

import java.util.ArrayList;
import java.util.List;

/**
 * The hospital list of the hospital picker, loaded page by page: setHospitals replaces the rows,
 * addHospital appends a further page. Each row shows the hospital's name.
 */
public class HospitalAdapter extends BaseAdapter {

	private Context context;
	private List<Hospital> hospitals;

	public HospitalAdapter(Context ctx) {
		context = ctx;
		hospitals = new ArrayList<Hospital>();
	}

	/**
	 * Replaces the rows with a copy of the list; null clears them.
	 */
	public void setHospitals(List<Hospital> list) {
		hospitals.clear();
		if (list != null) {
			hospitals.addAll(list);
		}
		notifyDataSetChanged();
	}

	/**
	 * Appends a further page of rows.
	 */
	public void addHospital(List<Hospital> list) {
		if (list != null) {
			hospitals.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return hospitals.size();
	}

	@Override
	public Object getItem(int position) {
		return hospitals.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Hospital hospital = hospitals.get(position);
		return BloodModelAdapter.nameRow(context, convertView, parent,
				hospital == null || hospital.getName() == null ? "" : hospital.getName());
	}
}
