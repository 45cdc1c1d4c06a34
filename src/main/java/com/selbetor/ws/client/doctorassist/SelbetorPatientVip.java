package com.selbetor.ws.client.doctorassist;

import com.selbetor.shared.datamodel.PHHFile;
import com.selbetor.shared.datamodel.PatientHealthHistory;
import com.selbetor.shared.datamodel.Pill;
import com.selbetor.shared.datamodel.ReExamDating;
import com.selbetor.shared.datamodel.ResultPassHelper;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * VIP 患者: 复诊预约, 健康史, 用药, 检查报告. Paths are /patientVip/{method name} (see SelbeTorToken
 * for the scheme); header "Authorization: Bearer {token}". patientId, idCardNo and doctorId are ID
 * card numbers.
 * <ul>
 * <li>POST /patientVip/createDating, JSON ReExamDating: ResultPassHelper, name "success" and
 * value = dating id, or "error_occur" and the reason.</li>
 * <li>GET /patientVip/getDating?patientId&all: List&lt;ReExamDating&gt; of the patient, soonest
 * first; all=false gives only those not yet past.</li>
 * <li>GET /patientVip/lastestDating?doctorId: List&lt;ReExamDating&gt;, for each patient of the
 * doctor the next dating not yet past.</li>
 * <li>GET /patientVip/getPatientHealthHistory?patientId: PatientHealthHistory, or null.</li>
 * <li>POST /patientVip/doctorUpdatePHH, JSON PatientHealthHistory: ResultPassHelper, name
 * "success", or "error_occur" and the reason.</li>
 * <li>GET /patientVip/getPills?idCardNo: List&lt;Pill&gt;.</li>
 * <li>POST /patientVip/createPill, JSON Pill (created when id is null, else updated):
 * ResultPassHelper, name "success" and value = pill id, or "error_occur" and the reason.</li>
 * <li>GET /patientVip/listPHHFileBrief?idCardNo: List&lt;PHHFile&gt; without data.</li>
 * <li>GET /patientVip/getPHHFile?id: PHHFile with its data (JSON number array), or null.</li>
 * </ul>
 */
public interface SelbetorPatientVip {

	@POST("/patientVip/createDating")
	ResultPassHelper createDating(@Header("Authorization") String authorization,
			@Body ReExamDating dating);

	@GET("/patientVip/getDating")
	List<ReExamDating> getDating(@Header("Authorization") String authorization,
			@Query("patientId") String patientId,
			@Query("all") boolean all);

	@GET("/patientVip/lastestDating")
	List<ReExamDating> lastestDating(@Header("Authorization") String authorization,
			@Query("doctorId") String doctorId);

	@GET("/patientVip/getPatientHealthHistory")
	PatientHealthHistory getPatientHealthHistory(@Header("Authorization") String authorization,
			@Query("patientId") String patientId);

	@POST("/patientVip/doctorUpdatePHH")
	ResultPassHelper doctorUpdatePHH(@Header("Authorization") String authorization,
			@Body PatientHealthHistory history);

	@GET("/patientVip/getPills")
	List<Pill> getPills(@Header("Authorization") String authorization,
			@Query("idCardNo") String idCardNo);

	@POST("/patientVip/createPill")
	ResultPassHelper createPill(@Header("Authorization") String authorization,
			@Body Pill pill);

	@GET("/patientVip/listPHHFileBrief")
	List<PHHFile> listPHHFileBrief(@Header("Authorization") String authorization,
			@Query("idCardNo") String idCardNo);

	@GET("/patientVip/getPHHFile")
	PHHFile getPHHFile(@Header("Authorization") String authorization,
			@Query("id") Long id);
}
