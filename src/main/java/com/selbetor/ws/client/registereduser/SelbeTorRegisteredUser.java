package com.selbetor.ws.client.registereduser;

import com.selbetor.shared.datamodel.RegisteredUser;

import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Query;

/**
 * 注册用户 (patients). Paths are /registeredUser/{method name} (see SelbeTorToken for the
 * scheme); header "Authorization: Bearer {token}".
 * <ul>
 * <li>GET /registeredUser/getRegisteredUser?idCardNo: RegisteredUser, or null.</li>
 * </ul>
 */
public interface SelbeTorRegisteredUser {

	@GET("/registeredUser/getRegisteredUser")
	RegisteredUser getRegisteredUser(@Header("Authorization") String authorization,
			@Query("idCardNo") String idCardNo);
}
