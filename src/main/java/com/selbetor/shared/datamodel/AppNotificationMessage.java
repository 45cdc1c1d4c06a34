/*
 * Holds one locally kept notification as a plain serializable bean: subject and text, two
 * millisecond times, a read state, an ask state and several id strings. No method checks or links
 * any field, so every rule about values lies with the code that fills them. The two times are
 * primitive longs, so an unset time reads as 0, never null.
 */
package com.selbetor.shared.datamodel;

import java.io.Serializable;

/**
 * 本地保存的通知消息 (见 AppNotificationMessageDao). 两个状态按 ordinal 存入数据库,
 * 所以枚举常量的顺序不能改.
 */
public class AppNotificationMessage implements Serializable {

	/**
	 * Kept fixed so that serialized objects still match this class; changing it makes Java reject
	 * objects serialized under the old value.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * New objects start as UNREAD through the field initializer below.
	 */
	public enum NotificationMesageStatus {
		UNREAD, READ
	}

	/**
	 * Separate from the read state; new objects start as UNASK, and the two states change
	 * independently.
	 */
	public enum NotifyDoctorAskStatus {
		UNASK, ASK
	}

	private String msgId;
	private String subject;
	private String message;
	// 毫秒
	private long time;
	// 检测时间, 毫秒
	private long testTime;
	/**
	 * These are only starting values; the setters accept any value, null included.
	 */
	private NotificationMesageStatus status = NotificationMesageStatus.UNREAD;
	private NotifyDoctorAskStatus askStatus = NotifyDoctorAskStatus.UNASK;
	/**
	 * Three separate id card numbers; nothing here ties them together or requires any of them to
	 * be set.
	 */
	private String msgDoctorIdCardNo;
	private String msgRegisterIdCardNo;
	private String msgPatientIdCardNo;
	// 环信相关的字符串, 如群 id
	private String msgEaseMobString;
	/**
	 * A free string, so no fixed set of levels is enforced here.
	 */
	private String msgLevel;
	private String msgOther;

	public AppNotificationMessage() {
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getTestTime() {
		return testTime;
	}

	public void setTestTime(long testTime) {
		this.testTime = testTime;
	}

	public NotificationMesageStatus getStatus() {
		return status;
	}

	public void setStatus(NotificationMesageStatus status) {
		this.status = status;
	}

	public NotifyDoctorAskStatus getAskStatus() {
		return askStatus;
	}

	public void setAskStatus(NotifyDoctorAskStatus askStatus) {
		this.askStatus = askStatus;
	}

	public String getMsgDoctorIdCardNo() {
		return msgDoctorIdCardNo;
	}

	public void setMsgDoctorIdCardNo(String msgDoctorIdCardNo) {
		this.msgDoctorIdCardNo = msgDoctorIdCardNo;
	}

	public String getMsgRegisterIdCardNo() {
		return msgRegisterIdCardNo;
	}

	public void setMsgRegisterIdCardNo(String msgRegisterIdCardNo) {
		this.msgRegisterIdCardNo = msgRegisterIdCardNo;
	}

	public String getMsgPatientIdCardNo() {
		return msgPatientIdCardNo;
	}

	public void setMsgPatientIdCardNo(String msgPatientIdCardNo) {
		this.msgPatientIdCardNo = msgPatientIdCardNo;
	}

	public String getMsgEaseMobString() {
		return msgEaseMobString;
	}

	public void setMsgEaseMobString(String msgEaseMobString) {
		this.msgEaseMobString = msgEaseMobString;
	}

	public String getMsgLevel() {
		return msgLevel;
	}

	public void setMsgLevel(String msgLevel) {
		this.msgLevel = msgLevel;
	}

	public String getMsgOther() {
		return msgOther;
	}

	public void setMsgOther(String msgOther) {
		this.msgOther = msgOther;
	}
}
