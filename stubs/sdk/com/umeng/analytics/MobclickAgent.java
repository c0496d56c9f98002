// Stand-in for the Umeng analytics SDK's MobclickAgent: usage statistics, which are not collected here.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	private MobclickAgent() {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onProfileSignOff() {
	}
}
