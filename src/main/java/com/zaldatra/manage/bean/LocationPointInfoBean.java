package com.zaldatra.manage.bean;

public class LocationPointInfoBean {
	private String address;
	private String name;
	private double latitude;
	private double longitude;

	public LocationPointInfoBean(String address, String name, double latitude, double longitude) {
		this.address = address;
		this.name = name;
		this.latitude = latitude;
		this.longitude = longitude;
	}
	public String getAddress() {
		return address;
	}
	public String getName() {
		return name;
	}
	public double getLatitude() {
		return latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	@Override
	public String toString() {
		return name + "\n" + address;
	}
}
