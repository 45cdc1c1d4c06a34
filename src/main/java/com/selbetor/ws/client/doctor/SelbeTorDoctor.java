package com.selbetor.ws.client.doctor;

import com.selbetor.shared.datamodel.Doctor;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * 医生. Paths are /doctor/{method name} (see SelbeTorToken for the scheme); every call carries
 * the header "Authorization: Bearer {token}".
 * <ul>
 * <li>GET /doctor/getDoctor?idCardNo: Doctor, or null.</li>
 * <li>POST /doctor/updateDoctor, JSON Doctor: the stored Doctor.</li>
 * </ul>
 */
public interface SelbeTorDoctor {

	@GET("/doctor/getDoctor")
	Doctor getDoctor(@Header("Authorization") String authorization,
			@Query("idCardNo") String idCardNo);

	@POST("/doctor/updateDoctor")
	Doctor updateDoctor(@Header("Authorization") String authorization,
			@Body Doctor doctor);
}
