/*
 * Converts a date string in a SimpleDateFormat pattern to epoch milliseconds as text, using the
 * default locale. A bad pattern or null input is caught as well.
 */
package com.minetro.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtil {

	/**
	 * 日期文本转毫秒 (文本), 无法解析时为 "0"
	 */
	public static String date2TimeStamp(String date, String format) {
		try {
			// parse uses the default time zone, so the same text gives different values on devices
			// set to different zones.
			return String.valueOf(new SimpleDateFormat(format, Locale.getDefault()).parse(date).getTime());
		} catch (Exception e) {
			return "0";
		}
	}
}
