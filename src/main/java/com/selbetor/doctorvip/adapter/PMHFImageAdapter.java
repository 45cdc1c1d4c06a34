/*
 * Lists a patient's uploaded files, one row per PHHFile, showing its upload time and file name.
 * setLists swaps in the caller's list by reference, while addInfo appends a single file to
 * whichever list is current; both then trigger a redraw. getView recycles rows through a
 * ViewHolder kept in the view's tag.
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
import com.selbetor.shared.datamodel.PHHFile;

import java.util.ArrayList;
import java.util.List;

public class PMHFImageAdapter extends BaseAdapter {

    private Context mContext;
    private List<PHHFile> lists;
    private LayoutInflater lInflater;

    public PMHFImageAdapter(Context context) {
        mContext = context;
        lInflater = LayoutInflater.from(mContext);
        lists = new ArrayList<PHHFile>();
    }

    public List<PHHFile> getLists() {
        // Returns the live list, not a copy.
        return lists;
    }

    public void setLists(List<PHHFile> lists) {
        // Stored by reference, so a later addInfo also adds to the list the caller passed in.
        this.lists = lists;
        notifyDataSetChanged();
    }

    public void addInfo(PHHFile info) {
        lists.add(info);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public Object getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder vh;

        if (convertView == null) {
            vh = new ViewHolder();

            convertView = lInflater.inflate(R.layout.row_phf_item, null);
            vh.time = (TextView) convertView.findViewById(R.id.patient_upload_time);
            vh.serialNo = (TextView) convertView.findViewById(R.id.patient_upload_serialno);
            vh.msg = (TextView) convertView.findViewById(R.id.patient_upload_title);
            convertView.setTag(vh);

        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // A null entry skips binding for that row.
        if (lists.get(position) != null) {
            PHHFile pup = lists.get(position);
            // A missing creation time clears the text. Otherwise the time is formatted to the
            // minute and prefixed with the upload-time label.
            if (pup.getCreateTime() != null) {
                vh.time.setText("上传时间:" + DateUtils.sdf_yyyy_MM_dd_HHmm.format(pup.getCreateTime()));
            } else {
                vh.time.setText("");
            }
            vh.msg.setText(pup.getFileName());

        }

        return convertView;
    }

    class ViewHolder {
        TextView time;
        TextView serialNo;
        TextView msg;
    }
}
