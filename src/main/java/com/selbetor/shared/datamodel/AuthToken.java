/*
 * Carries the access token, its lifetime and the refresh token as a plain serializable bean with
 * no checks.
 */
package com.selbetor.shared.datamodel;

import java.io.Serializable;

/**
 * OAuth 访问令牌, 字段名与服务器返回的 JSON 一致.
 */
public class AuthToken implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Both tokens are opaque strings; nothing in this class parses, validates or expires them.
	 */
	private String access_token;
	// 有效期, 秒
	private Integer expires_in;
	private String refresh_token;

	public AuthToken() {
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public Integer getExpires_in() {
		return expires_in;
	}

	public void setExpires_in(Integer expires_in) {
		this.expires_in = expires_in;
	}

	public String getRefresh_token() {
		return refresh_token;
	}

	public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
	}
}
