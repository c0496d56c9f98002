// Stand-in for the Baidu LBS SDK's BDLocation: one fix of the device's location service (see LocationClient).
package com.baidu.location;

public class BDLocation {

	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;

	int locType;
	String time;
	double latitude = Double.MIN_VALUE;
	double longitude = Double.MIN_VALUE;
	float radius;
	float speed;
	int satelliteNumber;
	String addrStr;

	BDLocation() {
	}

	public int getLocType() {
		return locType;
	}

	public String getTime() {
		return time;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public float getSpeed() {
		return speed;
	}

	public int getSatelliteNumber() {
		return satelliteNumber;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
