package com.minetro.stub;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stands in for the app's server: the thinking entries that CalawaService.ThinkingSyn sends, kept in
 * memory per user with the server's ids and times (ms as text).
 */
class ThinkingStub {

	/** id -> {username, content, time, createTime} */
	private final Map<String, String[]> entries = new ConcurrentHashMap<>();
	private final AtomicInteger lastId = new AtomicInteger();

	static void install(StubServer s) {
		ThinkingStub t = new ThinkingStub();
		s.command("BLCOMM_SET_ADD_THINKING", t::add);
		s.command("BLCOMM_SET_EDIT_THINKING", t::edit);
		s.command("BLCOMM_SET_DEL_THINKING", t::del);
	}

	JSONObject add(JSONObject req) {
		String id = String.valueOf(lastId.incrementAndGet()), now = String.valueOf(System.currentTimeMillis());
		entries.put(id, new String[] { req.optString("username"), req.optString("content"), now, now });
		return new JSONObject(Map.of("result", true, "id", id, "time", now, "createTime", now));
	}

	JSONObject edit(JSONObject req) {
		String[] e = entries.get(req.optString("id"));
		if (e == null) {
			return new JSONObject(Map.of("result", false));
		}
		e[1] = req.optString("content");
		e[2] = String.valueOf(System.currentTimeMillis());
		return new JSONObject(Map.of("result", true, "time", e[2]));
	}

	/** Only the owner's entry is removed. */
	JSONObject del(JSONObject req) {
		String[] e = entries.get(req.optString("id"));
		boolean own = e != null && e[0].equals(req.optString("username"));
		if (own) {
			entries.remove(req.optString("id"));
		}
		return new JSONObject(Map.of("result", own));
	}
}
