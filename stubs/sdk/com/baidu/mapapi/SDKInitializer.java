// Stand-in for the Baidu Map SDK's SDKInitializer: the map engine start-up, which has nothing to start here.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	private SDKInitializer() {
	}

	public static void initialize(Context context) {
		// No map engine or key check on this host.
	}
}
