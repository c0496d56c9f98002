package com.zaldatra.manage.bean;

import java.io.Serializable;

public class ImageInfoBean implements Serializable {
	private int businessId;
	private String imgUrl;

	public void setBusinessId(int businessId) {
		this.businessId = businessId;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
