/*
 * Shows a menu of patient data screens and opens the chosen one, forwarding the groupId it
 * received to each.
 */
package com.selbetor.doctorvip.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selbetor.doctorvip.BaseActivity;
import com.selbetor.doctorvip.R;

public class HealthDatActivity extends BaseActivity {
	private String groupId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_healthdata);
		((TextView) findViewById(R.id.title_name)).setText("患者数据");
		// Read once here and passed unchanged to whichever screen is opened; if the starting
		// intent has no groupId extra, each screen receives null.
		groupId = getIntent().getStringExtra("groupId");
	}

	/**
	 * Click handler shared by the four data entries; any other view id does nothing.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.health_ecg:
			Intent intent = new Intent(this, SearchECGDataActivity.class);
			intent.putExtra("groupId", groupId);
			startActivity(intent);
			break;
		case R.id.health_press:
			Intent intent1 = new Intent(this, BloodPressActivity.class);
			intent1.putExtra("groupId", groupId);
			startActivity(intent1);
			break;
		case R.id.health_sugar:
			Intent intent2 = new Intent(this, BloodSugarActivity.class);
			intent2.putExtra("groupId", groupId);
			startActivity(intent2);
			break;
		case R.id.health_mh:
			Intent intent3 = new Intent(this, PatientMHActivity.class);
			intent3.putExtra("groupId", groupId);
			startActivity(intent3);
			break;

		default:
			break;
		}
	}

	public void back(View view) {
		finish();
	}

}
