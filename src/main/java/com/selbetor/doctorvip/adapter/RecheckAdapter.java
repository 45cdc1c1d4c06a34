/*
 * Lists re-examination appointments, one row per ReExamDating, each showing its date and time.
 * setList appends to the adapter's own list instead of replacing it, so repeated calls add up
 * their entries.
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
import com.selbetor.shared.datamodel.ReExamDating;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecheckAdapter extends BaseAdapter {

	private Context context;
	private List<ReExamDating> list;

	public RecheckAdapter(Context ctx){
		context = ctx;
		list = new ArrayList<ReExamDating>();
	}
	
	/**
	 * Copies the entries into the existing list, so the caller's list is not kept, and entries
	 * from earlier calls remain.
	 */
	public void setList(List<ReExamDating> datings) {
		list.addAll(datings);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		ChildHolder holder;
		// The note view is looked up only on first inflation and cached in the holder; recycled
		// rows reuse it from their tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.menu_item_child, null);
			holder = new ChildHolder();
			holder.note = (TextView) convertView
					.findViewById(R.id.menulist_item_phonezx);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}

		Date date = list.get(position).getDateTime();
		// The appointment date is formatted with the shared yyyy-MM-dd HH:mm formatter after a
		// fixed label.
		holder.note.setText("复诊预约时间："
				+ DateUtils.sdf_yyyy_MM_dd_HHmm.format(date));
		return convertView;
	}

	/**
	 * Caches an inflated row's views in its tag so that recycled rows skip findViewById.
	 */
	class ChildHolder {
		TextView count;
		TextView note;
	}

}
