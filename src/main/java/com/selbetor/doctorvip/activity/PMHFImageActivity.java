/*
 * Shows one image full screen in a PhotoView. When the "local_message" extra equals
 * "local_message", the "id" extra selects a PHHFile: it is read from CacheManager first, and
 * otherwise ImgTask downloads it and caches it under the same key. Any other value of that extra
 * is treated as a file path. Tapping the image closes the screen, and the back key works only
 * after an image has been shown.
 */
package com.selbetor.doctorvip.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selbetor.doctorvip.BaseActivity;
import com.selbetor.doctorvip.DoctorVipApplication;
import com.selbetor.doctorvip.R;
import com.selbetor.doctorvip.easemob.widget.photoview.PhotoView;
import com.selbetor.doctorvip.util.CacheManager;
import com.selbetor.doctorvip.util.NetWorkService;
import com.selbetor.doctorvip.util.ToastUtil;
import com.selbetor.shared.datamodel.AuthToken;
import com.selbetor.shared.datamodel.PHHFile;
import com.selbetor.ws.client.doctorassist.SelbetorPatientVip;

public class PMHFImageActivity extends BaseActivity implements View.OnClickListener {
	private PhotoView photoView;
	private Bitmap bitmap;
	private TextView titleName;
	private ProgressBar loadLocalPb;
	/**
	 * File id from the "id" extra, 0 if it is missing; ImgTask uses it for the download.
	 */
	private long phhfileId;
	/**
	 * Set true whenever a bitmap has been set on the view; onBackPressed finishes only when it is
	 * true.
	 */
	private boolean isDownloaded;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_show_big_image);
		super.onCreate(savedInstanceState);

		titleName = (TextView) findViewById(R.id.title_name);
		titleName.setText("显示大图");

		photoView = (PhotoView) findViewById(R.id.image);
		loadLocalPb = (ProgressBar) findViewById(R.id.pb_load_local);
		photoView.setOnClickListener(this);

		// This one extra acts as both the mode marker and the local file path.
		String local = getIntent().getStringExtra("local_message");

		if ("local_message".equals(local)) {
			phhfileId = getIntent().getLongExtra("id", 0);
			// 优先获取缓存数据.
			try {
				// The cache key is the prefix plus the id, e.g. id 42 reads "reg_pati_ecg42";
				// onPostExecute saves under the same form with result.getId(), so a second opening
				// of the same file is served from cache.
				PHHFile cached = (PHHFile) CacheManager.readObject(this,
						"reg_pati_ecg" + phhfileId);
				if (cached != null) {
					if (cached.getData() != null) {

						bitmap = BitmapFactory.decodeByteArray(
								cached.getData(), 0, cached.getData().length);
						photoView.setImageBitmap(bitmap);
						isDownloaded = true;
						// Returning here skips the network task; a cache miss, missing data or a
						// read exception falls through to ImgTask.
						return;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// 网络获取.
			new ImgTask().execute();

		} else {
			try {
				bitmap = BitmapFactory.decodeFile(local);
				// decodeFile answers null, without throwing, for a missing path or file.
				if (bitmap == null) {
					throw new IllegalArgumentException("no image at " + local);
				}
				photoView.setImageBitmap(bitmap);
				isDownloaded = true;

			} catch (Exception e) {
				// Any failure in the path branch shows a toast and closes the screen.
				ToastUtil.showShort(this, "本地图片不存在");
				finish();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back presses are ignored until isDownloaded is true.
		if (isDownloaded)
			finish();
	}

	@Override
	public void onClick(View v) {
		if (v == photoView) {
			finish();
		}
	}

	public void back(View view) {
		PMHFImageActivity.this.finish();
	}

	/**
	 * Shows the progress bar while it runs, then fetches the file off the main thread with
	 * createByteLongApi and a bearer token. It returns null when there is no token or the call
	 * throws.
	 */
	class ImgTask extends AsyncTask<Void, Void, PHHFile> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadLocalPb.setVisibility(View.VISIBLE);
			photoView.setVisibility(View.GONE);
		}

		@Override
		protected PHHFile doInBackground(Void... params) {
			PHHFile phhFile = null;

			try {
				// get token.
				AuthToken token = DoctorVipApplication.getInstance().getToken();
				if (token != null) {
					SelbetorPatientVip api = NetWorkService
							.createByteLongApi(SelbetorPatientVip.class);

					phhFile = api.getPHHFile(NetWorkService.bear
							+ token.getAccess_token(), phhfileId);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return phhFile;
		}

		@Override
		protected void onPostExecute(PHHFile result) {
			super.onPostExecute(result);
			loadLocalPb.setVisibility(View.GONE);
			photoView.setVisibility(View.VISIBLE);
			// A null result or null data ends in finishDialog instead of an image.
			if (result != null && result.getData() != null) {

				byte[] imgByte = result.getData();
				// The save result is only printed; the image is shown whether or not caching
				// succeeded.
				boolean saveRP = CacheManager.saveObject(
						PMHFImageActivity.this, result, "reg_pati_ecg"
								+ result.getId());
				System.out.println("缓存心电图片结果：" + saveRP);

				// 获得数据后显示图片.
				bitmap = BitmapFactory.decodeByteArray(imgByte, 0,
						imgByte.length);
				photoView.setImageBitmap(bitmap);
				isDownloaded = true;
			} else {
				finishDialog("由于网络等原因，没有获取到详情");
			}
		}
	}
}
