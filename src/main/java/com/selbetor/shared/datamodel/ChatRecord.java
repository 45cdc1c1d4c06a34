/*
 * Holds one consultation record: the patient's chief complaint, the present illness history, the
 * doctor's advice and a date, as plain serializable fields with getters and setters.
 */
package com.selbetor.shared.datamodel;

import java.io.Serializable;
import java.util.Date;

/**
 * 一次问诊记录.
 */
public class ChatRecord implements Serializable {

	private static final long serialVersionUID = 1L;

	// 主诉
	private String mainStatement;
	// 现病史
	private String nowHistory;
	// 建议
	private String advice;
	/**
	 * Date of the consultation; every field may stay null, since the no-argument constructor sets
	 * nothing.
	 */
	private Date date;

	public ChatRecord() {
	}

	public String getMainStatement() {
		return mainStatement;
	}

	public void setMainStatement(String mainStatement) {
		this.mainStatement = mainStatement;
	}

	public String getNowHistory() {
		return nowHistory;
	}

	public void setNowHistory(String nowHistory) {
		this.nowHistory = nowHistory;
	}

	public String getAdvice() {
		return advice;
	}

	public void setAdvice(String advice) {
		this.advice = advice;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}
}
