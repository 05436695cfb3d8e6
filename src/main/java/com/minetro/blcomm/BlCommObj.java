/*
 * Builds a JSON command for the server by passing each attribute on to BlJSON.addAttrib.
 */
package com.minetro.blcomm;

/**
 * 发送给服务器的命令参数
 */
public class BlCommObj extends BlJSON {

	public void addAttribute(String key, String value) {
		addAttrib(key, value);
	}
}
