/*
 * Collects a new patient's identity, body measurements, allergy, symptom, medical history and
 * check-up values from one form, and registers the patient with the server. A click on the add
 * button checks the network, then savePatientHH validates the fields in order and fills a fresh
 * ScannedUser. saveInfoPatientHH adds the history checkbox selections to it as comma-separated
 * enum names. A background thread sends the user, fetches the returned chat group and saves it
 * locally, then posts a result code to the handler. The handler, on the UI thread, closes the
 * loading dialog and either finishes with RESULT_OK or shows the failure reason.
 */
package com.selbetor.doctorvip.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selbetor.doctorvip.BaseActivity;
import com.selbetor.doctorvip.DoctorVipApplication;
import com.selbetor.doctorvip.R;
import com.selbetor.doctorvip.dao.HeartChatGroupDao;
import com.selbetor.doctorvip.util.NetWorkService;
import com.selbetor.doctorvip.util.StringUtil;
import com.selbetor.doctorvip.util.ToastUtil;
import com.selbetor.shared.datamodel.AuthToken;
import com.selbetor.shared.datamodel.HeartChatGroup;
import com.selbetor.shared.datamodel.ResultPassHelper;
import com.selbetor.shared.datamodel.ScannedUser;
import com.selbetor.shared.datamodel.enumtype.FamilyMedicalHistoryEnum;
import com.selbetor.shared.datamodel.enumtype.MedicalHistoryEnum;
import com.selbetor.shared.datamodel.enumtype.SurgeryHistoryEnum;
import com.selbetor.shared.datamodel.util.IDCardValidator;
import com.selbetor.ui.common.util.CommonUtils;
import com.selbetor.ui.common.util.ParseExcepiton;
import com.selbetor.ui.common.util.RegexUtil;
import com.selbetor.ws.client.doctorassist.SelbetorHeartChat;

/**
 * 添加患者信息
 */
public class PatientPlusActivity extends BaseActivity implements 
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	/**
	 * onClick acts only on clicks from this button.
	 */
	private Button addBtn;

	/**
	 * Height, weight and both blood pressure fields are read as whole numbers with
	 * Integer.valueOf; the sugar field is sent as raw text.
	 */
	private EditText nameET, idCardNoET, phoneET, bodyHigh, bodyWeight, check_highPress, check_lowPress, check_sugar;
	
	/**
	 * Each checkbox, when checked, adds one enum constant name to the history strings built in
	 * saveInfoPatientHH.
	 */
	private CheckBox 
	bs_gaoxy,//高血压
	bs_tangnb,//糖尿病
	bs_guanxb,//冠心病
	bs_xinjigs,//心肌梗塞
	bs_gaoxz,//高血脂
	bs_gaons_tongf,//高尿酸
	bs_xinlvsc,// 心率失常
	bs_xiantianxingxzb,//先天性心脏病
	bs_xingongnengbq,//心功能不全
	bs_chuanrb, //传染病
	bs_naoxgb, //脑血管病
	bs_exingzl,//恶性肿瘤
	bs_manxingsb,//慢性肾病
	bs_manxinghxxtjb,//慢性呼吸系统疾病
	bs_qitamanxingjb,//其他慢性疾病
	
	shh_anzhuangqbq,//安装起搏器
	shh_doxinzangzj,//做心脏支架
	shh_dodaqiaoss,//搭桥手术
	shh_shepinxr,//射频消融术
	shh_qitass,//其他手术
	
	ycs_exingzl,//恶性肿瘤
	ycs_gaoxy,  //高血压
	ycs_gaoxz,  //高血脂
	ycs_guanxb, //冠心病
	ycs_naoxgb, //脑血管病
	ycs_tangnb, //糖尿病
	ycs_xinlvsc, //心律失常
	ycs_xinjigs,//心肌梗塞
	ycs_qita; //其他
	
	/**
	 * The free-text fields are copied to the user only when they are not blank; otherwise their
	 * setters are never called.
	 */
	private  EditText bs_jutiname; // 慢性病具体名字
	private  EditText shs_jutiname;//手术史具体名字
	private  EditText ycs_jutiname;//遗传史具体名字

	/**
	 * Changes to this group switch guominEt on or off through onCheckedChanged.
	 */
	private RadioGroup guominRG;
	private RadioButton youGMRB, wuGMRB;

	private EditText guominEt, recentStatEt;

    /**
     * Built on the UI thread in savePatientHH and then read by the worker thread; a new object is
     * made on each submission that passes the first checks.
     */
    private ScannedUser scannedUser;
	/**
	 * Result codes the worker thread posts to handler, one per switch branch in handleMessage.
	 */
	private final int OBTAIN_FAILED = 201;
	private final int OBTAIN_SUCCESS = 200;
	private final int OBTAIN_EXCEPTION = 202;
	
	/**
	 * Set by the worker thread just before OBTAIN_EXCEPTION is posted, so the handler reads the
	 * message for that attempt.
	 */
	private String exceptionReson = "";
	/**
	 * Shown for OBTAIN_FAILED; it is replaced by the server's text when the server answers with
	 * something other than success.
	 */
	private String reson = "由于网络等原因，添加失败";
	

	/**
	 * The layout must be set before initView, because initView looks up every view in it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patient_plus);
		initView();
	
	}

	/**
	 * Binds every form view to its field and registers the listeners last, once all fields they
	 * use are assigned.
	 */
	private void initView() {
		TextView tv_title = (TextView) findViewById(R.id.title_name);
		tv_title.setText("添加患者");
		addBtn = (Button) findViewById(R.id.pati_plus_addbtn);
		nameET = (EditText) findViewById(R.id.pati_plus_name);
		idCardNoET = (EditText) findViewById(R.id.pati_plus_idcard);
		phoneET = (EditText) findViewById(R.id.pati_plus_phone);
		bodyHigh = (EditText) findViewById(R.id.pati_plus_bodyhigh);
		bodyWeight = (EditText) findViewById(R.id.pati_plus_bodyweight);
		
		guominEt = (EditText) findViewById(R.id.pati_plus_guomin);
		recentStatEt = (EditText) findViewById(R.id.pati_plus_recent_state);
		guominRG = (RadioGroup) findViewById(R.id.pati_plus_rg_guomin);
		youGMRB = (RadioButton) findViewById(R.id.pati_plus_rb_you_guomin);
		wuGMRB = (RadioButton) findViewById(R.id.pati_plus_rb_wu_guomin);
		
		//既往史
		bs_gaoxy=(CheckBox) findViewById(R.id.pati_plus_bs_gaoxy);
		bs_tangnb =(CheckBox) findViewById(R.id.pati_plus_bs_tangnb);
		bs_guanxb =(CheckBox) findViewById(R.id.pati_plus_bs_guanxb);
		bs_xinjigs = (CheckBox) findViewById(R.id.pati_plus_bs_xinjigs);
		bs_gaoxz=(CheckBox) findViewById(R.id.pati_plus_bs_gaoxz);
		bs_gaons_tongf =(CheckBox ) findViewById(R.id.pati_plus_bs_gaons_tongf);
		bs_xinlvsc = (CheckBox) findViewById(R.id.pati_plus_bs_xinlvsc);
		bs_xiantianxingxzb =(CheckBox) findViewById(R.id.pati_plus_bs_xiantianxingxzb);
		bs_xingongnengbq = (CheckBox) findViewById(R.id.pati_plus_bs_xingongnengbq);
		bs_chuanrb = (CheckBox) findViewById(R.id.pati_plus_bs_chuanrb);
		bs_naoxgb =  (CheckBox) findViewById(R.id.pati_plus_bs_naoxgb);
		bs_exingzl = (CheckBox) findViewById(R.id.pati_plus_bs_exingzl);
		bs_manxingsb =  (CheckBox) findViewById(R.id.pati_plus_bs_manxingsb);
		bs_manxinghxxtjb =  (CheckBox) findViewById(R.id.pati_plus_bs_manxinghxxtjb);
		bs_qitamanxingjb =  (CheckBox) findViewById(R.id.pati_plus_bs_qitamanxingjb);
		
		//手术病史
		shh_anzhuangqbq =  (CheckBox) findViewById(R.id.pati_plus_shh_anzhuangqbq);
		shh_doxinzangzj =  (CheckBox) findViewById(R.id.pati_plus_shh_doxinzangzj);
		shh_dodaqiaoss =  (CheckBox) findViewById(R.id.pati_plus_shh_dodaqiaoss);
		shh_shepinxr =  (CheckBox) findViewById(R.id.pati_plus_shh_shepinxr);
		shh_qitass =  (CheckBox) findViewById(R.id.pati_plus_shh_qitass);
		
		//遗传史
		ycs_gaoxy = (CheckBox) findViewById(R.id.pati_plus_ycs_gaoxy); //高血压
		ycs_tangnb = (CheckBox) findViewById(R.id.pati_plus_ycs_tangnb);
		ycs_guanxb = (CheckBox) findViewById(R.id.pati_plus_ycs_guanxb);
		ycs_gaoxz = (CheckBox) findViewById(R.id.pati_plus_ycs_gaoxz);
		ycs_xinlvsc = (CheckBox) findViewById(R.id.pati_plus_ycs_xinlvsc);
		ycs_naoxgb = (CheckBox) findViewById(R.id.pati_plus_ycs_naoxgb);
		ycs_xinjigs = (CheckBox) findViewById(R.id.pati_plus_ycs_xinjigs);
		ycs_exingzl =  (CheckBox) findViewById(R.id.pati_plus_ycs_exingzl);
		ycs_qita = (CheckBox) findViewById(R.id.pati_plus_ycs_qita);
		
		bs_jutiname =  (EditText) findViewById(R.id.pati_plus_bs_jutiname);
		shs_jutiname =  (EditText) findViewById(R.id.pati_plus_shh_jutiname);
		ycs_jutiname =  (EditText) findViewById(R.id.pati_plus_ycs_jutiname);

		check_highPress = (EditText) findViewById(R.id.pati_plus_check_highpress);
		check_lowPress = (EditText) findViewById(R.id.pati_plus_check_lowpress);
		check_sugar =  (EditText) findViewById(R.id.pati_plus_check_sugaresult);
		
		addBtn.setOnClickListener(this);
		guominRG.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == addBtn) {
            // The network is checked before any validation runs, so an offline device never
            // reaches the form checks.
            if(!CommonUtils.isNetWorkConnected(this)){
                ToastUtil.showShort(this, "网络不可用，请稍候重试");
                return;
            }
			savePatientHH();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Choosing "has allergy" enables the detail box at full opacity. Choosing "none" disables
		// it, clears its text and dims it to half opacity, so the guominStr read later is empty.
		if (checkedId == R.id.pati_plus_rb_you_guomin) {
			guominEt.setEnabled(true);
			guominEt.setAlpha(1f);
		} else if (checkedId == R.id.pati_plus_rb_wu_guomin) {
			guominEt.setEnabled(false);
			guominEt.setText("");
			guominEt.setAlpha(0.5f);
		}
	}

	// 保存用户信息
	private void savePatientHH() {
		// Each check below shows a toast and returns at the first failure, so the user sees one
		// problem at a time, in field order.
		final String name = nameET.getText().toString().trim();
		String idcardno = idCardNoET.getText().toString().trim();
		String phone = phoneET.getText().toString().trim();
		final String guominStr = guominEt.getText().toString().trim();
		String recentStr = recentStatEt.getText().toString().trim();
		String heightStr = bodyHigh.getText().toString().trim();
		String weightStr = bodyWeight.getText().toString().trim();
		
		String bphStr = check_highPress.getText().toString().trim();
		String bplStr = check_lowPress.getText().toString().trim();
		String bpsStr = check_sugar.getText().toString().trim();

		if (TextUtils.isEmpty(name)) {
			ToastUtil.showShort(this, "请您输入患者姓名");
			return;
		}
		
		if(!StringUtil.verifyName(name)){
			ToastUtil.showShort(this, "患者姓名应为英文或者汉字");
			return;
		}

		
		if (TextUtils.isEmpty(idcardno)) {
			ToastUtil.showShort(this, "请您输入患者身份证号");
			return;
		}
		if (!IDCardValidator.isValidateIDCard(idcardno)) {
			ToastUtil.showShort(this, "您输入的身份证号有误");
			return;
		}

		if (TextUtils.isEmpty(phone)) {
			ToastUtil.showShort(this, "请您输入患者手机号码");
			return;
		}
		if (!RegexUtil.phone(phone)) {
			ToastUtil.showShort(this, "您输入的手机号码有误");
			return;
		}

		// A blank height or weight stays 0, and 0 fails the range checks below, so both fields are
		// in effect required.
		int bodyH = 0;
		int bodyW = 0;

		if (!TextUtils.isEmpty(heightStr)) {
			bodyH = Integer.valueOf(heightStr);
		}
		if (!TextUtils.isEmpty(weightStr)) {
			bodyW = Integer.valueOf(weightStr);
		}

		// Allowed heights are 20 to 280 inclusive. For example, 175 passes and 15 is rejected.
		if (bodyH > 280 || bodyH < 20) {
			ToastUtil.showShort(this, "请您输入正确的身高");
			return;
		}
		// Allowed weights are 5 to 1000 inclusive. For example, 60 passes and 3 is rejected.
		if (bodyW > 1000 || bodyW < 5) {
			ToastUtil.showShort(this, "请您输入正确的体重");
			return;
		}

		scannedUser = new ScannedUser();
		scannedUser.setName(name);
		scannedUser.setIdCardNo(idcardno);
		scannedUser.setPhone(phone);
		scannedUser.setHeight(bodyH);
		scannedUser.setWeight(bodyW);
		
		// If neither radio button is checked, setHasAlergic is not called at all.
		if(youGMRB.isChecked()){
			scannedUser.setHasAlergic(true);
		}else if(wuGMRB.isChecked()){
			scannedUser.setHasAlergic(false);
		}
		
		// Detail text is required only when "has allergy" is checked. Every other case sends an
		// empty detail.
		if(youGMRB.isChecked()){
			if(TextUtils.isEmpty(guominStr)){
				guominEt.requestFocus();
				ToastUtil.showShort(this, "请您输入过敏史");
				return;
			}
			scannedUser.setAlergicDetail(guominStr);
		}else{
			scannedUser.setAlergicDetail("");
		}
		

		// This check runs after scannedUser has been partly filled. A rejection here leaves that
		// object behind, but the next attempt replaces it.
		if (TextUtils.isEmpty(recentStr)) {
			recentStatEt.requestFocus();
			ToastUtil.showShort(this, "请您输入最近主要不适");
			return;
		}else
			scannedUser.setSymtom(recentStr);
		//既往史；手术史；遗传史相关
		 saveInfoPatientHH();
		// 血压记录
		int bph = 0;
		// Blank blood pressure fields are sent as 0, and no range check applies to them.
		int bpl = 0;
		if (!TextUtils.isEmpty(bphStr)) {
			bph = Integer.valueOf(bphStr);
		}
		if (!TextUtils.isEmpty(bplStr)) {
			bpl = Integer.valueOf(bplStr);
		}
		
		scannedUser.setHighBloodPressure(bph);
		scannedUser.setLowBloodPressure(bpl);
		scannedUser.setBloodSugar(bpsStr);
		// Tags the new patient with the user name of the logged-in doctor, taken from the
		// application object.
		scannedUser.setDoctorId(DoctorVipApplication.getInstance().getUserName());

		// The dialog is shown before the thread starts. Every message the thread can post leads to
		// a handler branch that dismisses it.
		loaDialog.show();
		new Thread(new Runnable(){

			@Override
			public void run() {
				// If no token can be obtained, the request is not sent and the failure shows the
				// current reson text.
				AuthToken token = NetWorkService.getAuthToken();
				if (token == null) {
					handler.sendEmptyMessage(OBTAIN_FAILED);
					return;
				}
				try{
					// The authorization value is NetWorkService.bear followed directly by the
					// access token. A thrown exception jumps to the outer catch and becomes
					// OBTAIN_EXCEPTION.
					ResultPassHelper rph = NetWorkService.createApi(SelbetorHeartChat.class).doctorCreateUser(NetWorkService.bear+token.getAccess_token(), scannedUser);
					
					if(rph == null){
						handler.sendEmptyMessage(OBTAIN_FAILED);
						return;
					}
					
					
					// A name of "success" means the patient was created. Any other name carries
					// the reason text in value.
					if(!"success".equals(rph.getName())){
						reson = rph.getValue();
						handler.sendEmptyMessage(OBTAIN_FAILED);
						return;
					}
					
					//成功之后，获取群。
					
					try{
						
						// On success the value field holds the id of the chat group that is
						// fetched next.
						String groupId = rph.getValue();
						
						// The group fetch has its own try. Its errors are swallowed and a null
						// group is skipped, so the patient still counts as added.
						HeartChatGroup hcg = NetWorkService.createApi(SelbetorHeartChat.class).getGroup(NetWorkService.bear+token.getAccess_token(), groupId);
						if(hcg != null){
							HeartChatGroupDao.getIntance().saveHeartChatGroup(hcg);
						}
						
						
					}catch(Exception e){
						
					}
					
					
					// Reached whenever creation succeeded, whether or not the group was stored.
					handler.sendEmptyMessage(OBTAIN_SUCCESS);
					
					
				}catch(Exception e){
					exceptionReson = ParseExcepiton.parsException(e).getValue();
					handler.sendEmptyMessage(OBTAIN_EXCEPTION);
					return;
				}
				
			}
			
		}).start();
	
	}

	/**
	 * Created with the no-argument constructor while the activity is being built on the main
	 * thread, so handleMessage runs there and may touch views.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case OBTAIN_SUCCESS:
				
				// The dialog is dismissed only while the activity is not finishing.
				if (!isFinishing()) {
					loaDialog.dismiss();
				}

				ToastUtil.showShort(PatientPlusActivity.this, "添加成功");
				// Lets the calling screen know a patient was added before this one closes.
				setResult(RESULT_OK);
				finish();
				break;
			case OBTAIN_FAILED:
				if (!isFinishing()) {
					loaDialog.dismiss();
				}
				isWait("添加失败，原因：" + reson);
				break;

			case OBTAIN_EXCEPTION:
				if (!isFinishing()) {
					loaDialog.dismiss();
				}
				isWait("添加失败，原因：" + exceptionReson);
				break;
			}
		}
	};

	/**
	 * 保存患者信息
	 */
	private void saveInfoPatientHH() {
		// 相关病史
		String bingshi = "";
		// Names are added in the order of these checks, not the order on screen, each followed by
		// a comma. With 高血压 and 糖尿病 checked the text is "hbp,db," before trimming.
		if(bs_gaoxy.isChecked()){
			bingshi +=  MedicalHistoryEnum.hbp.name()+",";
		}
		if(bs_xingongnengbq.isChecked()){
			bingshi +=  MedicalHistoryEnum.ci.name()+",";
		}
		if(bs_tangnb.isChecked()){
			bingshi +=  MedicalHistoryEnum.db.name()+",";
		}
		if(bs_chuanrb.isChecked()){
			bingshi +=  MedicalHistoryEnum.ifc.name()+",";
		}
		if(bs_guanxb.isChecked()){
			bingshi +=  MedicalHistoryEnum.ch.name()+",";
		}
		if(bs_naoxgb.isChecked()){
			bingshi +=  MedicalHistoryEnum.cd.name()+",";
		}
		if(bs_xinjigs.isChecked()){
			bingshi +=  MedicalHistoryEnum.mi.name()+",";
		}
		if(bs_exingzl.isChecked()){
			bingshi +=  MedicalHistoryEnum.the.name()+",";
		}
		if(bs_gaoxz.isChecked()){
			bingshi +=  MedicalHistoryEnum.hlm.name()+",";
		}
		if(bs_manxingsb.isChecked()){
			bingshi +=  MedicalHistoryEnum.ckd.name()+",";
		}
		if(bs_gaons_tongf.isChecked()){
			bingshi +=  MedicalHistoryEnum.hou.name()+",";
		}
		if(bs_manxinghxxtjb.isChecked()){
			bingshi +=  MedicalHistoryEnum.crd.name()+",";
		}
		if(bs_xinlvsc.isChecked()){
			bingshi +=  MedicalHistoryEnum.ary.name()+",";
		}
		if(bs_qitamanxingjb.isChecked()){
			bingshi +=  MedicalHistoryEnum.ocd.name()+",";
		}
		if(bs_xiantianxingxzb.isChecked()){
			bingshi +=  MedicalHistoryEnum.chd.name()+",";
		}
		
		// No selection gives an empty string. Otherwise the last comma is cut off, so "hbp,db,"
		// becomes "hbp,db".
		if(TextUtils.isEmpty(bingshi)){
			scannedUser.setMedicalHistory("");
		}else{
			scannedUser.setMedicalHistory(bingshi.substring(0,bingshi.length()-1));
		}
		
		if(!TextUtils.isEmpty(bs_jutiname.getText().toString().trim())){
			scannedUser.setChronicName(bs_jutiname.getText().toString().trim());
		}
		
		//手术史；
		String doShoushu = "";
		// Same scheme with SurgeryHistoryEnum. Pacemaker plus radiofrequency ablation gives
		// "pm,ra" after trimming.
		if(shh_anzhuangqbq.isChecked()){
			doShoushu +=  SurgeryHistoryEnum.pm.name()+",";
		}
		if(shh_dodaqiaoss.isChecked()){
			doShoushu +=  SurgeryHistoryEnum.bp.name()+",";
		}
		if(shh_doxinzangzj.isChecked()){
			doShoushu +=  SurgeryHistoryEnum.hs.name()+",";
		}
		if(shh_qitass.isChecked()){
			doShoushu +=  SurgeryHistoryEnum.os.name()+",";
		}
		if(shh_shepinxr.isChecked()){
			doShoushu +=  SurgeryHistoryEnum.ra.name()+",";
		}

		if(TextUtils.isEmpty(doShoushu)){
			scannedUser.setSurgeryHistory("");
		}else{
			scannedUser.setSurgeryHistory(doShoushu.substring(0,doShoushu.length()-1));
		}
		
		if(!TextUtils.isEmpty(shs_jutiname.getText().toString().trim())){
			scannedUser.setOtherSurgery(shs_jutiname.getText().toString().trim());
		}
		
		//遗传史 
		String yichuanshi = "";
		// Same scheme with FamilyMedicalHistoryEnum, a separate enum from the patient's own
		// history, although some constant names match.
		if(ycs_exingzl.isChecked()){
			yichuanshi +=  FamilyMedicalHistoryEnum.the.name()+",";
		}
		if(ycs_gaoxy.isChecked()){
			yichuanshi +=  FamilyMedicalHistoryEnum.hbp.name()+",";
		}
		if(ycs_gaoxz.isChecked()){
			yichuanshi +=  FamilyMedicalHistoryEnum.hlm.name()+",";
		}
		if(ycs_guanxb.isChecked()){
			yichuanshi +=  FamilyMedicalHistoryEnum.ch.name()+",";
		}
		if(ycs_naoxgb.isChecked()){
			yichuanshi +=  FamilyMedicalHistoryEnum.cd.name()+",";
		}
		if(ycs_qita.isChecked()){
			yichuanshi +=  FamilyMedicalHistoryEnum.other.name()+",";
		}
		if(ycs_xinjigs.isChecked()){
			yichuanshi +=  FamilyMedicalHistoryEnum.mi.name()+",";
		}
		if(ycs_tangnb.isChecked()){
			yichuanshi +=  FamilyMedicalHistoryEnum.db.name()+",";
		}
		if(ycs_xinlvsc.isChecked()){
			yichuanshi +=  FamilyMedicalHistoryEnum.ary.name()+",";
		}
		
		if(TextUtils.isEmpty(yichuanshi)){
			scannedUser.setFamilyHistory("");
		}else{
			scannedUser.setFamilyHistory(yichuanshi.substring(0,yichuanshi.length()-1));
		}
		
		if(!TextUtils.isEmpty(ycs_jutiname.getText().toString().trim())){
			scannedUser.setOtherFH(ycs_jutiname.getText().toString().trim());
		}
		
	}
	
	
	/**
	 * Closes without calling setResult, so the caller gets Android's default canceled result.
	 */
	public void back(View view){
		finish();
	}
}
