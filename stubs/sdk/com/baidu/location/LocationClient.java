// Stand-in for the Baidu LBS SDK's LocationClient: the device's location service, which can't be had here.
// It reports the location this machine is set to, read at each fix from the Java system properties
// "baidu.location.latitude" and "baidu.location.longitude" (taken as given, in the requested coordinate
// type) and, optionally, "baidu.location.radius" (accuracy in metres). Such a fix is a network fix
// (TypeNetWorkLocation). When they are not set (or not valid) the fix is a failed one, as the SDK reports it:
// type 62 (TypeCriteriaException) with the coordinates Double.MIN_VALUE. No address is ever known.
// A device takes a moment to get a fix: fixes reach the registered listeners on the main thread FIX_TIME ms
// (on the device's clock) after start() and after each requestLocation(), and every scanSpan ms while started
// when the option's scanSpan is 1000 or more.
package com.baidu.location;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class LocationClient {

	private static final String PROP_LATITUDE = "baidu.location.latitude";
	private static final String PROP_LONGITUDE = "baidu.location.longitude";
	private static final String PROP_RADIUS = "baidu.location.radius";
	/** The SDK's BDLocation.TypeCriteriaException: no basis for a fix. */
	private static final int TYPE_CRITERIA_EXCEPTION = 62;
	/** How long a fix takes, in ms. */
	private static final long FIX_TIME = 1000;

	/**
	 * Unused here, whereas the SDK needs it to reach its location service.
	 */
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable locate = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = readLocation();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option != null ? option : new LocationClientOption();
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.postDelayed(locate, FIX_TIME);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(locate);
	}

	public boolean isStarted() {
		return started;
	}

	/** Returns 0 when a fix was requested, 1 when the client is not started (as the SDK does). */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		handler.removeCallbacks(locate);
		handler.postDelayed(locate, FIX_TIME);
		return 0;
	}

	private static BDLocation readLocation() {
		BDLocation location = new BDLocation();
		location.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		location.locType = TYPE_CRITERIA_EXCEPTION;
		String lat = System.getProperty(PROP_LATITUDE);
		String lon = System.getProperty(PROP_LONGITUDE);
		if (lat == null || lon == null) {
			return location;
		}
		double latitude;
		double longitude;
		try {
			latitude = Double.parseDouble(lat.trim());
			longitude = Double.parseDouble(lon.trim());
		} catch (NumberFormatException e) {
			return location;
		}
		if (Double.isNaN(latitude) || Double.isNaN(longitude) || Math.abs(latitude) > 90
				|| Math.abs(longitude) > 180) {
			return location;
		}
		// Always a network fix with speed and satellite count 0. The SDK gives GPS fixes type 61
		// with both set, which this stub never does.
		location.locType = BDLocation.TypeNetWorkLocation;
		location.latitude = latitude;
		location.longitude = longitude;
		String radius = System.getProperty(PROP_RADIUS);
		if (radius != null) {
			try {
				location.radius = Float.parseFloat(radius.trim());
			} catch (NumberFormatException e) {
				// unknown accuracy stays 0
			}
		}
		return location;
	}
}
