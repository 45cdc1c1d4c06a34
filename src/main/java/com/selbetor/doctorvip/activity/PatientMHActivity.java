/*
 * Shows and edits one patient's medical history: disease, surgery and family history checkboxes,
 * three free-text boxes, blood pressure and blood sugar. onCreate looks up the chat group from the
 * "groupId" extra, binds the views, and starts a background fetch of the history. Worker threads
 * store the reply in the shared fields patientHH or rph and post a message code to handle. The
 * handler closes the loading dialog and either fills the form or shows a message. Saving reverses
 * the path: the checkboxes are encoded into comma-joined enum names, the record is uploaded on a
 * thread, and the result comes back through the same handler.
 */
package com.selbetor.doctorvip.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.selbetor.doctorvip.BaseActivity;
import com.selbetor.doctorvip.DoctorVipApplication;
import com.selbetor.doctorvip.R;
import com.selbetor.doctorvip.dao.HeartChatGroupDao;
import com.selbetor.doctorvip.util.NetWorkService;
import com.selbetor.doctorvip.util.ToastUtil;
import com.selbetor.shared.datamodel.AuthToken;
import com.selbetor.shared.datamodel.HeartChatGroup;
import com.selbetor.shared.datamodel.PatientHealthHistory;
import com.selbetor.shared.datamodel.ResultPassHelper;
import com.selbetor.shared.datamodel.enumtype.FamilyMedicalHistoryEnum;
import com.selbetor.shared.datamodel.enumtype.MedicalHistoryEnum;
import com.selbetor.shared.datamodel.enumtype.SurgeryHistoryEnum;
import com.selbetor.ui.common.util.CommonUtils;
import com.selbetor.ws.client.doctorassist.SelbetorPatientVip;

import java.util.Arrays;
import java.util.List;

public class PatientMHActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Message codes that worker threads post to handle; each code picks one branch of
	 * handleMessage.
	 */
	private final int OBTAIN_PHH_SUCCESS =100;
	private final int OBTAIN_PHH_FAILED =101;
	private final int OBTAIN_PHH_FAILED_NULL =102;
	private final int UPDATE_PHH_SUCCESS =110;
	private final int UPDATA_PHH_FAILED =111;
	/**
	 * Set only in onCreate. If it is null, initView never runs, so no click listener is set and no
	 * field is bound.
	 */
	private HeartChatGroup chatGroup;
	/**
	 * Written by the fetch thread before it posts its message, and read by the handler after.
	 * savePatientHH creates a new record here if the fetch found none.
	 */
	private PatientHealthHistory patientHH;
	/**
	 * Reply of the last save call; handleMessage reads its value as the failure reason.
	 */
	private ResultPassHelper rph;
	
	// 疾病史
	private CheckBox bs_gaoxy,// 高血压
			bs_tangnb,//糖尿病
			bs_guanxb,//冠心病
			bs_xinjigs,//心肌梗死
			bs_gaoxz,//高血脂/高胆固醇
			bs_gaons_tongf,//高尿酸或痛风
			bs_xinlvsc,//心律失常
			bs_xiantianxingxzb,//先天性心脏
			bs_xingongnengbq,//心功能不全
			bs_chuanrb,//传染病
			bs_naoxgb,//脑血管病
			bs_exingzl,//恶性肿瘤
			bs_manxingsb,//慢性肾病
			bs_manxinghxxtjb,//慢性呼吸系统疾病
			bs_qitamanxingjb;//其他慢性疾病
	/**
	 * Free text for the chronic disease name, sent as chronicName.
	 */
	private EditText bs_jutiname;
	
	// 手术史
	private CheckBox shh_anzhuangqbq,//安装起搏器
	shh_dodaqiaoss,//动脉桥手术（支架/搭桥）
	shh_doxinzangzj,//动心脏介入
	shh_qitass,//其他手术
	shh_shepinxr;//射频消融术
	/**
	 * Free text saved as otherSurgery.
	 */
	private EditText shs_jutiname;
	
	// 遗传家族史
	private CheckBox ycs_xinlvsc,//心律失常
	ycs_naoxgb,//脑血管病
	ycs_guanxb,//冠心病
	ycs_xinjigs,//心肌梗死
	ycs_tangnb,//糖尿病
	ycs_gaoxy,//高血压
	ycs_gaoxz,//高血脂或高胆固醇
	ycs_exingzl,//遗传恶性肿瘤
	ycs_qita;//其他
	/**
	 * Free text saved as otherFH.
	 */
	private EditText ycs_jutiname;
	
	// 检测链接
	private EditText check_highPress,// 高压
			check_lowPress,//低压
			check_sugar;//血糖
	/**
	 * Opens the blood-pressure list screen for the same group.
	 */
	private TextView seeResult;//见血压观察列表
	
	// 保存按钮
	private TextView saveBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patient_mh);
		
		Intent intentData = getIntent();
		// Without the extra, or with a group id the DAO does not know, the layout stays empty and
		// inactive: no views are bound and nothing is fetched.
		if(intentData != null) {
			String groupId = intentData.getStringExtra("groupId");
			if(groupId != null) {
				chatGroup =  HeartChatGroupDao.getIntance().getHCGbyGroupId(groupId);
				if(chatGroup != null) {
					initView();
					getPatientHH();
				}
			}
		}
	}
	
	/**
	 * Binds every checkbox and text field to its layout id. It must run before getPatientHH,
	 * because the handler's initPHHData writes into these fields.
	 */
	private void initView() {
		((TextView)findViewById(R.id.title_name)).setText("病人病史");
		saveBtn = (TextView)findViewById(R.id.title_save);
		seeResult = (TextView)findViewById(R.id.medihis_check_resultsee);
		
		bs_gaoxy = (CheckBox)findViewById(R.id.medihis_bs_gaoxy);
		bs_tangnb = (CheckBox)findViewById(R.id.medihis_bs_tangnb);
		bs_guanxb = (CheckBox)findViewById(R.id.medihis_bs_guanxb);
		bs_xinjigs = (CheckBox)findViewById(R.id.medihis_bs_xinjigs);
		bs_gaoxz = (CheckBox)findViewById(R.id.medihis_bs_gaoxz);
		bs_gaons_tongf = (CheckBox)findViewById(R.id.medihis_bs_gaons_tongf);
		bs_xinlvsc = (CheckBox)findViewById(R.id.medihis_bs_xinlvsc);
		bs_xiantianxingxzb = (CheckBox)findViewById(R.id.medihis_bs_xiantianxingxzb);
		bs_xingongnengbq = (CheckBox)findViewById(R.id.medihis_bs_xingongnengbq);
		bs_chuanrb = (CheckBox)findViewById(R.id.medihis_bs_chuanrb);
		bs_naoxgb = (CheckBox)findViewById(R.id.medihis_bs_naoxgb);
		bs_exingzl = (CheckBox)findViewById(R.id.medihis_bs_exingzl);
		bs_manxingsb = (CheckBox)findViewById(R.id.medihis_bs_manxingsb);
		bs_manxinghxxtjb = (CheckBox)findViewById(R.id.medihis_bs_manxinghxxtjb);
		bs_qitamanxingjb = (CheckBox)findViewById(R.id.medihis_bs_qitamanxingjb);
		
		shh_anzhuangqbq = (CheckBox)findViewById(R.id.medihis_shh_anzhuangqbq);
		shh_doxinzangzj = (CheckBox)findViewById(R.id.medihis_shh_doxinzangzj);
		shh_dodaqiaoss = (CheckBox)findViewById(R.id.medihis_shh_dodaqiaoss);
		shh_shepinxr = (CheckBox)findViewById(R.id.medihis_shh_shepinxr);
		shh_qitass = (CheckBox)findViewById(R.id.medihis_shh_qitass);
		
		ycs_gaoxy = (CheckBox)findViewById(R.id.medihis_ycs_gaoxy);
		ycs_tangnb = (CheckBox)findViewById(R.id.medihis_ycs_tangnb);
		ycs_guanxb = (CheckBox)findViewById(R.id.medihis_ycs_guanxb);
		ycs_gaoxz = (CheckBox)findViewById(R.id.medihis_ycs_gaoxz);
		ycs_xinlvsc = (CheckBox)findViewById(R.id.medihis_ycs_xinlvsc);
		ycs_naoxgb = (CheckBox)findViewById(R.id.medihis_ycs_naoxgb);
		ycs_xinjigs = (CheckBox)findViewById(R.id.medihis_ycs_xinjigs);
		ycs_exingzl = (CheckBox)findViewById(R.id.medihis_ycs_exingzl);
		ycs_qita = (CheckBox)findViewById(R.id.medihis_ycs_qita);
		
		bs_jutiname = (EditText)findViewById(R.id.medihis_bs_jutiname);
		shs_jutiname = (EditText)findViewById(R.id.medihis_shh_jutiname);
		ycs_jutiname = (EditText)findViewById(R.id.medihis_ycs_jutiname);
		
		check_highPress = (EditText)findViewById(R.id.medihis_check_highpress);
		check_lowPress = (EditText)findViewById(R.id.medihis_check_lowpress);
		check_sugar = (EditText)findViewById(R.id.medihis_check_sugaresult);
		
		// Only these two views get this listener, and onClick tells them apart by identity.
		seeResult.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
	}
	
	/**
	 * Fetches the stored history off the main thread. With no network it only shows a toast, the
	 * dialog is never shown, and the form stays blank.
	 */
	private void getPatientHH() {
		if (!CommonUtils.isNetWorkConnected(PatientMHActivity.this)){
			ToastUtil.showShort(PatientMHActivity.this, "网络不可用，请稍候重试");
        } else {
        	// The dialog is shown here and dismissed in every handler branch, so each exit path of
        	// the thread must post exactly one message.
        	loaDialog.show();
        	new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						AuthToken token = DoctorVipApplication.getInstance()
								.getToken();
						// The patient is identified by the chat group's user id. The auth header
						// is NetWorkService.bear followed by the current access token.
						patientHH = NetWorkService
								.createApi(SelbetorPatientVip.class)
								.getPatientHealthHistory(
										NetWorkService.bear
												+ token.getAccess_token(),
										chatGroup.getUserId());
						// A null reply means the patient has no history yet, which gets its own
						// message. An exception is reported as a network failure instead.
						if(patientHH == null) {
							handle.sendEmptyMessage(OBTAIN_PHH_FAILED_NULL);
						}else {
							handle.sendEmptyMessage(OBTAIN_PHH_SUCCESS);
						}
					} catch (Exception e) {
						handle.sendEmptyMessage(OBTAIN_PHH_FAILED);
					}
				}
			}).start();
        }
	}
	
	/**
	 * Created during field setup on the main thread with no Looper argument, so it binds to the
	 * main looper, and every branch runs on the UI thread where views may be touched.
	 */
	@SuppressLint("HandlerLeak")
	Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
				case OBTAIN_PHH_SUCCESS:
					// The dialog is dismissed only while the activity is alive. The form update
					// below still runs even if the activity is finishing.
					if(!PatientMHActivity.this.isFinishing()) {
		        		if ((loaDialog != null))
		        			loaDialog.dismiss();
		        	}
					initPHHData();
					break;
				case OBTAIN_PHH_FAILED_NULL:
					if(!PatientMHActivity.this.isFinishing()) {
		        		if ((loaDialog != null))
		        			loaDialog.dismiss();
		        	}
					isWait("病人还未添加病史");
					break;
				case OBTAIN_PHH_FAILED:
					if(!PatientMHActivity.this.isFinishing()) {
		        		if ((loaDialog != null))
		        			loaDialog.dismiss();
		        	}
					isWait("由于网络等原因，获取病史失败");
					break;	
				case UPDATE_PHH_SUCCESS:
					if(!PatientMHActivity.this.isFinishing()) {
		        		if ((loaDialog != null))
		        			loaDialog.dismiss();
		        	}
					ToastUtil.showShort(PatientMHActivity.this, "保存完成");
					// Redraws from the record that was just uploaded, which already matches the
					// form.
					initPHHData();
					break;
				case UPDATA_PHH_FAILED:
					if(!PatientMHActivity.this.isFinishing()) {
		        		if ((loaDialog != null))
		        			loaDialog.dismiss();
		        	}
					// A null rph means no reply came back or the call threw (the catch clears it).
					// Otherwise the server's value is the reason shown.
					if(rph == null) {
						isWait("由于网络等原因，保存失败");
					}else {
						 String reson = rph.getValue();
						 isWait("保存病史失败，原因："+reson);
					}
					break;	
			}
        }
    };
    
    /**
     * Moves patientHH into the views. It only ever ticks boxes and sets text; a box that is
     * already checked stays checked, and empty fields leave their views unchanged.
     */
    private void initPHHData() {
    	if(patientHH != null) {
    		// Null or empty becomes an empty list instead of split's one-element [""]. For
    		// example, "hbp,db" becomes ["hbp", "db"].
    		List<String> pm_History = Arrays.asList(TextUtils.isEmpty(patientHH.getHistory()) ? new String[0] : patientHH.getHistory().split(","));
    		if(!pm_History.isEmpty()) {
    			// Each stored field is a comma-joined list of enum names written by
    			// saveInfoPatientHH, so the order of these checks and the order of writing need
    			// not match. Whole names are matched: "ch" is not found in "chd".
    			if (pm_History.contains(MedicalHistoryEnum.ary.name())) {
    				bs_xinlvsc.setChecked(true);
				}
    			if (pm_History.contains(MedicalHistoryEnum.cd.name())) {
    				bs_naoxgb.setChecked(true);
				}
    			if (pm_History.contains(MedicalHistoryEnum.ch.name())) {
    				bs_guanxb.setChecked(true);
				}
    			if (pm_History.contains(MedicalHistoryEnum.chd.name())) {
    				bs_xiantianxingxzb.setChecked(true);
				}
    			if (pm_History.contains(MedicalHistoryEnum.ci.name())) {
    				bs_xingongnengbq.setChecked(true);
				}
    			if (pm_History.contains(MedicalHistoryEnum.ckd.name())) {
    				bs_manxingsb.setChecked(true);
				}
    			if (pm_History.contains(MedicalHistoryEnum.crd.name())) {
    				bs_manxinghxxtjb.setChecked(true);
				}
    			if (pm_History.contains(MedicalHistoryEnum.db.name())) {
    				bs_tangnb.setChecked(true);
				}
    			if (pm_History.contains(MedicalHistoryEnum.hbp.name())) {
    				bs_gaoxy.setChecked(true);
				}
    			if (pm_History.contains(MedicalHistoryEnum.hlm.name())) {
    				bs_gaoxz.setChecked(true);
				}
    			if (pm_History.contains(MedicalHistoryEnum.hou.name())) {
    				bs_gaons_tongf.setChecked(true);
				}
    			if (pm_History.contains(MedicalHistoryEnum.ifc.name())) {
    				bs_chuanrb.setChecked(true);
				}
    			if (pm_History.contains(MedicalHistoryEnum.mi.name())) {
    				bs_xinjigs.setChecked(true);
				}
    			if (pm_History.contains(MedicalHistoryEnum.ocd.name())) {
    				bs_qitamanxingjb.setChecked(true);
				}
    			if (pm_History.contains(MedicalHistoryEnum.the.name())) {
    				bs_exingzl.setChecked(true);;
				}
    		}
    		
    		// The text is set only when the server value is non-empty, so a blank value does not
    		// overwrite the field.
    		if(!TextUtils.isEmpty(patientHH.getChronicName())) {
    			bs_jutiname.setText(patientHH.getChronicName());
    		}
    		
    		List<String> pm_shoushu = Arrays.asList(TextUtils.isEmpty(patientHH.getSurgery()) ? new String[0] : patientHH.getSurgery().split(","));
    		if(!pm_shoushu.isEmpty()) {
    			if (pm_shoushu.contains(SurgeryHistoryEnum.bp.name())) {
    				shh_dodaqiaoss.setChecked(true);
				}
    			if (pm_shoushu.contains(SurgeryHistoryEnum.hs.name())) {
    				shh_doxinzangzj.setChecked(true);
				}
    			if (pm_shoushu.contains(SurgeryHistoryEnum.os.name())) {
    				shh_qitass.setChecked(true);
				}
    			if (pm_shoushu.contains(SurgeryHistoryEnum.pm.name())) {
    				shh_anzhuangqbq.setChecked(true);
				}
    			if (pm_shoushu.contains(SurgeryHistoryEnum.ra.name())) {
    				shh_shepinxr.setChecked(true);
				}
    		}
    		
    		if(!TextUtils.isEmpty(patientHH.getOtherSurgery())) {
    			shs_jutiname.setText(patientHH.getOtherSurgery());
    		}
    		
    		List<String> pm_familyMH = Arrays.asList(TextUtils.isEmpty(patientHH.getFamilyHistory()) ? new String[0] : patientHH.getFamilyHistory().split(","));
    		if(!pm_familyMH.isEmpty()) {
    			if (pm_familyMH.contains(FamilyMedicalHistoryEnum.ary.name())) {
    				ycs_xinlvsc.setChecked(true);
				}
    			if (pm_familyMH.contains(FamilyMedicalHistoryEnum.cd.name())) {
    				ycs_naoxgb.setChecked(true);
				}
    			if (pm_familyMH.contains(FamilyMedicalHistoryEnum.ch.name())) {
    				ycs_guanxb.setChecked(true);
				}
    			if (pm_familyMH.contains(FamilyMedicalHistoryEnum.db.name())) {
    				ycs_tangnb.setChecked(true);
				}
    			if (pm_familyMH.contains(FamilyMedicalHistoryEnum.hbp.name())) {
    				ycs_gaoxy.setChecked(true);
				}
    			if (pm_familyMH.contains(FamilyMedicalHistoryEnum.hlm.name())) {
    				ycs_gaoxz.setChecked(true);
				}
    			if (pm_familyMH.contains(FamilyMedicalHistoryEnum.mi.name())) {
    				ycs_xinjigs.setChecked(true);
				}
    			if (pm_familyMH.contains(FamilyMedicalHistoryEnum.other.name())) {
    				ycs_qita.setChecked(true);
				}
    			if (pm_familyMH.contains(FamilyMedicalHistoryEnum.the.name())) {
    				ycs_exingzl.setChecked(true);;
				}
    		}
    		
    		if(!TextUtils.isEmpty(patientHH.getOtherFH())) {
    			ycs_jutiname.setText(patientHH.getOtherFH());
    		}
    		
    		// Zero means "not recorded" and leaves the box blank. This matches savePatientHH,
    		// which sends 0 for a blank box.
    		if(patientHH.getBph() != 0) {
    			check_highPress.setText(patientHH.getBph()+"");
    		}
    		
    		if(patientHH.getBpl() != 0) {
    			check_lowPress.setText(patientHH.getBpl()+"");
    		}
    		
    		if(!TextUtils.isEmpty(patientHH.getBs())) {
    			// Removes every literal "null" substring from the stored sugar text. For example,
    			// "null" becomes "" and "6.1null" becomes "6.1".
    			check_sugar.setText(patientHH.getBs().replace("null", "")+"");
    		}
    	}
    }

	/**
	 * Closes the screen. It takes a View so it can be bound as a click handler.
	 */
	public void back(View view){
		finish();
	}

	@Override
	public void onClick(View v) {
		// Network is checked before saving. If it is down, only a toast appears, with no dialog
		// and no thread.
		if(v == saveBtn) {
			if (!CommonUtils.isNetWorkConnected(PatientMHActivity.this)){
	            ToastUtil.showShort(PatientMHActivity.this, "网络不可用，请稍候重试");
	            return;
	        }
	        savePatientHH();
		}
		
		if(v == seeResult) {
			Intent intent = new Intent(PatientMHActivity.this, PMHFListActivity.class);
			// Passes the same group id key that onCreate reads, so the list screen can resolve the
			// same group.
			intent.putExtra("groupId", chatGroup.getGroupId());
			startActivity(intent);
		}
	}
	
	/**
	 * Reads the form into patientHH and uploads it. The text is read on the UI thread before the
	 * worker starts, because the worker must not touch views.
	 */
	private void savePatientHH() {
		String bphStr = check_highPress.getText().toString().trim();
		String bplStr = check_lowPress.getText().toString().trim();
		String bpsStr = check_sugar.getText().toString().trim();
		// saveInfoPatientHH writes into patientHH, so the record must exist first. When the fetch
		// found no history, a fresh one is built here.
		if (patientHH == null) {
			patientHH = new PatientHealthHistory();
		}
		saveInfoPatientHH();
		
		int bph = 0;// 高压
		int bpl = 0;// 低压
		
		// A blank box becomes 0, for example "" gives 0 and "120" gives 120. A non-numeric value
		// would throw here on the UI thread, before any dialog is shown.
		if(!TextUtils.isEmpty(bphStr)) {
			bph = Integer.valueOf(bphStr);//高压
		}
		
		if(!TextUtils.isEmpty(bplStr)) {
			bpl = Integer.valueOf(bplStr);// 低压
		}
		
		patientHH.setBph(bph);
		patientHH.setBpl(bpl);
		// Blood sugar is kept as the trimmed raw text, not parsed, so any typed form is sent
		// as-is.
		patientHH.setBs(bpsStr);
		patientHH.setPatientId(chatGroup.getUserId());
		loaDialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					AuthToken token = DoctorVipApplication.getInstance()
							.getToken();
					// rph is a field, not a local, so the handler can read the server's reason
					// after the message arrives.
					rph = NetWorkService
							.createApi(SelbetorPatientVip.class)
							.doctorUpdatePHH(
									NetWorkService.bear
											+ token.getAccess_token(),
											patientHH);
					// A reply whose name is "error_occur" counts as a failure even though the call
					// returned, and its value becomes the shown reason.
					if(rph == null || rph.getName().equals("error_occur")) {
						handle.sendEmptyMessage(UPDATA_PHH_FAILED);
					}else {
						handle.sendEmptyMessage(UPDATE_PHH_SUCCESS);
					}
				} catch (Exception e) {
					e.printStackTrace();
					rph = null;
					handle.sendEmptyMessage(UPDATA_PHH_FAILED);
				}
			}
		}).start();
	}
	
	/**
	 * Turns each checkbox group into a comma-joined list of enum names and copies the three
	 * free-text fields. The append order need not match initPHHData's check order, because reading
	 * uses whole-name membership.
	 */
	private void saveInfoPatientHH() {
		String bingshi = "";
		if (bs_gaoxy.isChecked()) {
			bingshi += MedicalHistoryEnum.hbp.name()+",";
		}
		if (bs_xingongnengbq.isChecked()) {
			bingshi += MedicalHistoryEnum.ci.name()+",";
		}
		if (bs_tangnb.isChecked()) {
			bingshi += MedicalHistoryEnum.db.name()+",";
		}
		if (bs_chuanrb.isChecked()) {
			bingshi += MedicalHistoryEnum.ifc.name()+",";
		}
		if (bs_guanxb.isChecked()) {
			bingshi += MedicalHistoryEnum.ch.name()+",";
		}
		if (bs_naoxgb.isChecked()) {
			bingshi +=  MedicalHistoryEnum.cd.name()+",";
		}
		if (bs_xinjigs.isChecked()) {
			bingshi += MedicalHistoryEnum.mi.name()+",";
		}
		if (bs_exingzl.isChecked()) {
			bingshi += MedicalHistoryEnum.the.name()+",";
		}
		if (bs_gaoxz.isChecked()) {
			bingshi += MedicalHistoryEnum.hlm.name()+",";
		}
		if (bs_manxingsb.isChecked()) {
			bingshi += MedicalHistoryEnum.ckd.name()+",";
		}
		if (bs_gaons_tongf.isChecked()) {
			bingshi += MedicalHistoryEnum.hou.name()+",";
		}
		if (bs_manxinghxxtjb.isChecked()) {
			bingshi += MedicalHistoryEnum.crd.name()+",";
		}
		if (bs_xinlvsc.isChecked()) {
			bingshi += MedicalHistoryEnum.ary.name()+",";
		}
		if (bs_qitamanxingjb.isChecked()) {
			bingshi += MedicalHistoryEnum.ocd.name()+",";
		}
		if (bs_xiantianxingxzb.isChecked()) {
			bingshi += MedicalHistoryEnum.chd.name()+",";
		}
		// Drops the trailing comma. For example, with hbp and db ticked, "hbp,db," becomes
		// "hbp,db"; with nothing ticked, the field is set to "" instead.
		if (TextUtils.isEmpty(bingshi)) {
			patientHH.setHistory("");
		} else {
			patientHH.setHistory(bingshi.substring(0,
					bingshi.length() - 1));
		}
		// Always overwritten, so clearing the box clears the stored name.
		patientHH.setChronicName(bs_jutiname.getText().toString().trim());
		
		String doShoushu = "";
		if (shh_anzhuangqbq.isChecked()) {
			doShoushu += SurgeryHistoryEnum.pm.name()+",";
		}
		if (shh_dodaqiaoss.isChecked()) {
			doShoushu += SurgeryHistoryEnum.bp.name()+",";
		}
		if (shh_doxinzangzj.isChecked()) {
			doShoushu += SurgeryHistoryEnum.hs.name()+",";
		}
		if (shh_qitass.isChecked()) {
			doShoushu += SurgeryHistoryEnum.os.name()+",";
		}
		if (shh_shepinxr.isChecked()) {
			doShoushu += SurgeryHistoryEnum.ra.name()+",";
		}
		// Same trailing-comma trim as the disease list. For example, pm and ra ticked gives
		// "pm,ra".
		if (TextUtils.isEmpty(doShoushu)) {
			patientHH.setSurgery("");
		} else {
			patientHH.setSurgery(doShoushu.substring(0,
					doShoushu.length() - 1));
		}
		patientHH.setOtherSurgery(shs_jutiname.getText().toString().trim());
		
		String yichuanshi = "";
		if (ycs_exingzl.isChecked()) {
			yichuanshi += FamilyMedicalHistoryEnum.the.name()+",";
		}
		if (ycs_gaoxy.isChecked()) {
			yichuanshi += FamilyMedicalHistoryEnum.hbp.name()+",";
		}
		if (ycs_gaoxz.isChecked()) {
			yichuanshi += FamilyMedicalHistoryEnum.hlm.name()+",";
		}
		if (ycs_guanxb.isChecked()) {
			yichuanshi += FamilyMedicalHistoryEnum.ch.name()+",";
		}
		if (ycs_naoxgb.isChecked()) {
			yichuanshi += FamilyMedicalHistoryEnum.cd.name()+",";
		}
		if (ycs_qita.isChecked()) {
			yichuanshi += FamilyMedicalHistoryEnum.other.name()+",";
		}
		if (ycs_xinjigs.isChecked()) {
			yichuanshi += FamilyMedicalHistoryEnum.mi.name()+",";
		}
		if (ycs_tangnb.isChecked()) {
			yichuanshi += FamilyMedicalHistoryEnum.db.name()+",";
		}
		if (ycs_xinlvsc.isChecked()) {
			yichuanshi += FamilyMedicalHistoryEnum.ary.name()+",";
		}
		// Same trim for family history. For example, only other ticked gives "other".
		if (TextUtils.isEmpty(yichuanshi)) {
			patientHH.setFamilyHistory("");
		} else {
			patientHH.setFamilyHistory(yichuanshi.substring(0,
					yichuanshi.length() - 1));
		}
		patientHH.setOtherFH(ycs_jutiname.getText().toString().trim());
	}

}
