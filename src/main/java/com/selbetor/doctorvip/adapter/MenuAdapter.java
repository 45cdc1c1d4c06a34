/*
 * Feeds an expandable list of doctor service packages. Each group row is a package with its name,
 * note and price, and each child row is one item inside it, showing how many times it may be used.
 * Group data comes from DoctorPackagePassHelper.getPac, and children come from its getItems list,
 * indexed by group position and then child position. Rows are recycled through holders kept in
 * each view's tag, and child rows cannot be selected.
 */
package com.selbetor.doctorvip.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.selbetor.doctorvip.R;
import com.selbetor.shared.datamodel.DoctorPacItem;
import com.selbetor.shared.datamodel.DoctorPackagePassHelper;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<DoctorPackagePassHelper> list;

	public MenuAdapter(Context ctx) {
		context = ctx;
		list = new ArrayList<DoctorPackagePassHelper>();
	}

	public void setList(List<DoctorPackagePassHelper> listHelpers) {
		// Appends rather than replaces, so calling this twice shows each package twice. The items
		// are copied from the caller's list into the adapter's own list.
		list.addAll(listHelpers);
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return list.get(groupPosition).getItems().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).getItems().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which matches hasStableIds returning false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		GroupHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.menu_item_group, null);
			holder = new GroupHolder();
			holder.name = (TextView) convertView
					.findViewById(R.id.menugroup_item_name);
			holder.note = (TextView) convertView
					.findViewById(R.id.menugroup_item_note);
			holder.price = (TextView) convertView
					.findViewById(R.id.menugroup_item_price);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		holder.name.setText(list.get(groupPosition).getPac().getName());
		holder.note.setText(list.get(groupPosition).getPac().getNote());
		// A price of exactly 0 shows the free label. Any other value is printed with the yuan
		// suffix; for example, 30 gives 30元.
		if (list.get(groupPosition).getPac().getPrice() == 0) {
			holder.price.setText("免费");
		} else {
			holder.price.setText(list.get(groupPosition).getPac().getPrice()
					+ "元");
		}
		return convertView;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		ChildHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.menu_item_child, null);
			holder = new ChildHolder();
			holder.note = (TextView) convertView
					.findViewById(R.id.menulist_item_phonezx);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}
		// Items are cast to DoctorPacItem, so getItems must hold only that type or the cast
		// throws.
		String name = ((DoctorPacItem) list.get(groupPosition).getItems()
				.get(childPosition)).getName();
		int totalCount = ((DoctorPacItem) list.get(groupPosition).getItems()
				.get(childPosition)).getTimes();
		// A negative count means unlimited use and shows the unlimited label. A count of 5 shows
		// "name : 5次", and 0 shows "0次".
		if (totalCount < 0) {
			holder.note.setText(name + " : 不限次");
		} else {
			holder.note.setText(name + " : " + totalCount + "次");
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows are for display only.
		return false;
	}

	class GroupHolder {
		TextView name;
		TextView note;
		TextView price;
	}

	class ChildHolder {
		TextView note;
	}

}
