/*
 * Wraps an org.json JSONObject for data exchanged with the server. Reads never throw and fall back
 * to defaults, writes log errors instead of throwing, and toString gives the JSON text.
 */
package com.minetro.blcomm;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与服务器交换的 JSON 对象
 */
public class BlJSON {

	protected JSONObject json;

	public BlJSON() {
		json = new JSONObject();
	}

	/**
	 * 解析 JSON 文本, 无法解析时为空对象
	 */
	public BlJSON(String text) {
		try {
			json = new JSONObject(text);
		} catch (JSONException e) {
			json = new JSONObject();
		}
	}

	public String getString(String key) {
		// A missing key gives the empty string, so callers test with equals("") rather than for
		// null.
		return json.optString(key, "");
	}

	public String getStr(String key) {
		return getString(key);
	}

	public boolean getBoolean(String key) {
		return json.optBoolean(key);
	}

	/**
	 * 设置属性 (String, int, long, boolean)
	 */
	public void addAttrib(String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 追加到以逗号连接的列表
	 */
	public void addJoinAttrib(String key, long value) {
		String old = getString(key);
		// Example: with "5" already stored, adding 7 stores "5,7"; with nothing stored, it stores
		// "7".
		addAttrib(key, old.equals("") ? String.valueOf(value) : old + "," + value);
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
