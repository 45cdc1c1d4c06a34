/*
 * Describes one app version as a serializable bean; the update download builds its request and the
 * file name from versionCode and appType, and uses a default app type when appType is null.
 */
package com.selbetor.shared.datamodel;

import com.selbetor.shared.datamodel.enumtype.AppType;

import java.io.Serializable;

/**
 * 服务器上登记的一个应用版本, 供升级检查和下载使用.
 */
public class AppVersion implements Serializable {

	private static final long serialVersionUID = 1L;

	private AppType appType;
	/**
	 * Boxed and may be null; it goes unchecked into the download request.
	 */
	private Integer versionCode;
	// 更新说明
	private String note;
	// 安装包下载地址
	private String url;

	public AppVersion() {
	}

	public AppType getAppType() {
		return appType;
	}

	public void setAppType(AppType appType) {
		this.appType = appType;
	}

	public Integer getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(Integer versionCode) {
		this.versionCode = versionCode;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
