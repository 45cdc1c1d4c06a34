/*
 * Backs a patient list: setDataList swaps in a list of chat groups and a set of user ids, and
 * getView binds each row from the group at that position. Age and gender both come from StringUtil
 * applied to the group's user id, and the gender also picks one of two portrait drawables. A row
 * shows an appointment time, taken from the group's sort time, only when its user id is in the id
 * set. Each row's pill button opens PlusPillActivity with that group's id.
 */
package com.selbetor.doctorvip.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbetor.doctorvip.R;
import com.selbetor.doctorvip.activity.PlusPillActivity;
import com.selbetor.doctorvip.util.DateUtils;
import com.selbetor.doctorvip.util.StringUtil;
import com.selbetor.shared.datamodel.HeartChatGroup;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PatilistAdapter extends BaseAdapter {

	private Context context;
	private List<HeartChatGroup> dataList;
	/**
	 * Both portraits are loaded once in the constructor and shared by every row, so getView does
	 * no resource lookup per row.
	 */
	private Drawable female;
	private Drawable male;
	/**
	 * Holds the user ids whose rows show an appointment time; setDataList may replace it with
	 * null, and getView checks for that.
	 */
	private Set<String> recheckUserIds;

	public PatilistAdapter(Context contxt) {
		context = contxt;
		dataList = new ArrayList<HeartChatGroup>();
		recheckUserIds = new HashSet<String>();
		female = context.getResources().getDrawable(R.drawable.female_patient);
		male = context.getResources().getDrawable(R.drawable.male_patient);
	}

	/**
	 * Keeps the caller's list and set as given rather than copying them, so later changes to them
	 * show on screen only after another notifyDataSetChanged.
	 */
	public void setDataList(List<HeartChatGroup> list, Set<String> set) {
		this.dataList = list;
		this.recheckUserIds = set;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = LayoutInflater.from(context);
		ViewHolder holder;
		// Child views are looked up only when a row is first inflated; a recycled row reuses the
		// holder stored in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.frag_patilist_item, null);
			holder = new ViewHolder();
			holder.patiLayout = (RelativeLayout) convertView
					.findViewById(R.id.fragpatilist_item_patient);
			holder.patiPhoto = (ImageView) convertView
					.findViewById(R.id.fragpatilist_item_patiphoto);
			holder.patiName = (TextView) convertView
					.findViewById(R.id.fragpatilist_item_patiname);
			holder.patiAge = (TextView) convertView
					.findViewById(R.id.fragpatilist_item_patiage);
			holder.patiGender = (TextView) convertView
					.findViewById(R.id.fragpatilist_item_patigender);
			holder.patiReCheck = (TextView) convertView
					.findViewById(R.id.fragpatilist_item_recheck);
			holder.pillBtn = (TextView) convertView
					.findViewById(R.id.fragpatilist_item_pill);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.patiName.setText(dataList.get(position).getGroupName());
		holder.patiAge.setText("年龄：" +StringUtil.getAgeByIdCard(dataList.get(position).getUserId())+ "岁");
		String gender = StringUtil.getGender(dataList.get(position).getUserId());
		// Any gender value other than the male string, including an unrecognised one, gets the
		// female portrait.
		if(gender.equals("男")){
			holder.patiPhoto.setImageDrawable(male);
		}else{
			holder.patiPhoto.setImageDrawable(female);
		}
		holder.patiGender.setText("性别："+gender);
		if (recheckUserIds != null && !recheckUserIds.isEmpty() && recheckUserIds.contains(dataList.get(position).getUserId())) {
			// The sort time is read as epoch milliseconds and formatted with the shared yyyy-MM-dd
			// HH:mm formatter.
			holder.patiReCheck.setText("已预约复诊："+DateUtils.sdf_yyyy_MM_dd_HHmm.format(new Date(dataList.get(position).getSorTime())));
		} else {
			// a recycled row must not keep another patient's appointment
			holder.patiReCheck.setText("");
		}

		/**
		 * 病人加药按钮跳转至加药页面
		 */
		holder.pillBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener is set again on every getView call and reads dataList only when
				// clicked, so it sends the id of whatever group is at this position at click time.
				Intent intent = new Intent(context,PlusPillActivity.class);
				intent.putExtra("groupId", dataList.get(position).getGroupId());
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Caches a row's views in its tag so that findViewById runs once per inflated row.
	 */
	class ViewHolder {
		RelativeLayout patiLayout;
		ImageView patiPhoto;
		TextView patiName;
		TextView patiAge;
		TextView patiGender;
		TextView patiReCheck;
		TextView pillBtn;
	}

}
