/*
 * Reads and writes values in the app's default shared preferences. The setters use commit, so the
 * write is stored by the time they return. CalawaService reads the RESOURCE string from here
 * during login.
 */
package com.minetro.service;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * 默认配置的读写
 */
public class PreferenceUtils {

	public static String getPrefString(Context context, String key, String defValue) {
		// defValue is returned when the key is absent.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
	}

	public static void setPrefString(Context context, String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}

	public static void setPrefBoolean(Context context, String key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
	}
}
