/*
 * Describes one group chat that joins a doctor, a patient and an assistant, together with the
 * service package in force and its remaining uses. Each participant appears twice: once by
 * identity (doctorId, seatingId, userId) and once by chat account (docEase, seatingEase,
 * userEase).
 */
package com.selbetor.shared.datamodel;

import java.io.Serializable;
import java.util.Date;

/**
 * 医生、患者与医助的聊天群.
 */
public class HeartChatGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Numeric record key, separate from the string groupId of the chat group.
	 */
	private Long id;
	// 环信群 id
	private String groupId;
	private String groupName;
	private String groupDesc;
	// 医生身份证号
	private String doctorId;
	// 医生环信账号
	private String docEase;
	// 医生对患者的备注
	private String docNote;
	// 套餐 id
	private Long pacId;
	// JSON: 套餐项 id -> 剩余次数, 例如 {"1":"3"}
	private String pacItems;
	private String note;
	/**
	 * The assistant's key is a Long, while the doctor and the patient are named by ID card
	 * strings.
	 */
	private Long seatingId;
	// 医助环信账号
	private String seatingEase;
	// 患者身份证号
	private String userId;
	// 患者环信账号
	private String userEase;
	/**
	 * startTime and endTime bound the group's period; either may be null.
	 */
	private Date startTime;
	private Date endTime;
	// 本地排序用的时间, 毫秒
	private Long sorTime;

	public HeartChatGroup() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupDesc() {
		return groupDesc;
	}

	public void setGroupDesc(String groupDesc) {
		this.groupDesc = groupDesc;
	}

	public String getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	public String getDocEase() {
		return docEase;
	}

	public void setDocEase(String docEase) {
		this.docEase = docEase;
	}

	public String getDocNote() {
		return docNote;
	}

	public void setDocNote(String docNote) {
		this.docNote = docNote;
	}

	/**
	 * pacId points at a DoctorPackage.id; pacItems then maps that package's DoctorPacItem ids to
	 * their counts.
	 */
	public Long getPacId() {
		return pacId;
	}

	public void setPacId(Long pacId) {
		this.pacId = pacId;
	}

	/**
	 * Keys and counts are both JSON strings. For example, {"1":"3","2":"0"} means item 1 has three
	 * uses left and item 2 has none, so a reader must parse the count text into a number.
	 */
	public String getPacItems() {
		return pacItems;
	}

	public void setPacItems(String pacItems) {
		this.pacItems = pacItems;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public Long getSeatingId() {
		return seatingId;
	}

	public void setSeatingId(Long seatingId) {
		this.seatingId = seatingId;
	}

	public String getSeatingEase() {
		return seatingEase;
	}

	public void setSeatingEase(String seatingEase) {
		this.seatingEase = seatingEase;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserEase() {
		return userEase;
	}

	public void setUserEase(String userEase) {
		this.userEase = userEase;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	/**
	 * sorTime is in milliseconds, like Date.getTime(): one second after the epoch gives 1000, and
	 * a larger value means a later time.
	 */
	public Long getSorTime() {
		return sorTime;
	}

	public void setSorTime(Long sorTime) {
		this.sorTime = sorTime;
	}
}
