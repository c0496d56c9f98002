package com.zaldatra.manage.bean;

/**
 * 版本更新信息(url_check_update 返回的 value)
 */
public class UpdateInfoBean {

	private int versionCode;
	private String versionName;
	private String updateLog;
	private String downloadUrl;

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getUpdateLog() {
		return updateLog;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}
}
