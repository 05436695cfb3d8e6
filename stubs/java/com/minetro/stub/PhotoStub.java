package com.minetro.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the app's photo server: the multipart upload of a story (/upload/photo, saveFile and
 * editFile), each user's picture list (/gallery) and the stored pictures (/images + filePath).
 * Data is kept only while it runs.
 */
class PhotoStub {

	private final Map<String, List<JSONObject>> users = new HashMap<>();
	private final Map<String, byte[]> images = new HashMap<>();
	private int next;

	static void install(StubServer s) {
		PhotoStub p = new PhotoStub();
		s.http("/upload/", wrap(p::upload));
		s.http("/gallery", wrap(p::gallery));
		s.http("/images/", wrap(p::image));
	}

	interface Handler {
		void handle(HttpExchange ex) throws Exception;
	}

	/** a failed request is answered with 500 */
	private static HttpHandler wrap(Handler h) {
		return ex -> {
			try {
				h.handle(ex);
			} catch (Exception e) {
				e.printStackTrace();
				send(ex, 500, new byte[0]);
			}
		};
	}

	private void upload(HttpExchange ex) throws Exception {
		Map<String, String> f = new HashMap<>();
		Map<String, byte[]> files = new HashMap<>();
		parse(ex, f, files);
		List<JSONObject> list = list(f.get("username"));
		boolean edit = "editFile".equals(f.get("type"));
		// editFile: the story is the pictures with the title of photo_id's picture
		JSONObject story = edit ? find(list, "photo_id", f.get("photo_id")) : null;
		if (edit && story == null) {
			// no such story: the edit is refused
			send(ex, 200, new JSONObject().put("result", false).toString().getBytes(StandardCharsets.UTF_8));
			return;
		}
		String title = story == null ? f.get("title") : story.optString("title");
		StringBuilder ids = new StringBuilder(), paths = new StringBuilder(), edits = new StringBuilder(), dels = new StringBuilder();
		for (int i = 0; f.containsKey("photo_id" + i); i++) {
			String state = f.get("state" + i);
			JSONObject p = find(list, "photo_id", f.get("photo_id" + i));
			if (state.equals("4")) {
				f.put("del_filePaths", f.getOrDefault("del_filePaths", "") + "," + f.get("filePath" + i));
				continue;
			}
			if (p == null) {
				// a new picture gets a filePath
				p = new JSONObject().put("photo_id", f.get("photo_id" + i)).put("title", title)
						.put("photo_type", Integer.parseInt(f.getOrDefault("photo_type", "0")));
				p.put("filePath", "/" + f.get("username") + "/" + (++next) + ".jpg");
				list.add(p);
			} else if (state.equals("3")) {
				edits.append(",").append(p.getString("filePath"));
			}
			if (files.containsKey("file" + i)) {
				images.put(p.getString("filePath"), files.get("file" + i));
			}
			p.put("content", f.get("content")).put("time", f.get("time"));
			for (String k : new String[]{ "angle", "mirrorX", "mirrorY" }) {
				p.put(k, Integer.parseInt(f.get(k + i)));
			}
			ids.append(",").append(p.getString("photo_id"));
			paths.append(",").append(p.getString("filePath"));
		}
		JSONObject r = new JSONObject().put("result", true).put("type", f.get("type")).put("title", title);
		if (edit) {
			for (String path : f.getOrDefault("del_filePaths", "").split(",")) {
				JSONObject p = find(list, "filePath", path);
				if (p != null) {
					list.remove(p);
					images.remove(path);
					dels.append(",").append(path);
				}
			}
			for (JSONObject p : list) {
				if (p.optString("title").equals(title)) {
					p.put("content", f.get("content")).put("time", f.get("time"));
				}
			}
			r.put("content", f.get("content")).put("time", f.get("time")).put("del_filePaths", cut(dels)).put("edit_filePaths", cut(edits));
		}
		send(ex, 200, r.put("photo_ids", cut(ids)).put("filePaths", cut(paths)).toString().getBytes(StandardCharsets.UTF_8));
	}

	private void gallery(HttpExchange ex) throws Exception {
		String q = ex.getRequestURI().getRawQuery();
		String user = URLDecoder.decode(q.substring(q.indexOf("username=") + 9), "UTF-8");
		send(ex, 200, new JSONObject().put("result", true).put("list", new JSONArray(list(user))).toString().getBytes(StandardCharsets.UTF_8));
	}

	private void image(HttpExchange ex) throws IOException {
		byte[] b = images.get(ex.getRequestURI().getPath().substring("/images".length()));
		send(ex, b == null ? 404 : 200, b == null ? new byte[0] : b);
	}

	private List<JSONObject> list(String user) {
		return users.computeIfAbsent(user, k -> new ArrayList<>());
	}

	private static JSONObject find(List<JSONObject> list, String key, String value) {
		for (JSONObject p : list) {
			if (p.optString(key).equals(value)) {
				return p;
			}
		}
		return null;
	}

	private static String cut(StringBuilder b) {
		return b.length() == 0 ? "" : b.substring(1);
	}

	/** multipart/form-data: text parts into fields, parts with a filename into files */
	private static void parse(HttpExchange ex, Map<String, String> fields, Map<String, byte[]> files) throws IOException {
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		String boundary = "--" + ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "");
		// ISO-8859-1 keeps every byte as one char
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) {
				continue;
			}
			String h = part.substring(0, head);
			String name = h.replaceAll("(?s).*; name=\"([^\"]*)\".*", "$1");
			byte[] data = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			if (h.contains("filename=")) {
				files.put(name, data);
			} else {
				fields.put(name, new String(data, StandardCharsets.UTF_8));
			}
		}
	}

	private static void send(HttpExchange ex, int code, byte[] b) throws IOException {
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}
}
