package com.zaldatra.manage.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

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
	private double minPrice;
	private String describe;
	private int recommend;
	private int storeRoomId;
	private Map<String, String> characters;
	private List<OrderItemBean> subProducts;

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
	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}
	public void setVipPrice(double vipPrice) {
		this.vipPrice = vipPrice;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	public void setIsSupportOutsell(int isSupportOutsell) {
		this.isSupportOutsell = isSupportOutsell;
	}
	public void setIsSupportVipQrOrder(int isSupportVipQrOrder) {
		this.isSupportVipQrOrder = isSupportVipQrOrder;
	}
	public void setImgList(List<ImageInfoBean> imgList) {
		this.imgList = imgList;
	}
	public double getMinPrice() {
		return minPrice;
	}
	public void setMinPrice(double minPrice) {
		this.minPrice = minPrice;
	}
	public String getDescribe() {
		return describe;
	}
	public void setDescribe(String describe) {
		this.describe = describe;
	}
	public int getRecommend() {
		return recommend;
	}
	public void setRecommend(int recommend) {
		this.recommend = recommend;
	}
	public int getStoreRoomId() {
		return storeRoomId;
	}
	public void setStoreRoomId(int storeRoomId) {
		this.storeRoomId = storeRoomId;
	}
	public Map<String, String> getCharacters() {
		return characters;
	}
	public void setCharacters(Map<String, String> characters) {
		this.characters = characters;
	}
	public List<OrderItemBean> getSubProducts() {
		return subProducts;
	}
	public void setSubProducts(List<OrderItemBean> subProducts) {
		this.subProducts = subProducts;
	}
}
