package com.selbetor.ws.client.token;

import com.selbetor.shared.datamodel.Addr;
import com.selbetor.shared.datamodel.AppVersion;
import com.selbetor.shared.datamodel.Hospital;
import com.selbetor.shared.datamodel.ResultPassHelper;
import com.selbetor.shared.datamodel.enumtype.AppType;

import java.util.List;

import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;
import retrofit.http.Streaming;

/**
 * Calls that need no token. Paths are /tokenFree/{method name} (see SelbeTorToken for the scheme).
 * <ul>
 * <li>GET /tokenFree/getNewVersion?appType&versionCode: the newest AppVersion of that app type
 * whose versionCode is greater, or null.</li>
 * <li>GET /tokenFree/queryAddr?code[&name][&page&size]: List&lt;Addr&gt;, the children of the
 * address with that code ("0" gives the provinces, level 1).</li>
 * <li>GET /tokenFree/query?[name][&province][&city]&page&size: List&lt;Hospital&gt;, page from 0.</li>
 * <li>GET /tokenFree/downloadApp?appType&versionCode: the raw package file of that version
 * (application/vnd.android.package-archive), read as a stream; 404 when there is none.</li>
 * <li>POST /tokenFree/changePassword, form phone, verifyId, password (MD5), idCardNo:
 * ResultPassHelper whose value is "success" or the reason.</li>
 * </ul>
 */
public interface SelbetorTokenFree {

	@GET("/tokenFree/getNewVersion")
	AppVersion getNewVersion(@Query("appType") AppType appType,
			@Query("versionCode") int versionCode);

	@Streaming
	@GET("/tokenFree/downloadApp")
	Response downloadApp(@Query("appType") String appType,
			@Query("versionCode") Integer versionCode);

	@GET("/tokenFree/queryAddr")
	List<Addr> queryAddr(@Query("code") String code,
			@Query("name") String name,
			@Query("page") Integer page,
			@Query("size") Integer size);

	@GET("/tokenFree/query")
	List<Hospital> query(@Query("name") String name,
			@Query("province") String province,
			@Query("city") String city,
			@Query("page") int page,
			@Query("size") int size);

	@FormUrlEncoded
	@POST("/tokenFree/changePassword")
	ResultPassHelper changePassword(@Field("phone") String phone,
			@Field("verifyId") String verifyId,
			@Field("password") String password,
			@Field("idCardNo") String idCardNo);
}
