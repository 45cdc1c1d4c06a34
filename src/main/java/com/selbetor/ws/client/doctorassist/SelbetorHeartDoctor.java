package com.selbetor.ws.client.doctorassist;

import com.selbetor.shared.datamodel.DoctorPill;
import com.selbetor.shared.datamodel.HeartDoctor;
import com.selbetor.shared.datamodel.HeartDoctorHelper;
import com.selbetor.shared.datamodel.HospitalPhoto;
import com.selbetor.shared.datamodel.ResultPassHelper;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * 爱心医生. Paths are /heartDoctor/{method name} (see SelbeTorToken for the scheme); header
 * "Authorization: Bearer {token}".
 * <ul>
 * <li>POST /heartDoctor/register, JSON HeartDoctorHelper (token of client AppUserRegister):
 * ResultPassHelper, name "success" and value = the hospital id (digits), or name "error_occur"
 * and the reason.</li>
 * <li>POST /heartDoctor/updatePhoto, JSON HospitalPhoto (photo bytes as a JSON number array):
 * ResultPassHelper, name "success", or "error_occur" and the reason.</li>
 * <li>GET /heartDoctor/get?doctorId: the HeartDoctor of that Doctor id, or null.</li>
 * <li>POST /heartDoctor/doctorCreatePill, JSON DoctorPill: ResultPassHelper, name "success" and
 * value = pill id, or another name and the reason.</li>
 * <li>GET /heartDoctor/queryDoctorPill?patientId&doctorId[&name]: List&lt;DoctorPill&gt;.</li>
 * </ul>
 */
public interface SelbetorHeartDoctor {

	@POST("/heartDoctor/register")
	ResultPassHelper register(@Header("Authorization") String authorization,
			@Body HeartDoctorHelper helper);

	@POST("/heartDoctor/updatePhoto")
	ResultPassHelper updatePhoto(@Header("Authorization") String authorization,
			@Body HospitalPhoto photo);

	@GET("/heartDoctor/get")
	HeartDoctor get(@Header("Authorization") String authorization,
			@Query("doctorId") Long doctorId);

	@POST("/heartDoctor/doctorCreatePill")
	ResultPassHelper doctorCreatePill(@Header("Authorization") String authorization,
			@Body DoctorPill doctorPill);

	@GET("/heartDoctor/queryDoctorPill")
	List<DoctorPill> queryDoctorPill(@Header("Authorization") String authorization,
			@Query("patientId") String patientId,
			@Query("doctorId") String doctorId,
			@Query("name") String name);
}
