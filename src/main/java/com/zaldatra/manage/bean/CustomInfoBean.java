package com.zaldatra.manage.bean;

import java.io.Serializable;

public class CustomInfoBean implements Serializable {
	private int id;
	private String name;
	private String markName;
	private String phone;
	private int sex;
	private String birthday;
	private int type;
	private String membersCard;
	private String describe;
	private float consumeSum;
	private float moneySum;
	private int pointSum;
	private int weixinId;

	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getMarkName() {
		return markName;
	}
	public void setMarkName(String markName) {
		this.markName = markName;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getMembersCard() {
		return membersCard;
	}
	public void setMembersCard(String membersCard) {
		this.membersCard = membersCard;
	}
	public String getDescribe() {
		return describe;
	}
	public void setDescribe(String describe) {
		this.describe = describe;
	}
	public float getConsumeSum() {
		return consumeSum;
	}
	public float getMoneySum() {
		return moneySum;
	}
	public int getPointSum() {
		return pointSum;
	}
	public int getWeixinId() {
		return weixinId;
	}
}
