/*
 * Drives an expandable list of prescribed pills in which each DoctorPill is one group. Expanding a
 * group shows a single child row with that pill's amount, charge and SMS flag. Group rows show the
 * name, the creation time and the next reminder date, with a different background while expanded.
 * setList replaces the backing list, setPill appends one pill to it, and both refresh the view.
 */
package com.selbetor.doctorvip.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.selbetor.doctorvip.R;
import com.selbetor.doctorvip.util.DateUtils;
import com.selbetor.shared.datamodel.DoctorPill;

import java.util.ArrayList;
import java.util.List;

public class PlusPillAdapter extends BaseExpandableListAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<DoctorPill> dpLists;

	public PlusPillAdapter(Context ctx) {
		context = ctx;
		inflater = LayoutInflater.from(context);
		dpLists = new ArrayList<DoctorPill>();
	}

	@Override
	public int getGroupCount() {
		return dpLists.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group has exactly one child, and child rows read their data from the group's
		// DoctorPill, so getChild and getChildId carry no data.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return dpLists.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpan, View convertView,
			android.view.ViewGroup parent) {
		// ViewGroup here is the nested holder class, which hides android.view.ViewGroup in this
		// file; that is why the parent parameters are written with the full package name.
		ViewGroup holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.pluspill_item_group, null);
			holder = new ViewGroup();
			holder.titleName = (TextView) convertView
					.findViewById(R.id.pluspill_item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewGroup) convertView.getTag();
		}

		String name = dpLists.get(groupPosition).getName();
		String createTime = "";
		// A missing creation date or reminder date leaves that part of the text empty instead of
		// being passed to the formatter.
		if (dpLists.get(groupPosition).getCreateTime() !=null ) {
			createTime = DateUtils.sdf_yyyy_MM_dd_HHmm.format(dpLists.get(groupPosition).getCreateTime());
		}
		String remindTime = "";
		if (dpLists.get(groupPosition).getNextDate() != null) {
			remindTime = DateUtils.sdf_yyyy_MM_dd.format(dpLists.get(groupPosition).getNextDate());
		}
		
		// The expanded state chooses the background colour, so a recycled row gets the right
		// colour whether or not its group is open.
		if (isExpan) {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.color_fffff9));
		}else {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.color_FFFFFF));
		}
		
		holder.titleName.setText(name + "\n开药时间："
				+ createTime+"  提醒时间："+remindTime);

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, android.view.ViewGroup parent) {
		ViewChild holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.pluspill_item_child, null);
			holder = new ViewChild();
			holder.pillCount = (TextView) convertView.findViewById(R.id.pluspill_item_count);//数量
			holder.pillPrice = (TextView) convertView.findViewById(R.id.pluspill_item_price);//价格
			holder.pillIsNotice = (TextView) convertView.findViewById(R.id.pluspill_item_isnotice);//短信通知
			convertView.setTag(holder);
		} else {
			holder = (ViewChild) convertView.getTag();
		}

		int count = dpLists.get(groupPosition).getAmount();
		int price = dpLists.get(groupPosition).getCharge();
		boolean isNotice = dpLists.get(groupPosition).isSendSms();
		holder.pillCount.setText("购买数量："+count+"盒");
		// The charge is divided by 100 using integer division, so a charge of 1250 shows as 12 and
		// the remainder is dropped.
		holder.pillPrice.setText("付款金额：" + (price) / 100 + "元");
		if (isNotice) {
			holder.pillIsNotice.setText("短信提醒：是");
		}else {
			holder.pillIsNotice.setText("短信提醒：否");
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning false makes child rows unselectable, so taps on the detail row do nothing.
		return false;
	}

	class ViewGroup {
		TextView titleName;
	}
	
	class ViewChild {
		TextView pillCount;
		TextView pillPrice;
		TextView pillIsNotice;
	}

	/**
	 * 加载主要方法
	 * @param list
	 */
	public void setList(List<DoctorPill> list) {
		this.dpLists = list;
		notifyDataSetChanged();
	}

	/**
	 * 保存方法，保存刚加得药品
	 * @param doctorPill
	 */
	public void setPill(DoctorPill doctorPill) {
		// Appends to the list that setList last supplied, so that list must accept additions;
		// before any setList call it is the adapter's own ArrayList.
		this.dpLists.add(doctorPill);
		notifyDataSetChanged();
	}
}
