/*
 * Builds PNG chart images for a patient found by ID card number and returns their file paths. Each
 * method needs a stored token, calls a web API and hands the data to a chart helper. A missing
 * token, no data or any caught exception yields an empty string. The ECG methods first look for an
 * image already named after the record's time in the external-storage image folder and reuse it.
 * The pressure and sugar methods pass the readings from a week ago to the end of today to their
 * helper on every call.
 */
package com.selbetor.doctorvip.easemob.task;

import android.os.Environment;

import com.selbetor.doctorvip.DoctorVipApplication;
import com.selbetor.doctorvip.util.DateUtils;
import com.selbetor.doctorvip.util.HealthECGIMGUtil;
import com.selbetor.doctorvip.util.HealthPressIMGUtil;
import com.selbetor.doctorvip.util.HealthSugarIMGUtil;
import com.selbetor.doctorvip.util.NetWorkService;
import com.selbetor.shared.datamodel.AuthToken;
import com.selbetor.shared.datamodel.BloodPressure;
import com.selbetor.shared.datamodel.BloodSugar;
import com.selbetor.shared.datamodel.ECGData;
import com.selbetor.ws.client.ecgdata.SelbeTorECGData;
import com.selbetor.ws.client.patient.SelbeTorPatient;

import java.io.File;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class DealCMDMsgUtil {
	/**
	 * 
	 * @param idCardNo
	 :身份证号
	 * @return :png文件路径
	 */
	public static String createECGImg(String idCardNo) {
		// The empty string is the result for every failure, so callers must check for it rather
		// than for null.
		String path = "";
		AuthToken token = DoctorVipApplication.getInstance().getToken();
		if (token != null) {
			ECGData ecgData = null;
			try {
				SelbeTorECGData ecgApi = NetWorkService
						.createByteApi(SelbeTorECGData.class);
				// Uses the byte-based API client. A failure here leaves ecgData null, so no image
				// is made.
				ecgData = ecgApi.getLastestECGDataByIdCard(
						NetWorkService.bear + token.getAccess_token(), idCardNo,
						-1, -1, -1,-1);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (ecgData != null) {

				try {
					File filepath = new File(Environment
							.getExternalStorageDirectory().getPath()
							+ "/wehealthvip/doctor/img");
					// The file name is "ecg_" plus the record time in yyyyMMddHHmmss form, so the
					// same record maps to the same file and is not drawn again.
					String time = DateUtils.sdf_yyyyMMddHHmmss.format(ecgData
							.getTime());
					File file = new File(filepath.getPath() + "/" + "ecg_"
							+ time + ".png");
					if (file.exists()) {
						path = file.getAbsolutePath();
					} else {
						HealthECGIMGUtil imgUtil = new HealthECGIMGUtil();
						path = imgUtil.creatECGDataImage(
								DoctorVipApplication.getInstance(), ecgData);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return path;
	}
	
	/**
	 * Runs the same lookup-or-draw steps as createECGImg, but with ECG data supplied by the caller
	 * and no token check. A null argument throws inside the try and yields an empty string.
	 */
	public static String testCreatECGImg(ECGData ecgData) {
		String path = "";
			try {
				File filepath = new File(Environment
						.getExternalStorageDirectory().getPath()
						+ "/wehealthvip/doctor/img");
				String time = DateUtils.sdf_yyyyMMddHHmmss.format(ecgData
						.getTime());
				File file = new File(filepath.getPath() + "/" + "ecg_"
						+ time + ".png");
				if (file.exists()) {
					path = file.getAbsolutePath();
				} else {
					HealthECGIMGUtil imgUtil = new HealthECGIMGUtil();
					path = imgUtil.creatECGDataImage(
							DoctorVipApplication.getInstance(), ecgData);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		return path;
	}

	public static String createPressImg(String idCardno) {
		String path = "";
		// 血压图表展示（当前日期上溯7日的血压数据）
		Date startDate = null;
		Date endDate = null;
		AuthToken token = DoctorVipApplication.getInstance().getToken();
		if (token != null) {
			try {
				// endDate is today at 23:59, so readings taken later today fall inside the range.
				// If the parse fails, endDate falls back to the current moment while startDate
				// keeps the value from getLastWeek.
				String currentDate = DateUtils.sdf_yyyy_MM_dd.format(new Date());
				startDate = DateUtils.getLastWeek();// 一周前的日期
				endDate = DateUtils.sdf_yyyy_MM_dd_HHmm
						.parse(currentDate + " 23:59");// 当日
			} catch (ParseException e) {
				e.printStackTrace();
				endDate = new Date();
			}
			List<BloodPressure> presLists = null;
			try {
				SelbeTorPatient patientApi = NetWorkService
						.createApi(SelbeTorPatient.class);
				// The same start and end times are passed to both pairs of time-range parameters,
				// and the last two arguments are null.
				presLists = patientApi.queryBloodPressure(NetWorkService.bear
						+ token.getAccess_token(), startDate.getTime(),
						endDate.getTime(), idCardno, startDate.getTime(), endDate.getTime(),
						null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// With no readings, no chart is drawn and an empty path is returned.
			if (presLists != null && !presLists.isEmpty()) {

				try {
					HealthPressIMGUtil pressIMGUtil = new HealthPressIMGUtil();
					path = pressIMGUtil.createPressIMG(
							DoctorVipApplication.getInstance(), presLists);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return path;
	}

	public static String createSugarImg(String idCardNo) {
		String path = "";
		// 血糖图表展示（当前日期上溯7日的血糖数据）
		Date startDate = null;
		Date endDate = null;
		AuthToken token = DoctorVipApplication.getInstance().getToken();
		if (token != null) {
			// Uses the same date window as createPressImg, from getLastWeek to today at 23:59,
			// with the same fallback to the current moment.
			try {
				String currentDate = DateUtils.sdf_yyyy_MM_dd.format(new Date());
				startDate = DateUtils.getLastWeek();// 一周前的日期
				endDate = DateUtils.sdf_yyyy_MM_dd_HHmm
						.parse(currentDate + " 23:59");// 当日
			} catch (ParseException e) {
				e.printStackTrace();
				endDate = new Date();
			}
			List<BloodSugar> sugarLists = null;
			try {
				SelbeTorPatient patientApi = NetWorkService
						.createApi(SelbeTorPatient.class);
				// Matches the pressure query except for one extra null argument after the ID card
				// number.
				sugarLists = patientApi.queryBloodSugar(NetWorkService.bear
						+ token.getAccess_token(), startDate.getTime(),
						endDate.getTime(), idCardNo, null, startDate.getTime(), endDate.getTime(),
						null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// An empty or null list means no chart and an empty path.
			if (sugarLists != null && !sugarLists.isEmpty()) {

				try {
					HealthSugarIMGUtil sugarIMGUtil = new HealthSugarIMGUtil();
					path = sugarIMGUtil.createSugarIMG(
							DoctorVipApplication.getInstance(), sugarLists);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return path;
	}
}
