/*
 * Lets the user pick a medical institution from a server list or enter a new one, attach a cropped
 * photo, and hands the choice back as an activity result. Pages are fetched on a background thread
 * and posted to a main-thread Handler, which fills the adapter and sets the static mState that
 * onLoad checks before asking for the next page. loadType selects between browsing by the located
 * province and searching by name, and a submitted query switches it to search. Tapping a row, or a
 * search with no hits, opens the detail panel, where the photo flow runs pick or camera, then
 * crop, then thumbnail, through request codes 2, 1 and 0 of onActivityResult.
 */
package com.selbetor.doctorvip.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.selbetor.doctorvip.BaseActivity;
import com.selbetor.doctorvip.DoctorVipApplication;
import com.selbetor.doctorvip.R;
import com.selbetor.doctorvip.adapter.HospitalAdapter;
import com.selbetor.doctorvip.util.DateUtils;
import com.selbetor.doctorvip.util.FileUtil;
import com.selbetor.doctorvip.util.ImageUtils;
import com.selbetor.doctorvip.util.NetWorkService;
import com.selbetor.doctorvip.util.StringUtil;
import com.selbetor.doctorvip.util.ToastUtil;
import com.selbetor.doctorvip.widget.SwipyRefreshLayout;
import com.selbetor.shared.datamodel.Hospital;
import com.selbetor.ws.client.token.SelbetorTokenFree;

import java.io.File;
import java.util.Date;
import java.util.List;

public class HospitalActivity extends BaseActivity implements
		SwipyRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener,
		SearchView.OnQueryTextListener {
	private SearchView searchView;
	private ListView hospitalLV;
	private SwipyRefreshLayout swipyRefreshLayout;
	private HospitalAdapter hospitalAdapter;
	private LinearLayout detaiLayout;
	private ImageView hospImg;
	private TextView hospName;
	/**
	 * Static reference set in onCreate; the Handler's toasts and the photo dialog use it as their
	 * context.
	 */
	public static HospitalActivity hospitalActivity;
	/**
	 * The row picked from the list, or null when the name came from a search with no hits; on
	 * save, null gives result type 0 and non-null gives type 1.
	 */
	private Hospital hospital;
	private String searchName;
	private String province;
	/**
	 * Static paging state, written by the Handler and read by onLoad; STATE_NONE or STATE_NOMORE
	 * blocks further page requests.
	 */
	public static int mState = HospitalActivity.STATE_NONE;
	/** 数据刷新 **/
	public static final int STATE_REFRESH = 1;
	/** 前提是还有更多数据 **/
	public static final int STATE_LOADMORE = 2;
	/** 没有更多数据 **/
	public static final int STATE_NOMORE = STATE_LOADMORE + 1;
	/** 没有数据 **/
	public static final int STATE_NONE = 0;
	/** 按住不放 **/
	public static final int STATE_PRESSNONE = STATE_LOADMORE + 2;
	/**
	 * Handler message codes. Because STATE_NOMORE is also 3, a load type of 3 is always treated as
	 * a search.
	 */
	private final static int WHAT_DID_REFRESH = 1;
	private final static int WHAT_DID_MORE = 2;
	private final static int WHAT_DID_SEARCH = 3;
	private EditText hospNum;
	/** 上传图片需要 **/
	/**
	 * 存放拍照图片的文件夹
	 **/
	private static final String FILE_SAVEPATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/wehealthvip/doctor/portrait/";
	/**
	 * Latest target file made by getCameraTempFile or getUploadTempFile; after a crop these name
	 * the cropped image that onActivityResult reads and that is returned as img_path.
	 */
	private File protraitFile;
	private Bitmap protraitBitmap;
	private String protraitPath;
	/** 裁剪输出的像素尺寸 **/
	private static final int CROP = 200;
	/** 拍照后的sd临时裁剪地址 **/
	private Uri origUri;
	/**
	 * origUri is set only by getCameraTempFile and keeps the camera file; cropUri always holds the
	 * most recently generated target.
	 */
	private Uri cropUri;
	private Button hospSaveBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hospital_list);
		hospitalActivity = this;
		initView();
		loadType =  STATE_LOADMORE;
		// The location may not be available yet, in which case the fixed fallback province below
		// is used.
		BDLocation location = DoctorVipApplication.getInstance().getLocation();
		if (location != null && location.getProvince() != null
				&& location.getCity() != null) {
			// A municipality reports the same name as province and city, so the city name is sent
			// then.
			if(location.getProvince().equals(location.getCity())){
				province = location.getCity();
			}else{
				province = location.getProvince();
			}			
			// Page 0 with type STATE_LOADMORE: the first page goes into the empty adapter and sets
			// mState, so that onLoad appends the next pages.
			loaData(loadType, 0);
		} else {
			province = "北京市";
			loaData(loadType, 0);
		}
	}

	@SuppressLint("InflateParams")
	private void initView() {
		((TextView) findViewById(R.id.title_name)).setText("选择医疗机构");
		searchView = (SearchView) findViewById(R.id.hospital_search);
		hospitalLV = (ListView) findViewById(R.id.hospital_lv);
		swipyRefreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipyfreshlayout);
		detaiLayout = (LinearLayout) findViewById(R.id.hospital_detailayout);
		hospImg = (ImageView) findViewById(R.id.hospital_img);
		hospName = (TextView) findViewById(R.id.hospital_name);
		hospNum = (EditText) findViewById(R.id.hospital_no);
		hospSaveBtn = (Button) findViewById(R.id.hospital_save);
		swipyRefreshLayout.setFirstIndex(0);
		swipyRefreshLayout.setOnRefreshListener(this);
		hospitalAdapter = new HospitalAdapter(this);
		hospitalLV.setAdapter(hospitalAdapter);
		searchView.setOnQueryTextListener(this);
		hospitalLV.setOnItemClickListener(this);
		hospSaveBtn.setOnClickListener(this);
		hospImg.setOnClickListener(this);
	}

	/**
	 * 各种请求方式
	 */
	private void loaData(final int type, final int page) {
		// The spinner stays on until the Handler handles the reply.
		swipyRefreshLayout.setRefreshing(true);
		// The blocking query runs off the main thread; results go back through handler because
		// views may only be changed on the main thread.
		new Thread(new Runnable() {
			public void run() {
				List<Hospital> hospitals = null;
				if (type == WHAT_DID_SEARCH) {
					hospitals = getHospitaList(type, page);					
				} else {
					hospitals = getHospitaList(type, page);
				}
				// Load type picks the message code: STATE_REFRESH to WHAT_DID_REFRESH,
				// STATE_LOADMORE to WHAT_DID_MORE, WHAT_DID_SEARCH to itself.
				if(type == STATE_REFRESH){
					Message msg = handler.obtainMessage(WHAT_DID_REFRESH);
					msg.obj = hospitals;
					handler.sendMessage(msg);
				}else if(type == STATE_LOADMORE){
					Message msg = handler.obtainMessage(WHAT_DID_MORE);
					msg.obj = hospitals;
					handler.sendMessage(msg);
				}else if(type == WHAT_DID_SEARCH){
					Message msg = handler.obtainMessage(WHAT_DID_SEARCH);
					msg.obj = hospitals;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Blocking network call with a page size of 20; a search filters by name only, any other type
	 * by province only.
	 */
	protected List<Hospital> getHospitaList(int type, int page) {	
		List<Hospital> list = null;
		if (type == WHAT_DID_SEARCH) {
			list = NetWorkService.createApi(SelbetorTokenFree.class).query(
					searchName, null, null, page, 20);
		} else {
			list = NetWorkService.createApi(SelbetorTokenFree.class).query(
					null, province, null, page, 20);
		}
		return list;
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// Runs on the main thread, whose looper the no-argument Handler bound to when the activity
		// was constructed.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// A refresh replaces the rows and a short page (under the request size of 20) marks
			// the end; a full page leaves mState as it was, and an empty reply keeps the old rows
			// but sets STATE_NONE.
			case WHAT_DID_REFRESH:
				swipyRefreshLayout.setRefreshing(false);
				List<Hospital> lists = (List<Hospital>) msg.obj;
				if (lists != null && !lists.isEmpty()) {
					if (lists.size() < 20) {
						mState = STATE_NOMORE;
					}
					hospitalAdapter.setHospitals(lists);
				} else {
					mState = STATE_NONE;
				}
				break;
			// Appends a page: exactly 20 rows means more may follow, e.g. 20 gives STATE_LOADMORE
			// and 7 gives STATE_NOMORE; a null or empty reply stops paging.
			case WHAT_DID_MORE:
				List<Hospital> lis = (List<Hospital>) msg.obj;
				if (lis != null && !lis.isEmpty()) {
					if (lis.size() < 20) {
						mState = STATE_NOMORE;
					} else {
						mState = STATE_LOADMORE;
					}
					hospitalAdapter.addHospital(lis);
				} else {
					mState = STATE_NONE;
				}
				swipyRefreshLayout.setRefreshing(false);
				break;
			// Hits are appended to the adapter that onQueryTextSubmit emptied, and the list
			// replaces the detail panel again.
			case WHAT_DID_SEARCH:
				swipyRefreshLayout.setRefreshing(false);
				List<Hospital> lis_search = (List<Hospital>) msg.obj;
				if (lis_search != null && !lis_search.isEmpty()) {
					if (lis_search.size() < 20) {
						mState = STATE_NOMORE;
					} else {
						mState = STATE_LOADMORE;
					}
					swipyRefreshLayout.setVisibility(View.VISIBLE);
					detaiLayout.setVisibility(View.GONE);
					hospitalAdapter.addHospital(lis_search);
				} else {
					mState = STATE_NONE;
					ToastUtil.showShort(hospitalActivity, "没有搜到 "
							+ searchName + " 相关医疗机构");
					swipyRefreshLayout.setVisibility(View.GONE);
					detaiLayout.setVisibility(View.VISIBLE);
					hospital = null;
					hospName.setText(searchName);
					hospNum.setText("");
					hospNum.setEnabled(true);
				}

				break;

			default:
				break;
			}
		}
	};

	/**
	 * Pulling from the top starts no request; only onLoad fetches.
	 */
	@Override
	public void onRefresh(int index) {
	}

	/**
	 * -1 until onCreate sets STATE_LOADMORE; onQueryTextSubmit switches it to WHAT_DID_SEARCH and
	 * nothing switches it back, so later pages keep searching.
	 */
	private int loadType = -1;
	@Override
	public void onLoad(int index) {
		// The index from SwipyRefreshLayout is passed straight through as the page number.
		if (mState == STATE_NONE || mState == STATE_NOMORE) {
			Toast.makeText(this, "没有更多医院了", Toast.LENGTH_LONG).show();
			swipyRefreshLayout.setRefreshing(false);
		} else {
			loaData(loadType, index);
			System.out.println("获取的是第  +++  " + index + "===页");
		}
	}

	public void back(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hospital_img:
			changePhoto();
			break;
		case R.id.hospital_save:
			// Checks run name, number, photo in that order, stopping at the first missing one with
			// a toast.
			String name = hospName.getText().toString();
			String num = hospNum.getText().toString();
			if(TextUtils.isEmpty(name)){
				ToastUtil.showShort(this, "请添加您所在的医疗机构");
				return;
			}
			if(TextUtils.isEmpty(num)){
				ToastUtil.showShort(this, "请输入诊所编号");
				return;
			}
			if(protraitBitmap == null){
				ToastUtil.showShort(this, "请您上传实景照片");
				return;
			}
			Intent intent = new Intent();
			// A typed-in institution returns name and number; a picked one returns the Hospital
			// with its serial replaced by the field, under the key hosiptal as spelled.
			if (hospital == null) {
				intent.putExtra("type", 0);
				intent.putExtra("name", name);
				intent.putExtra("num", String.valueOf(num));
			} else {
				intent.putExtra("type", 1);
				hospital.setSerial(num);
				intent.putExtra("hosiptal", hospital);
			}
			// Path of the cropped photo, set by getUploadTempFile during the crop step.
			intent.putExtra("img_path", protraitPath);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Picking a row shows the detail panel; the number field is editable only when the row has
		// no serial, so an existing serial cannot be changed.
		hospital = (Hospital) parent.getItemAtPosition(position);
		if (hospital != null) {
			swipyRefreshLayout.setVisibility(View.GONE);
			detaiLayout.setVisibility(View.VISIBLE);
			hospName.setText(hospital.getName());
			hospNum.setText(hospital.getSerial() == null ? "" : hospital.getSerial());
			if(TextUtils.isEmpty(hospital.getSerial())){
				hospNum.setEnabled(true);
			}else{
				hospNum.setEnabled(false);
			}
		}
	}

	/** 当输入框发生变化时回调此方法 */
	@Override
	public boolean onQueryTextChange(String newText) {
		return false;
	}

	/**
	 * 当提交搜索内容时回调方法,query为输入的搜索内容
	 * */
	@Override
	public boolean onQueryTextSubmit(String query) {
		// Empties the rows, because the search handler appends and would otherwise mix old and new
		// results.
		hospitalAdapter.setHospitals(null);
		swipyRefreshLayout.setFirstIndex(0);
		loadType = WHAT_DID_SEARCH;
		searchName = query;
		loaData(loadType, 0);
		swipyRefreshLayout.setFirstIndex(0);
		searchView.clearFocus();// 取消焦点
		// Returning false lets SearchView still run its default handling.
		return false;
	}

	/** 上传头像 **/
	public void changePhoto() {
		CharSequence[] items = { getString(R.string.img_from_album),
				getString(R.string.img_from_camera) };
		imageChooseItem(items);
	}

	/** 选择显示 **/
	public void imageChooseItem(CharSequence[] items) {
		// Built on the static hospitalActivity reference; item 0 opens the album, item 1 the
		// camera.
		AlertDialog imageDialog = new AlertDialog.Builder(hospitalActivity)
				.setTitle("上传头像").setIcon(android.R.drawable.btn_star)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// 这里item是根据选择的方式，在items数组里面定义了两种方式，拍照的下标为1所以就调用拍照方法
						if (item == 0) {
							startImagePick();
						} else if (item == 1) {
							startActionCamera();
						}
					}
				}).create();

		imageDialog.show();
	}

	/***
	 *
	 * 启动手机相册扫描 并选择要剪切图片
	 *
	 */
	private void startImagePick() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		// Request code 2: onActivityResult crops the picked URI.
		startActivityForResult(Intent.createChooser(intent, "选择图片"), 2);
	}

	/***
	 *
	 * 拍照获取相片
	 *
	 */
	private void startActionCamera() {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// The file named by getCameraTempFile, which also sets origUri, so the camera result
		// itself carries no data.
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile());

		// Request code 1: onActivityResult crops origUri.
		startActivityForResult(cameraIntent, 1);
	}

	/***
	 * 拍照后裁剪
	 *
	 * @param data
	 *            原始图片
	 */
	private void startActionCrop(Uri data) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");
		// getUploadTempFile also repoints protraitPath and protraitFile to the crop output, which
		// case 0 of onActivityResult reads.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getUploadTempFile(data));
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 3);// 输出是X方向的比例
		intent.putExtra("aspectY", 2);
		// With a 3:2 aspect and outputY = CROP = 200, outputX = 200 * 3 / 2 = 300, so the crop is
		// 300x200; the thumbnail load uses the same bounds.
		intent.putExtra("outputX", CROP * 3 / 2);// 输出X方向的像素
		intent.putExtra("outputY", CROP);
		intent.putExtra("scale", true);// 设置是否保持纵横比，这样代码不则会压缩针对现实过大的图片如1500x1500
		intent.putExtra("scaleUpIfNeeded", true);
		// Request code 0: onActivityResult loads the cropped file.
		startActivityForResult(intent, 0);
	}

	/****
	 *
	 * 获取保存图片的地址
	 *
	 * @return
	 **/
	@SuppressLint("SimpleDateFormat")
	private Uri getCameraTempFile() {
		Uri imgUri = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		} else {
			// Without mounted external storage the method returns null, so the camera gets no
			// output URI.
			ToastUtil.showShort(hospitalActivity, "无法保存上传的头像，请检查SD卡是否挂载");
			return null;
		}
		// 照片命名
		String timeStamp = DateUtils.sdf_yyyyMMddHHmmss.format(new Date());
		// Timestamp has second resolution; the crop step uses the osc_crop_ prefix, so its file
		// never overwrites this camera shot.
		String cropFileName = "osc_camera_" + timeStamp + ".jpg";
		// 拍照图片的绝对路径
		protraitPath = FILE_SAVEPATH + cropFileName;
		protraitFile = new File(protraitPath);
		cropUri = Uri.fromFile(protraitFile);
		// All three point at the camera file; origUri keeps it for the crop after cropUri is
		// replaced.
		origUri = cropUri;
		imgUri = cropUri;
		return imgUri;
	}

	/***
	 *
	 * 将手机相册图片保存到指定位置
	 *
	 * @param uri
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	private Uri getUploadTempFile(Uri uri) {
		Uri imgUri = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		} else {
			ToastUtil.showShort(hospitalActivity, "无法保存上传的头像，请检查SD卡是否挂载");
			return null;
		}
		// 照片命名
		String timeStamp = DateUtils.sdf_yyyyMMddHHmmss.format(new Date());
		// 原图片路径
		String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(uri);

		// 如果是标准Uri
		if (StringUtil.isEmpty(thePath)) {
			// A direct path from the URI is tried first; when it yields nothing,
			// getAbsoluteImagePath resolves it with the activity as context.
			thePath = ImageUtils.getAbsoluteImagePath(hospitalActivity, uri);
		}

		// The crop file keeps the source extension, e.g. a .png source gives osc_crop_<time>.png;
		// no extension gives jpg.
		String ext = FileUtil.getFileFormat(thePath);
		ext = StringUtil.isEmpty(ext) ? "jpg" : ext;
		// 照片命名
		String cropFileName = "osc_crop_" + timeStamp + "." + ext;
		// 裁剪头像的绝对路径
		protraitPath = FILE_SAVEPATH + cropFileName;
		protraitFile = new File(protraitPath);

		cropUri = Uri.fromFile(protraitFile);
		imgUri = this.cropUri;
		return imgUri;
	}

	/***
	 * 上传新照片
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result without data is a failure, except the camera's: given an output URI, it writes
		// the photo to origUri and returns no data.
		if (data == null && (requestCode != 1 || resultCode != RESULT_OK)) {
			ToastUtil.showShort(this, "无法加载图片");
			return;
		}
		switch (requestCode) {
		case 1:
			startActionCrop(origUri);// 拍照后裁剪
			break;
		case 2:  			
			startActionCrop(data.getData());// 选图后裁剪
			break;
		case 0:
			// Loads only an existing crop file, scaled to the 300x200 crop size; a failed load
			// sets protraitBitmap to null, so save asks for a photo again.
			if (!StringUtil.isEmpty(protraitPath) && protraitFile.exists()) {
				protraitBitmap = ImageUtils.loadImgThumbnail(protraitPath, 300,
						200);
				if (protraitBitmap != null) {
					hospImg.setImageBitmap(protraitBitmap);
				}
			}
			break;
		}
	}
}
