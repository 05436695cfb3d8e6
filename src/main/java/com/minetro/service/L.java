/*
 * Logging helpers that tag each info or error message with the simple name of the given class.
 */
package com.minetro.service;

import android.util.Log;

/**
 * 日志, 以类名为标签
 */
public class L {

	public static void i(Class<?> clazz, String msg) {
		Log.i(clazz.getSimpleName(), msg);
	}

	public static void e(Class<?> clazz, String msg) {
		Log.e(clazz.getSimpleName(), msg);
	}
}
