package com.selbetor.ws.client.doctorassist;

import com.selbetor.shared.datamodel.DoctorPackagePassHelper;
import com.selbetor.shared.datamodel.ResultPassHelper;
import com.selbetor.shared.datamodel.enumtype.DoctorPackageStatus;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * 医生套餐. Paths are /doctorPackage/{method name} (see SelbeTorToken for the scheme); header
 * "Authorization: Bearer {token}".
 * <ul>
 * <li>POST /doctorPackage/createPackage, JSON DoctorPackagePassHelper: ResultPassHelper, name
 * "success" and value = package id, or name "error_occur" and the reason.</li>
 * <li>GET /doctorPackage/queryPassHelper?doctorId[&status][&name]&page[&size]:
 * List&lt;DoctorPackagePassHelper&gt; of that doctor (ID card number); page counts from 0,
 * without size all rows come.</li>
 * <li>GET /doctorPackage/getPassHelper?id: DoctorPackagePassHelper, or null.</li>
 * </ul>
 */
public interface SelbetorDoctorPackage {

	@POST("/doctorPackage/createPackage")
	ResultPassHelper createPackage(@Header("Authorization") String authorization,
			@Body DoctorPackagePassHelper helper);

	@GET("/doctorPackage/queryPassHelper")
	List<DoctorPackagePassHelper> queryPassHelper(@Header("Authorization") String authorization,
			@Query("doctorId") String doctorId,
			@Query("status") DoctorPackageStatus status,
			@Query("name") String name,
			@Query("page") int page,
			@Query("size") Integer size);

	@GET("/doctorPackage/getPassHelper")
	DoctorPackagePassHelper getPassHelper(@Header("Authorization") String authorization,
			@Query("id") Long id);
}
