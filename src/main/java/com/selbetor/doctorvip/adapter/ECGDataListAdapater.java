/*
 * Lists ECG recordings, showing for each its collection time, its heart rate with a colored heart
 * image, its automatic diagnosis and, when present, its manual diagnosis. The adapter owns its
 * backing list: setEcgDataList clears it and copies the given items in, addEcgDataList appends
 * more, and getEcgDataList hands out the same live list. getView recycles rows through a
 * ViewHolder and uses ECGDataUtil to split each diagnosis JSON into a class text and a result
 * text. The row's two buttons open ShowECGPlotActivity with the recording's id, one still and one
 * animated.
 */
package com.selbetor.doctorvip.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbetor.doctorvip.R;
import com.selbetor.doctorvip.activity.ShowECGPlotActivity;
import com.selbetor.doctorvip.widget.MarqueeTextView;
import com.selbetor.shared.datamodel.ECGDataPassHelper;
import com.selbetor.shared.datamodel.util.ECGDataUtil;

import java.util.ArrayList;
import java.util.List;

public class ECGDataListAdapater extends BaseAdapter {

	private Context context;
	private List<ECGDataPassHelper> ecgDataList;
	private LayoutInflater lInflater;

	public ECGDataListAdapater(Context mContext) {
		context = mContext;
		lInflater = LayoutInflater.from(context);
		// The list starts empty so it can be cleared and appended to before any data arrives.
		ecgDataList = new ArrayList<ECGDataPassHelper>();
	}

	public List<ECGDataPassHelper> getEcgDataList() {
		// Returns the internal list itself, so edits made by the caller happen without a
		// notifyDataSetChanged call.
		return ecgDataList;
	}

	public void setEcgDataList(List<ECGDataPassHelper> ecgList) {
		// Copies the given items rather than keeping the given list, so the caller may reuse or
		// change it afterwards.
		ecgDataList.clear();
		ecgDataList.addAll(ecgList);
		notifyDataSetChanged();
	}

	public void addEcgDataList(List<ECGDataPassHelper> ecgList) {
		ecgDataList.addAll(ecgList);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (ecgDataList == null) ? 0 : ecgDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return ecgDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = lInflater.inflate(R.layout.row_ecg_data, null);
			vh.timeTV = (TextView) convertView
					.findViewById(R.id.textView_collectionTime_normal);
			vh.heartTV = (TextView) convertView
					.findViewById(R.id.textView_heartbeat_number);
			vh.heartImageBG = (ImageView) convertView
					.findViewById(R.id.ecg_data_rateimg);
			vh.autoTV = (TextView) convertView
					.findViewById(R.id.textview_diag_auto_classtr);
			vh.manulTV = (TextView) convertView
					.findViewById(R.id.textview_diag_manual_classtr);
			vh.layout = (LinearLayout) convertView
					.findViewById(R.id.textView_diag_l2);
			vh.readBtn = (Button) convertView.findViewById(R.id.ecg_read_btn);
			vh.playBtn = (Button) convertView.findViewById(R.id.ecg_play_btn);
			vh.autoReuslt = (MarqueeTextView) convertView
					.findViewById(R.id.textView_diag_auto);
			vh.manulReuslt = (MarqueeTextView) convertView
					.findViewById(R.id.textView_diag_manual);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		if (ecgDataList.get(position) != null) {
			// Each text view is tagged with this row's id, and the checks below compare against
			// that tag before writing.
			vh.timeTV.setTag(ecgDataList.get(position).getId());
			vh.heartTV.setTag(ecgDataList.get(position).getId());
			vh.autoTV.setTag(ecgDataList.get(position).getId());
			vh.manulTV.setTag(ecgDataList.get(position).getId());

			// Cleared first so a recycled row does not keep the time of another recording when
			// this one has none.
			vh.timeTV.setText("");
			if (ecgDataList.get(position).getTime() != null)
				if (vh.timeTV.getTag().equals(
						ecgDataList.get(position).getId())) {
					vh.timeTV.setText(ecgDataList.get(position).getTime()
							.toLocaleString());
				}
			vh.heartTV.setText(String.valueOf(ecgDataList.get(position)
					.getHeartRate()));
			// A rate from 60 to 100 inclusive shows heart_v, and anything else shows heart_r. For
			// example, 100 gives heart_v, while 101 or 59 gives heart_r.
			if (ecgDataList.get(position).getHeartRate() <= 100 && ecgDataList.get(position).getHeartRate() >= 60) {
				vh.heartImageBG.setBackgroundResource(R.drawable.heart_v);
			} else {
				vh.heartImageBG.setBackgroundResource(R.drawable.heart_r);
			}
			if (vh.autoTV.getTag().equals(ecgDataList.get(position).getId())) {
				String autoDiag = ecgDataList.get(position)
						.getAutoDiagnosisResult();
				String autoClass = ECGDataUtil.getClassByJson(autoDiag);
				String autoResult = ECGDataUtil.getResuByJson(autoDiag);
				vh.autoTV.setText(autoClass);
				vh.autoReuslt.setText(autoResult);
			}
			if (vh.manulTV.getTag().equals(ecgDataList.get(position).getId())) {
				String manulDiag = ecgDataList.get(position)
						.getManulDiagnosisResult();
				// When there is no manual diagnosis, the whole manual block is hidden, so only the
				// automatic result shows.
				if (TextUtils.isEmpty(manulDiag)) {
					vh.layout.setVisibility(View.GONE);
				} else {
					vh.layout.setVisibility(View.VISIBLE);
					String manulClass = ECGDataUtil.getClassByJson(manulDiag);
					String manulResult = ECGDataUtil.getResuByJson(manulDiag);
					vh.manulTV.setText(manulClass);
					vh.manulReuslt.setText(manulResult);
				}
			}
			// Listeners are reset on every bind. The position is captured, and the list is read
			// only when the button is pressed, so the id comes from whatever item sits at that
			// index then.
			vh.readBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							ShowECGPlotActivity.class);
					// false opens the plot as a still view; the play button below passes true for
					// the animated view.
					intent.putExtra("animation", false);
					intent.putExtra("data_id", ecgDataList.get(position)
							.getId());
					context.startActivity(intent);
				}
			});
			vh.playBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							ShowECGPlotActivity.class);
					intent.putExtra("animation", true);
					intent.putExtra("data_id", ecgDataList.get(position)
							.getId());
					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	class ViewHolder {
		TextView timeTV;
		TextView heartTV;
		ImageView heartImageBG;
		TextView autoTV;
		TextView manulTV;
		Button readBtn;
		Button playBtn;
		MarqueeTextView autoReuslt;
		MarqueeTextView manulReuslt;
		LinearLayout layout;
	}
}
