/*
 * Keeps string settings in a private SharedPreferences file. Each factory call builds a new
 * wrapper, and every wrapper reads and writes that same file.
 */
package com.zaldatra.manage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用程序配置: 持久化的键值属性(SharedPreferences)
 */
public class AppConfig {

	private static final String APP_CONFIG = "app_config";

	private SharedPreferences preferences;

	private AppConfig(Context context) {
		preferences = context.getApplicationContext().getSharedPreferences(
				APP_CONFIG, Context.MODE_PRIVATE);
	}

	public static AppConfig getAppConfig(Context context) {
		return new AppConfig(context);
	}

	public String get(String key) {
		return preferences.getString(key, null);
	}

	public void set(String key, String value) {
		// commit() writes synchronously, so a get made right after this call returns the new
		// value.
		preferences.edit().putString(key, value).commit();
	}
}
