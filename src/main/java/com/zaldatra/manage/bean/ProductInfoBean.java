package com.zaldatra.manage.bean;

import java.io.Serializable;
import java.util.List;

public class ProductInfoBean implements Serializable {
	public enum ProductType {
		NORMAL(1);
		private int type;

		private ProductType(int type) {
			this.type = type;
		}

		public int getType() {
			return type;
		}
	}

	private int id;
	private String name;
	private int type;
	private int categoryId;
	private double price;
	private double vipPrice;
	private String unit;
	private int status;
	private int businessStatus;
	private int emptyProduce;
	private int isSupportOutsell;
	private int isSupportVipQrOrder;
	private boolean showType;
	private List<ImageInfoBean> imgList;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getType() {
		return type;
	}
	public int getCategoryId() {
		return categoryId;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public double getVipPrice() {
		return vipPrice;
	}
	public String getUnit() {
		return unit;
	}
	public int getStatus() {
		return status;
	}
	public int getBusinessStatus() {
		return businessStatus;
	}
	public int getEmptyProduce() {
		return emptyProduce;
	}
	public int getIsSupportOutsell() {
		return isSupportOutsell;
	}
	public int getIsSupportVipQrOrder() {
		return isSupportVipQrOrder;
	}
	public boolean getShowType() {
		return showType;
	}
	public List<ImageInfoBean> getImgList() {
		return imgList;
	}
}
