/*
 * Shows one doctor package passed in the "menu" extra: its name twice, its price, and its items in
 * a list. The save button checks the network and then calls SelbetorDoctorPackage.createPackage
 * with a bearer token on a background thread. A failure comes back through the main-thread
 * handler, which passes a failure message to isWait.
 */
package com.selbetor.doctorvip.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selbetor.doctorvip.BaseActivity;
import com.selbetor.doctorvip.R;
import com.selbetor.doctorvip.adapter.MenuItemAdapter;
import com.selbetor.doctorvip.util.NetWorkService;
import com.selbetor.doctorvip.util.ToastUtil;
import com.selbetor.shared.datamodel.AuthToken;
import com.selbetor.shared.datamodel.DoctorPacItem;
import com.selbetor.shared.datamodel.DoctorPackage;
import com.selbetor.shared.datamodel.DoctorPackagePassHelper;
import com.selbetor.ui.common.util.CommonUtils;
import com.selbetor.ws.client.doctorassist.SelbetorDoctorPackage;

import java.util.List;

public class MenuEditActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView titleName;//标题栏
	private TextView menuName,serialName,menuSave,menuPrice;//套餐名称和链接套餐名称
	private ListView listView;
	private MenuItemAdapter menuItemAdapter;
	
	/**
	 * Holds the package from the intent; it is null when the extra is absent, and then initData
	 * leaves every field blank.
	 */
	private DoctorPackagePassHelper dphelper;
	private DoctorPackagePassHelper newHelper;
	
	/**
	 * what codes handled by the handler below; the save thread's catch block sends MENU_FAILED.
	 */
	private final int MENU_SUCCESS=100;
	private final int MENU_FAILED=101;
	private final int MENU_FAILED_AUTH=102;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mymenu_edit);
		
		titleName=(TextView) findViewById(R.id.title_name);
		titleName.setText("我的套餐");
		dphelper=(DoctorPackagePassHelper) getIntent().getSerializableExtra("menu");
		initView();
		initData();
	}
	
	private void initView(){
		menuSave=(TextView) findViewById(R.id.menu_save);
		serialName=(TextView) findViewById(R.id.mymenu_serialname);
		menuName=(TextView) findViewById(R.id.mymenu_name);
		menuPrice=(TextView) findViewById(R.id.mymenu_price);
		listView=(ListView) findViewById(R.id.mymenu_items);
		
		menuSave.setOnClickListener(this);
	}
	private void initData(){
		if(dphelper!=null){
			DoctorPackage dp=dphelper.getPac();
			List<DoctorPacItem>dps=dphelper.getItems();
			// Both the serial name and the package name fields show the package name.
			serialName.setText(dp.getName());
			menuName.setText(dp.getName());
			// The unit suffix is appended to the price, e.g. a price of 30 shows "30元".
			menuPrice.setText(dp.getPrice()+"元");
			// The adapter starts with a null list and gets the items through setList after it is
			// attached.
			menuItemAdapter=new MenuItemAdapter(this, null);
			listView.setAdapter(menuItemAdapter);
			menuItemAdapter.setList(dps);
		}
	}

	@Override
	public void onClick(View v) {
		if(v==menuSave){
			create_updateMenu();	
	}
	}
	
	private void create_updateMenu(){
		// The network check runs on the calling thread, so an offline tap only shows a toast and
		// starts no thread.
		if (!CommonUtils.isNetWorkConnected(this)) {
			ToastUtil.showShort(MenuEditActivity.this, "网络不可用");
			return;
		}
		// The request runs off the main thread. An exception is printed and reported through the
		// handler as MENU_FAILED.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// get token.
					AuthToken token = NetWorkService.getAuthToken();
					// With a null token nothing is sent and no message reaches the handler.
					if (token != null) {
						if(dphelper==null){
							SelbetorDoctorPackage wsp = NetWorkService.createApi(SelbetorDoctorPackage.class);
							wsp.createPackage(NetWorkService.bear + token.getAccess_token(), dphelper);
						}else{
							SelbetorDoctorPackage wsp = NetWorkService
									.createApi(SelbetorDoctorPackage.class);
							wsp.createPackage(NetWorkService.bear + token.getAccess_token(), dphelper);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(MENU_FAILED);
				}
			}
		}).start();
	}
	
	/**
	 * Built during field initialisation on the main thread, so handleMessage runs there and may
	 * touch the UI.
	 */
	private Handler handler=new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MENU_SUCCESS:
				
				break;
			case MENU_FAILED:
				isWait("保存套餐失败，请稍候重试");
				break;
			case MENU_FAILED_AUTH:
				break;
			}
		};
	};
	/**
	 * Closes the screen; it takes a View so it can serve as a click handler.
	 */
	public void back(View view){
		MenuEditActivity.this.finish();
	}
}
