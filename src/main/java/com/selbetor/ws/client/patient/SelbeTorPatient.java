package com.selbetor.ws.client.patient;

import com.selbetor.shared.datamodel.BloodPressure;
import com.selbetor.shared.datamodel.BloodSugar;
import com.selbetor.shared.datamodel.enumtype.BloodSugarType;

import java.util.List;

import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Query;

/**
 * 患者体征数据. Paths are /patient/{method name} (see SelbeTorToken for the scheme); header
 * "Authorization: Bearer {token}". start/end and createStart/createEnd are epoch milliseconds
 * that both bound the reading's time (BloodPressure.testTime, BloodSugar.createTime), inclusive,
 * a negative value leaves that end open. page counts from 0; without page and size all rows come.
 * <ul>
 * <li>GET /patient/queryBloodPressure?start&end&idCardNo&createStart&createEnd[&page&size]:
 * List&lt;BloodPressure&gt;, oldest first.</li>
 * <li>GET /patient/queryBloodSugar?start&end&idCardNo[&type]&createStart&createEnd[&page&size]:
 * List&lt;BloodSugar&gt;, oldest first; type (BloodSugarType name) filters when given.</li>
 * </ul>
 */
public interface SelbeTorPatient {

	@GET("/patient/queryBloodPressure")
	List<BloodPressure> queryBloodPressure(@Header("Authorization") String authorization,
			@Query("start") long start,
			@Query("end") long end,
			@Query("idCardNo") String idCardNo,
			@Query("createStart") long createStart,
			@Query("createEnd") long createEnd,
			@Query("page") Integer page,
			@Query("size") Integer size);

	@GET("/patient/queryBloodSugar")
	List<BloodSugar> queryBloodSugar(@Header("Authorization") String authorization,
			@Query("start") long start,
			@Query("end") long end,
			@Query("idCardNo") String idCardNo,
			@Query("type") BloodSugarType type,
			@Query("createStart") long createStart,
			@Query("createEnd") long createEnd,
			@Query("page") Integer page,
			@Query("size") Integer size);
}
