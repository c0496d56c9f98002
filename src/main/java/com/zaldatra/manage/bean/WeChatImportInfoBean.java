package com.zaldatra.manage.bean;

/**
 * 微信公众号导入信息
 */
public class WeChatImportInfoBean {
	private int type;// 1 服务号, 2 订阅号
	private String appId;
	private String appSecret;
	private String url;// 公众平台服务器配置的URL
	private String token;// 公众平台服务器配置的Token

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppSecret() {
		return appSecret;
	}

	public void setAppSecret(String appSecret) {
		this.appSecret = appSecret;
	}

	public String getUrl() {
		return url;
	}

	public String getToken() {
		return token;
	}
}
