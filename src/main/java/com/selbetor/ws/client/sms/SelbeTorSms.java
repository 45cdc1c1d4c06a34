package com.selbetor.ws.client.sms;

import com.selbetor.shared.datamodel.ResultPassHelper;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * 短信验证码 (no token). Paths are /sms/{method name} (see SelbeTorToken for the scheme).
 * <ul>
 * <li>POST /sms/doctorAppRegisterVerify, form phone, appType: ResultPassHelper, name "Result" and
 * value = verifyId when the code was sent.</li>
 * <li>POST /sms/doctorAppChangePasswordVerify, form phone, idCardNo, appType: same answer.</li>
 * <li>POST /sms/verifyCode, form verifyId, code: ResultPassHelper whose value is
 * "verify_passed" when the code matches.</li>
 * </ul>
 */
public interface SelbeTorSms {

	@FormUrlEncoded
	@POST("/sms/doctorAppRegisterVerify")
	ResultPassHelper doctorAppRegisterVerify(@Field("phone") String phone,
			@Field("appType") String appType);

	@FormUrlEncoded
	@POST("/sms/doctorAppChangePasswordVerify")
	ResultPassHelper doctorAppChangePasswordVerify(@Field("phone") String phone,
			@Field("idCardNo") String idCardNo,
			@Field("appType") String appType);

	@FormUrlEncoded
	@POST("/sms/verifyCode")
	ResultPassHelper verifyCode(@Field("verifyId") String verifyId,
			@Field("code") String code);
}
