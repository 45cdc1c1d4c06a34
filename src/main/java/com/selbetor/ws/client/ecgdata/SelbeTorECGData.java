package com.selbetor.ws.client.ecgdata;

import com.selbetor.shared.datamodel.ECGData;
import com.selbetor.shared.datamodel.ECGDataPassHelper;

import java.util.List;

import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Query;

/**
 * 心电数据. Paths are /ecgData/{method name} (see SelbeTorToken for the scheme); header
 * "Authorization: Bearer {token}". start and end are epoch milliseconds bounding the record time,
 * -1 leaves that end open; page counts from 0, page or size -1 means no paging.
 * <ul>
 * <li>GET /ecgData/getECGDataByIdCard?idCardNo&start&end&page&size: List&lt;ECGDataPassHelper&gt;,
 * newest first.</li>
 * <li>GET /ecgData/getLastestECGDataByIdCard?idCardNo&start&end&page&size: the newest ECGData
 * (with its samples), or null.</li>
 * <li>GET /ecgData/getECGData?id: the record with that id (with its samples), or null.</li>
 * </ul>
 */
public interface SelbeTorECGData {

	@GET("/ecgData/getECGDataByIdCard")
	List<ECGDataPassHelper> getECGDataByIdCard(@Header("Authorization") String authorization,
			@Query("idCardNo") String idCardNo,
			@Query("start") long start,
			@Query("end") long end,
			@Query("page") int page,
			@Query("size") int size);

	@GET("/ecgData/getLastestECGDataByIdCard")
	ECGData getLastestECGDataByIdCard(@Header("Authorization") String authorization,
			@Query("idCardNo") String idCardNo,
			@Query("start") long start,
			@Query("end") long end,
			@Query("page") int page,
			@Query("size") int size);

	@GET("/ecgData/getECGData")
	ECGData getECGData(@Header("Authorization") String authorization, @Query("id") long id);
}
