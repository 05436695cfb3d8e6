/*
 * Writes a boolean or a string into the application's shared preferences with commit, so the value
 * is stored when the call returns.
 */
package com.minetro.util;

import com.minetro.constant.BolaawApplication;

/**
 * 写入应用配置
 */
public class MyAndroidUtil {

	public static void editXml(String key, boolean value) {
		BolaawApplication.sharedPreferences.edit().putBoolean(key, value).commit();
	}

	public static void editXmlByString(String key, String value) {
		BolaawApplication.sharedPreferences.edit().putString(key, value).commit();
	}
}
