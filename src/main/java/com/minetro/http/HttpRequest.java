/*
 * Sends a GET or a form POST with HttpURLConnection and reads the whole response as UTF-8 text.
 * Any failure, including an HTTP error status, gives an empty string.
 */
package com.minetro.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP 请求, 返回响应正文, 失败时返回 ""
 */
public class HttpRequest {

	public static String sendGet(String url, String param) {
		// param is appended as it is, so it must already be URL-encoded.
		return send(url + "?" + param, null);
	}

	public static String sendPost(String url, String param) {
		return send(url, param);
	}

	private static String send(String url, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Allows 10 s to connect and 20 s between reads.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			in.close();
			return bos.toString("UTF-8");
		} catch (Exception e) {
			return "";
		} finally {
			if (conn != null) {
				// Runs on success and on failure alike to release the connection.
				conn.disconnect();
			}
		}
	}
}
