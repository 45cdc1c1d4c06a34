/*
 * Fetches one ECG record in the background, draws it into an image file and shows that file.
 * PlotTask shows the shared loading dialog before the fetch and closes it afterwards; on any
 * failure it shows the error in a dialog whose OK finishes the activity.
 */
package com.selbetor.doctorvip.activity;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbetor.doctorvip.BaseActivity;
import com.selbetor.doctorvip.DoctorVipApplication;
import com.selbetor.doctorvip.R;
import com.selbetor.doctorvip.util.HealthECGIMGUtil;
import com.selbetor.doctorvip.util.NetWorkService;
import com.selbetor.shared.datamodel.ECGData;
import com.selbetor.ui.common.util.ParseExcepiton;
import com.selbetor.ws.client.ecgdata.SelbeTorECGData;

/**
 * 心电图: fetches the record named by the "data_id" extra and shows its 12 leads as
 * HealthECGIMGUtil draws them.
 */
public class ShowECGPlotActivity extends BaseActivity {

	private ImageView plotImage;
	private long dataId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_ecg_plot);
		((TextView) findViewById(R.id.title_name)).setText("心电图");
		plotImage = (ImageView) findViewById(R.id.image);
		// A missing extra gives id 0.
		dataId = getIntent().getLongExtra("data_id", 0);
		new PlotTask().execute();
	}

	private class PlotTask extends AsyncTask<Void, Void, String> {
		private String error;

		@Override
		protected void onPreExecute() {
			loaDialog.setLoadText("正在加载心电数据...");
			loaDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				// The request is authorised with the bearer prefix followed by the stored access
				// token.
				ECGData data = NetWorkService.createApi(SelbeTorECGData.class).getECGData(NetWorkService.bear
						+ DoctorVipApplication.getInstance().getToken().getAccess_token(), dataId);
				if (data == null) {
					error = "没有找到该心电数据";
					return null;
				}
				// Returns the path of the drawn image file, which onPostExecute decodes.
				return new HealthECGIMGUtil().creatECGDataImage(ShowECGPlotActivity.this, data);
			} catch (Exception e) {
				// Any exception becomes the error text, and the null return sends onPostExecute to
				// the error dialog.
				error = ParseExcepiton.parsException(e).getValue();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String path) {
			loaDialog.dismiss();
			if (path == null) {
				finishDialog(error);
			} else {
				plotImage.setImageBitmap(BitmapFactory.decodeFile(path));
			}
		}
	}
}
