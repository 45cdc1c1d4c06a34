package com.selbetor.ws.client.doctorassist;

import com.selbetor.shared.datamodel.HeartChatGroup;
import com.selbetor.shared.datamodel.ResultPassHelper;
import com.selbetor.shared.datamodel.ScannedUser;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * 爱心聊天群. Paths are /heartChat/{method name} (see SelbeTorToken for the scheme); header
 * "Authorization: Bearer {token}".
 * <ul>
 * <li>GET /heartChat/query?[groupId][&userId][&doctorId][&seatingId][&pacId][&userEase][&docEase]
 * [&seatingEase][&startFrom][&startTo][&page&size]: List&lt;HeartChatGroup&gt;, each given
 * parameter must match (startFrom/startTo: epoch ms bounding startTime); page counts from 0.</li>
 * <li>GET /heartChat/getGroup?groupId: HeartChatGroup, or null.</li>
 * <li>POST /heartChat/doctorCreateUser, JSON ScannedUser: ResultPassHelper, name "success" and
 * value = the new group's groupId, or another name and the reason.</li>
 * <li>POST /heartChat/setDocNote, JSON ResultPassHelper (name = patient ID card number, value =
 * note): ResultPassHelper, name "success", or "error_occur" and the reason.</li>
 * </ul>
 */
public interface SelbetorHeartChat {

	@GET("/heartChat/query")
	List<HeartChatGroup> query(@Header("Authorization") String authorization,
			@Query("groupId") String groupId,
			@Query("userId") String userId,
			@Query("doctorId") String doctorId,
			@Query("seatingId") Long seatingId,
			@Query("pacId") Long pacId,
			@Query("userEase") String userEase,
			@Query("docEase") String docEase,
			@Query("seatingEase") String seatingEase,
			@Query("startFrom") Long startFrom,
			@Query("startTo") Long startTo,
			@Query("page") Integer page,
			@Query("size") Integer size);

	@GET("/heartChat/getGroup")
	HeartChatGroup getGroup(@Header("Authorization") String authorization,
			@Query("groupId") String groupId);

	@POST("/heartChat/doctorCreateUser")
	ResultPassHelper doctorCreateUser(@Header("Authorization") String authorization,
			@Body ScannedUser scannedUser);

	@POST("/heartChat/setDocNote")
	ResultPassHelper setDocNote(@Header("Authorization") String authorization,
			@Body ResultPassHelper note);
}
