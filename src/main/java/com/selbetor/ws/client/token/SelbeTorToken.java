package com.selbetor.ws.client.token;

import com.selbetor.shared.datamodel.AuthToken;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * 令牌服务 (OAuth2 style, no Authorization header).
 * <p>
 * Path scheme of every ws.client interface: /{service}/{method name}, relative to
 * DoctorVipApplication.getServerHost(). Reads are GET with @Query parameters (null ones are left
 * out), writes of plain values are POST form fields, writes of objects are POST with a JSON body.
 * Dates in JSON use "yyyy-MM-dd'T'HH:mm:ss.SSSZ"; enums travel by name.
 * <ul>
 * <li>POST /token/authorize, form grant_type, client_id, username, password: AuthToken;
 * HTTP 401 when the credentials are refused.
 * client_id "Doctor": username = ID card number, password = MD5 of the password.
 * client_id "AppUserRegister": username = cell phone, password = the id of a verified SMS code.</li>
 * </ul>
 */
public interface SelbeTorToken {

	@FormUrlEncoded
	@POST("/token/authorize")
	AuthToken authorize(@Field("grant_type") String grantType,
			@Field("client_id") String clientId,
			@Field("username") String username,
			@Field("password") String password);
}
