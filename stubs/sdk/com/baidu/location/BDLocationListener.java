// Stand-in for the Baidu LBS SDK's BDLocationListener: receives the fixes of the device's location service.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
