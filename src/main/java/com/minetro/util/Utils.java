/*
 * Static helpers built on an application context stored by init: language-aware string lookup,
 * package name and screen width, plus small string, id-list and date helpers. getResources builds
 * a Resources object for the language saved in preferences and caches it until that value changes.
 * This lets getAppString follow a language switch without a restart. init must run before any
 * method that uses the context.
 */
package com.minetro.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.minetro.constant.BolaawApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 常用工具: 应用上下文、多语言字符串、字符串处理
 */
public class Utils {

	private static Utils mInstance;
	private static final String LOCK = new String();
	private static Context mContext;
	// 按已选语言配置的资源
	private static Resources langRes;
	private static String resLang;

	public static void init(Context context) {
		mContext = context;
		// Clearing resLang forces getResources to rebuild from the new context on its next call.
		resLang = null;
	}

	/**
	 * Only getLoginIDType needs an instance.
	 */
	public static Utils getInstance() {
		synchronized (LOCK) {
			if (mInstance == null) {
				mInstance = new Utils();
			}
			return mInstance;
		}
	}

	public static Context getContext() {
		return mContext;
	}

	/**
	 * 按保存的语言 ("zh" 默认, "en") 配置的资源
	 */
	public static Resources getResources() {
		// Read on every call outside the lock, so a saved language change takes effect on the next
		// lookup.
		String lang = BolaawApplication.sharedPreferences.getString("language", "zh");
		synchronized (LOCK) {
			if (!lang.equals(resLang)) {
				// Copies the base configuration and swaps only the locale, so density and other
				// settings stay the same.
				Configuration conf = new Configuration(mContext.getResources().getConfiguration());
				conf.setLocale(new Locale(lang));
				langRes = mContext.createConfigurationContext(conf).getResources();
				resLang = lang;
			}
			return langRes;
		}
	}

	/**
	 * 名为 name 的字符串资源, 没有时返回 name
	 */
	public static String getAppString(String name) {
		Resources res = getResources();
		// getIdentifier returns 0 for an unknown name, and the name itself is returned instead; a
		// missing key foo displays as foo.
		int id = res.getIdentifier(name, "string", getPackegeName());
		return id == 0 ? name : res.getString(id);
	}

	/**
	 * 登录账号类型: 全数字为手机号
	 */
	public String getLoginIDType(String zone, String name) {
		// "12345" gives Mobile, while "abc1" and an empty name give UserName, since \d+ needs at
		// least one digit and only digits.
		return name.matches("\\d+") ? "Mobile" : "UserName";
	}

	public static String getPackegeName() {
		return mContext.getPackageName();
	}

	/**
	 * 本地有而服务器已没有的 id
	 */
	public static List<String> getDeletedID(List<String> local, String[] server) {
		// contains scans the server ids once for each local id. Duplicate local ids are all kept.
		List<String> serverIds = Arrays.asList(server);
		List<String> dels = new ArrayList<String>();
		for (String id : local) {
			if (!serverIds.contains(id)) {
				dels.add(id);
			}
		}
		return dels;
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static String removeAllSpace(String s) {
		// Removes every whitespace character, including tabs and newlines, not only spaces.
		return s.replaceAll("\\s", "");
	}

	/**
	 * 追加到逗号列表
	 */
	public static String addToSQL(String list, String item) {
		// A null or empty list gives just item, and "a,b" plus "c" gives "a,b,c". Items are
		// neither quoted nor escaped.
		return isEmpty(list) ? item : list + "," + item;
	}

	public static int getScreenWight(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static String longTimeToDateStr(long ms) {
		// Formats in the default time zone, so the same milliseconds display differently across
		// zones.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(ms));
	}
}
