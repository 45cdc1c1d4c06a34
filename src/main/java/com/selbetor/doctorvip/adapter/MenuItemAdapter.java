/*
 * Lists the items of one chat group's service package, with the uses each item allows and the uses
 * remaining. The constructor parses the group's pacItems string once into a JSON object that maps
 * item ids to remaining counts. setList appends the package items to show. getView writes the
 * allowed count from each item and looks up the remaining count by that item's id.
 */
package com.selbetor.doctorvip.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbetor.doctorvip.R;
import com.selbetor.shared.datamodel.DoctorPacItem;
import com.selbetor.shared.datamodel.HeartChatGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuItemAdapter extends BaseAdapter {

	private HeartChatGroup heartGroup;
	private List<DoctorPacItem> list;
	private Context context;
	/**
	 * Stays null when the group is null, has no pacItems, or its text fails to parse; in those
	 * cases no remaining counts are shown.
	 */
	private JSONObject jsonObject;

	public MenuItemAdapter(Context ctx, HeartChatGroup hcg) {
		context = ctx;
		if (hcg != null) {
			this.heartGroup = hcg;
			if (!TextUtils.isEmpty(heartGroup.getPacItems())) {
				try {
					jsonObject = new JSONObject(heartGroup.getPacItems());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		list = new ArrayList<DoctorPacItem>();
	}

	public void setList(List<DoctorPacItem> dps) {
		// Appends to the current items rather than replacing them.
		list.addAll(dps);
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.menu_item_child, null);
			holder = new ChildHolder();
			holder.note = (TextView) convertView
					.findViewById(R.id.menulist_item_phonezx);
			holder.count = (TextView) convertView
					.findViewById(R.id.menulist_item_phonezx_count);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}
		String name = list.get(position).getName();
		int count = list.get(position).getTimes();
		// A negative value for times means unlimited use; a value of 3 shows "name ： 3次".
		if (count < 0) {
			holder.note.setText(name + " ： 不限次");
		} else {
			holder.note.setText(name + " ： " + count + "次");
		}
		// The JSON key is the item id turned into a string. A missing key throws, is caught here,
		// and leaves the count text empty. The value "-1" also leaves it empty.
		holder.count.setText("");
		// Without parsed JSON the count stays empty, as cleared above, so a recycled row never
		// keeps another item's remaining count.
		if (jsonObject != null) {
			try {
				String yuCount = jsonObject.getString(list.get(position).getId()
						+ "");
				if (!"-1".equals(yuCount)) {
					holder.count.setText("剩余 " + yuCount + " 次");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return convertView;
	}

	class ChildHolder {
		TextView note;
		TextView count;
	}

}
