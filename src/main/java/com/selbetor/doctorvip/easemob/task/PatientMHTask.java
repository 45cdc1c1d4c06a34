/*
 * Runs on its own thread to fetch one patient's health history and medication list by ID number
 * through the web API, using a bearer access token. It turns the results into display text and
 * posts them to the given Handler. On success it sends what=200 with a Bundle keyed phhbs, phhss,
 * phhjzs and pill, and any exception sends an empty what=201 instead. The three history helpers
 * work the same way: they split the stored comma-separated codes, test each known enum name in a
 * fixed order, append the matching text, add the free-text "other" field last, and strip the final
 * comma.
 */
package com.selbetor.doctorvip.easemob.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.selbetor.doctorvip.DoctorVipApplication;
import com.selbetor.doctorvip.util.NetWorkService;
import com.selbetor.shared.datamodel.AuthToken;
import com.selbetor.shared.datamodel.PatientHealthHistory;
import com.selbetor.shared.datamodel.Pill;
import com.selbetor.shared.datamodel.enumtype.FamilyMedicalHistoryEnum;
import com.selbetor.shared.datamodel.enumtype.MedicalHistoryEnum;
import com.selbetor.shared.datamodel.enumtype.SurgeryHistoryEnum;
import com.selbetor.ws.client.doctorassist.SelbetorPatientVip;

import java.util.Arrays;
import java.util.List;

/**
 * <li> 描述: 获取患者的病史、手术史、家族史及用药情况
 */

public class PatientMHTask extends Thread{
	
	/**
	 * Message `what` codes the receiving Handler switches on.
	 */
	public static final int OBTAIN_PATIENTINFO_SUCCESS = 200;
	public static final int OBTAIN_PATIENTINFO_FAILED = 201;
	private Handler hander;
	private String idNo;

	/**
	 * The handler decides which thread the result is delivered on; this thread only posts to it.
	 */
	public PatientMHTask(Handler handler, String idCardNo) {
		hander = handler;
		idNo = idCardNo;
	}

	@Override
	public void run() {
		// The thread was built without a Runnable, so super.run() does nothing here.
		super.run();
		// Any failure in here is reported only as the empty FAILED message: a missing token, a
		// network error or a parse error.
		try {
			AuthToken token = DoctorVipApplication.getInstance().getToken();

			// 获取健康史
			PatientHealthHistory patientHH = NetWorkService.createApi(SelbetorPatientVip.class).getPatientHealthHistory(
					NetWorkService.bear + token.getAccess_token(), idNo);

			// 获取病史
			String phhbs = getPHHBS(patientHH);
			// 获取手术史
			String phhss = getPHHSS(patientHH);
			// 获取家族史
			String phhjzs = getPHHJZS(patientHH);
			// 获取用药情况
			List<Pill> pills = NetWorkService.createApi(SelbetorPatientVip.class).getPills(
					NetWorkService.bear + token.getAccess_token(), idNo);
			// Both API calls are made before anything is posted, so the handler gets either all
			// four strings or only a failure.
			String pillName = getPill(pills);
			
			// 传值
			Message msg = hander.obtainMessage(OBTAIN_PATIENTINFO_SUCCESS);
			Bundle bundle = new Bundle();
			bundle.putString("phhbs", phhbs);
			bundle.putString("phhss", phhss);
			bundle.putString("phhjzs", phhjzs);
			bundle.putString("pill", pillName);
			msg.setData(bundle);
			hander.sendMessage(msg);
		} catch (Exception e) {
			
			hander.sendEmptyMessage(OBTAIN_PATIENTINFO_FAILED);
		}
	}
	
	/**
	 * Tests the stored family history for each whole enum name ("the" is not found in "other").
	 * The output order therefore follows these checks, not the stored order: "hbp,cd" yields the cd text first, then the hbp
	 * text. The free-text other history is appended last.
	 */
	private String getPHHJZS(PatientHealthHistory patientHH){
		String phh = "";
		if (patientHH != null) {
			// 家族史
			List<String> pm_familyMH = Arrays.asList(TextUtils.isEmpty(patientHH.getFamilyHistory()) ? new String[0] : patientHH.getFamilyHistory().split(","));
			if(!pm_familyMH.isEmpty()){
				if(pm_familyMH.contains(FamilyMedicalHistoryEnum.ary.name())){
					phh += FamilyMedicalHistoryEnum.ary.getText()+",";
				}
				if(pm_familyMH.contains(FamilyMedicalHistoryEnum.cd.name())){
					phh += FamilyMedicalHistoryEnum.cd.getText()+",";
				}
				if(pm_familyMH.contains(FamilyMedicalHistoryEnum.ch.name())){
					phh += FamilyMedicalHistoryEnum.ch.getText()+",";
				}
				if(pm_familyMH.contains(FamilyMedicalHistoryEnum.db.name())){
					phh += FamilyMedicalHistoryEnum.db.getText()+",";
				}
				if(pm_familyMH.contains(FamilyMedicalHistoryEnum.hbp.name())){
					phh += FamilyMedicalHistoryEnum.hbp.getText()+",";
				}
				if(pm_familyMH.contains(FamilyMedicalHistoryEnum.hlm.name())){
					phh += FamilyMedicalHistoryEnum.hlm.getText()+",";
				}
				if(pm_familyMH.contains(FamilyMedicalHistoryEnum.mi.name())){
					phh += FamilyMedicalHistoryEnum.mi.getText()+",";
				}
				if(pm_familyMH.contains(FamilyMedicalHistoryEnum.the.name())){
					phh += FamilyMedicalHistoryEnum.the.getText()+",";
				}
			}
			// 其他家族史
			if (!TextUtils.isEmpty(patientHH.getOtherFH())) {
				phh += patientHH.getOtherFH()+",";
			}
			// 删除结尾的逗号
			if(!TextUtils.isEmpty(phh)){
				// Drops the single trailing comma, e.g. "A,B," becomes "A,B". An empty result
				// stays "".
				phh = phh.substring(0, phh.length()-1);
			}
		}
		return phh;
	}
	
	/**
	 * Surgery codes bp, hs, os, pm and ra are checked in that order, whatever order they are
	 * stored in, and the free-text other surgery comes last.
	 */
	private String getPHHSS(PatientHealthHistory patientHH){
		String phh = "";
		if (patientHH != null) {
			// 手术史
			List<String> pm_shoushu = Arrays.asList(TextUtils.isEmpty(patientHH.getSurgery()) ? new String[0] : patientHH.getSurgery().split(","));
			if(!pm_shoushu.isEmpty()){
				if(pm_shoushu.contains(SurgeryHistoryEnum.bp.name())){
					phh += SurgeryHistoryEnum.bp.getText()+",";
				}
				if(pm_shoushu.contains(SurgeryHistoryEnum.hs.name())){
					phh += SurgeryHistoryEnum.hs.getText()+",";
				}
				if(pm_shoushu.contains(SurgeryHistoryEnum.os.name())){
					phh += SurgeryHistoryEnum.os.getText()+",";
				}
				if(pm_shoushu.contains(SurgeryHistoryEnum.pm.name())){
					phh += SurgeryHistoryEnum.pm.getText()+",";
				}
				if(pm_shoushu.contains(SurgeryHistoryEnum.ra.name())){
					phh += SurgeryHistoryEnum.ra.getText()+",";
				}
			}
			// 其他手术史
			if (!TextUtils.isEmpty(patientHH.getOtherSurgery())) {
				phh += patientHH.getOtherSurgery()+",";
			}
			// 删除结尾的逗号
			if(!TextUtils.isEmpty(phh)){
				phh = phh.substring(0, phh.length()-1);
			}
		}
		return phh;
	}
	
	/**
	 * Joins the pill names with commas in list order. A null or empty list gives "", and a null
	 * name is appended as the text "null".
	 */
	private String getPill(List<Pill> pills){
		String pn = "";
		if (pills != null && !pills.isEmpty()) {
			for (int i = 0; i < pills.size(); i++) {
				pn += pills.get(i).getName()+",";
			}
			// 删除结尾的逗号
			if(!TextUtils.isEmpty(pn)){
				pn = pn.substring(0, pn.length()-1);
			}
		}
		return pn;
	}
	
	/**
	 * Fourteen medical history codes are tested in a fixed order, and the chronic disease name is
	 * appended last as free text. Matching compares whole list elements, so a stored "chd" matches
	 * only chd, not ch.
	 */
	private String getPHHBS(PatientHealthHistory patientHH){
		String phh = "";
		if (patientHH != null) {
			// 病史
			List<String> pm_History = Arrays.asList(TextUtils.isEmpty(patientHH.getHistory()) ? new String[0] : patientHH.getHistory().split(","));
			if(!pm_History.isEmpty()){
				if(pm_History.contains(MedicalHistoryEnum.ary.name())){
					phh += MedicalHistoryEnum.ary.getText()+",";
				}
				if(pm_History.contains(MedicalHistoryEnum.cd.name())){
					phh += MedicalHistoryEnum.cd.getText()+",";
				}
				if(pm_History.contains(MedicalHistoryEnum.ch.name())){
					phh += MedicalHistoryEnum.ch.getText()+",";
				}
				if(pm_History.contains(MedicalHistoryEnum.chd.name())){
					phh += MedicalHistoryEnum.chd.getText()+",";
				}
				if(pm_History.contains(MedicalHistoryEnum.ci.name())){
					phh += MedicalHistoryEnum.ci.getText()+",";
				}
				if(pm_History.contains(MedicalHistoryEnum.ckd.name())){
					phh += MedicalHistoryEnum.ckd.getText()+",";
				}
				if(pm_History.contains(MedicalHistoryEnum.crd.name())){
					phh += MedicalHistoryEnum.crd.getText()+",";
				}
				if(pm_History.contains(MedicalHistoryEnum.db.name())){
					phh += MedicalHistoryEnum.db.getText()+",";
				}
				if(pm_History.contains(MedicalHistoryEnum.hbp.name())){
					phh += MedicalHistoryEnum.hbp.getText()+",";
				}
				if(pm_History.contains(MedicalHistoryEnum.hlm.name())){
					phh += MedicalHistoryEnum.hlm.getText()+",";
				}
				if(pm_History.contains(MedicalHistoryEnum.hou.name())){
					phh += MedicalHistoryEnum.hou.getText()+",";
				}
				if(pm_History.contains(MedicalHistoryEnum.ifc.name())){
					phh += MedicalHistoryEnum.ifc.getText()+",";
				}
				if(pm_History.contains(MedicalHistoryEnum.mi.name())){
					phh += MedicalHistoryEnum.mi.getText()+",";
				}
				if(pm_History.contains(MedicalHistoryEnum.ocd.name())){
					phh += MedicalHistoryEnum.ocd.getText()+",";
				}
			}
			// 其他病史
			if (!TextUtils.isEmpty(patientHH.getChronicName())) {
				phh += patientHH.getChronicName()+",";
			}
			// 删除结尾的逗号
			if(!TextUtils.isEmpty(phh)){
				// Same trailing-comma trim: "X,Y," becomes "X,Y".
				phh = phh.substring(0, phh.length()-1);
			}
		}
		return phh;
	}
	
}
