package com.minetro.stub;

import static java.nio.charset.StandardCharsets.UTF_8;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the app's server: the plan plugin (/plugins/PlanPlugin/plan, type=set and type=all over HTTP)
 * and the commands BLCOMM_SET_DEL_TODO and BLCOMM_GET_FIND_TODO_FOR_ID. Plans are kept in memory while it runs.
 */
class PlanStub {
	private static final String MARK = StubServer.MARK;

	/** A plan on the server; times are ms as text */
	private static class Plan {
		String id, username, content, time, createTime;
	}

	private final Map<String, Plan> plans = new LinkedHashMap<>();
	/** deleted id -> { username, time of the delete } */
	private final Map<String, String[]> dels = new LinkedHashMap<>();
	private long lastId, lastTime;

	static void install(StubServer s) {
		PlanStub p = new PlanStub();
		s.http("/plugins/PlanPlugin/plan", ex -> {
			String q = "POST".equals(ex.getRequestMethod()) ? new String(ex.getRequestBody().readAllBytes(), UTF_8) : ex.getRequestURI().getRawQuery();
			JSONObject a;
			try {
				a = param(q, "type").equals("set") ? p.set(new JSONObject(param(q, "jsonStr")))
						: p.all(param(q, "username"), Long.parseLong(param(q, "lastTime")));
			} catch (JSONException e) {
				throw new IOException(e);
			}
			byte[] b = a.toString().getBytes(UTF_8);
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		s.command("BLCOMM_SET_DEL_TODO", j -> p.del(j.optString("username"), j.optString("id")));
		s.command("BLCOMM_GET_FIND_TODO_FOR_ID", j -> p.find(j.optString("username"), j.optString("id")));
	}

	private static String param(String q, String name) {
		for (String kv : q.split("&")) {
			if (kv.startsWith(name + "=")) {
				return URLDecoder.decode(kv.substring(name.length() + 1), UTF_8);
			}
		}
		return "";
	}

	/** now in ms, never the same twice, so "time > lastTime" misses nothing */
	private String tick() {
		lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
		return String.valueOf(lastTime);
	}

	private static JSONObject answer(Plan p) {
		return p == null ? new JSONObject(Map.of("result", false))
				: new JSONObject(Map.of("result", true, "id", p.id, "time", p.time, "createTime", p.createTime, "content", p.content));
	}

	/** with an id: edits that plan; without: adds one for username */
	synchronized JSONObject set(JSONObject j) {
		Plan p = plans.get(j.optString("id"));
		if (p == null && j.has("id")) {
			return answer(null);
		}
		if (p == null) {
			p = new Plan();
			p.id = String.valueOf(++lastId);
			p.username = j.optString("username");
			p.createTime = tick();
			plans.put(p.id, p);
		}
		p.content = j.optString("content");
		p.time = tick();
		return answer(p);
	}

	/** the user's plans changed after since, all their ids, and the ids deleted after since; "no" when they have none */
	synchronized JSONObject all(String username, long since) {
		List<String> ids = new ArrayList<>(), times = new ArrayList<>(), creates = new ArrayList<>(), contents = new ArrayList<>(),
				allIds = new ArrayList<>(), deleted = new ArrayList<>();
		for (Plan p : plans.values()) {
			if (p.username.equals(username)) {
				allIds.add(p.id);
				if (Long.parseLong(p.time) > since) {
					ids.add(p.id);
					times.add(p.time);
					creates.add(p.createTime);
					contents.add(p.content);
				}
			}
		}
		if (allIds.isEmpty()) {
			return new JSONObject(Map.of("result", "no"));
		}
		for (Map.Entry<String, String[]> d : dels.entrySet()) {
			if (d.getValue()[0].equals(username) && Long.parseLong(d.getValue()[1]) > since) {
				deleted.add(d.getKey());
			}
		}
		return new JSONObject(Map.of("result", true, "ids", String.join(MARK, ids), "times", String.join(MARK, times),
				"createTimes", String.join(MARK, creates), "contents", String.join(MARK, contents),
				"all_ids", String.join(MARK, allIds), "dels", String.join(MARK, deleted)));
	}

	synchronized JSONObject del(String username, String id) {
		Plan p = find(username, id).optBoolean("result") ? plans.remove(id) : null;
		if (p != null) {
			dels.put(id, new String[] { username, tick() });
		}
		return new JSONObject(Map.of("result", p != null));
	}

	synchronized JSONObject find(String username, String id) {
		Plan p = plans.get(id);
		return answer(p != null && p.username.equals(username) ? p : null);
	}
}
