package com.dordenia.stubs.cloud;

/*
 * The cloud stand-in's data sync (the /cloudsync/ paths that framework.datasync.cloud.access.CloudAccessor
 * calls), part of CloudServer. Per user and module it keeps the change log (update records, numbered
 * from 1) and the business data last put for each data id; sessions are held in memory and lapse when
 * not held for SESSION_LAPSE ms. Replies are {"code":0,"data":...}; record lists and business data go
 * out as zip files (updrecords.json or result.json; one file per data id beside a result.json). An
 * upload is taken in two steps as the program sends it: calculatespacechange hands over a page's
 * records (and answers the space they change), async_putbsndatas the data of the page; when the last
 * part of a page has come the records are added to the log and the data stored.
 */

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

class CloudSync {

	static final long SESSION_LAPSE = 60000;

	/** an open session: its user, last hold, the records handed over per page, the pending async result */
	private static class Session {
		String userId;
		long held = System.currentTimeMillis();
		final Map<String, JSONArray> pageRecords = new HashMap<String, JSONArray>();
		final Map<String, Map<String, byte[]>> pageData = new HashMap<String, Map<String, byte[]>>();
		String[] wantedIds = new String[0];
		JSONObject asyncResult = new JSONObject().put("finished", 1);
	}

	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private final JSONObject state;

	CloudSync(JSONObject state) {
		this.state = state;
		if (!state.has("sync")) {
			state.put("sync", new JSONObject());
		}
	}

	/** the bytes of business data the user keeps here */
	long usedSpace(String userId) {
		long used = 0;
		JSONObject modules = state.getJSONObject("sync").optJSONObject(userId);
		for (String m : modules == null ? new String[0] : JSONObject.getNames(modules) == null ? new String[0] : JSONObject.getNames(modules)) {
			JSONObject data = modules.getJSONObject(m).getJSONObject("data");
			for (String id : data.keySet()) {
				used += Base64.getDecoder().decode(data.getString(id)).length;
			}
		}
		return used;
	}

	/**
	 * Answers a /cloudsync/ path: a String body, a byte[] zip, or a Failure-like object[]{http, code, msg}
	 * is built by the caller from the thrown IllegalArgumentException.
	 */
	Object handle(String path, Map<String, String> query, JSONObject in, Map<String, Part> parts, String userId) throws IOException {
		long now = System.currentTimeMillis();
		sessions.values().removeIf(s -> now - s.held > SESSION_LAPSE);
		switch (path) {
		case "/cloudsync/session/getcount":
			int open = 0;
			for (Session s : sessions.values()) {
				open += s.userId.equals(userId) ? 1 : 0;
			}
			return api(open);
		case "/cloudsync/session/create":
			Session created = new Session();
			created.userId = userId;
			String id = UUID.randomUUID().toString().replace("-", "");
			sessions.put(id, created);
			return api(id);
		default:
		}
		String sessionId = query.containsKey("sessionid") ? query.get("sessionid")
				: parts != null && parts.containsKey("sessionid") ? parts.get("sessionid").text() : in.optString("sessionid");
		Session session = sessions.get(sessionId);
		if (session == null || !session.userId.equals(userId)) {
			throw new IllegalArgumentException("no such session: " + sessionId);
		}
		session.held = now;
		String moduleId = query.containsKey("moduleid") ? query.get("moduleid")
				: parts != null && parts.containsKey("moduleid") ? parts.get("moduleid").text() : in.optString("moduleid");
		switch (path) {
		case "/cloudsync/session/finish":
		case "/cloudsync/session/abort":
			sessions.remove(sessionId);
			return api(JSONObject.NULL);
		case "/cloudsync/session/hold":
			return api(JSONObject.NULL);
		case "/cloudsync/sync/getcurrentinfo":
			JSONObject module = module(userId, moduleId);
			return api(new JSONObject().put("transcode", "1").put("updcount", module.getJSONArray("records").length())
					.put("clearcount", module.getInt("clearcount")));
		case "/cloudsync/sync/getupdrecords":
			JSONArray records = module(userId, moduleId).getJSONArray("records");
			JSONArray page = new JSONArray();
			int start = Integer.parseInt(query.get("startindex")), end = Integer.parseInt(query.get("endindex"));
			for (int i = Math.max(1, start); i <= Math.min(end, records.length()); i++) {
				// a record that a later one of the same data id supersedes is left out: the program takes one
				// record per data id, and the data kept is the last put
				boolean superseded = false;
				for (int j = i; j < records.length() && !superseded; j++) {
					superseded = records.getJSONObject(j).getString("dataid").equals(records.getJSONObject(i - 1).getString("dataid"));
				}
				if (!superseded) {
					page.put(records.getJSONObject(i - 1));
				}
			}
			Map<String, byte[]> files = new HashMap<String, byte[]>();
			if (page.length() > 0) {
				files.put("updrecords.json", page.toString().getBytes(StandardCharsets.UTF_8));
			} else {
				files.put("result.json", "{\"code\":0}".getBytes(StandardCharsets.UTF_8));
			}
			return zip(files);
		case "/cloudsync/sync/async_putbsndataids":
			session.wantedIds = in.optString("bsndataids").isEmpty() ? new String[0] : in.getString("bsndataids").split(",");
			session.asyncResult = new JSONObject().put("finished", 1);
			return api(JSONObject.NULL);
		case "/cloudsync/sync/get_asyncresult":
			return api(session.asyncResult);
		case "/cloudsync/sync/getbsndatas":
			JSONObject data = module(userId, moduleId).getJSONObject("data");
			Map<String, byte[]> out = new HashMap<String, byte[]>();
			for (String wanted : session.wantedIds) {
				if (data.has(wanted)) {
					out.put(wanted, Base64.getDecoder().decode(data.getString(wanted)));
				}
			}
			out.put("result.json", "{\"code\":0}".getBytes(StandardCharsets.UTF_8));
			return zip(out);
		case "/cloudsync/space/calculatespacechange":
			JSONArray handed = new JSONArray(parts.get("file").text());
			session.pageRecords.put(moduleId + "/" + parts.get("pageindex").text(), handed);
			JSONObject stored = module(userId, moduleId).getJSONObject("data");
			long change = 0;
			for (int i = 0; i < handed.length(); i++) {
				JSONObject r = handed.getJSONObject(i);
				long old = stored.has(r.getString("dataid")) ? Base64.getDecoder().decode(stored.getString(r.getString("dataid"))).length : 0;
				change += (r.getInt("recordtype") == 3 ? 0 : r.optLong("datasize")) - old;
			}
			return api(change);
		case "/cloudsync/sync/async_putbsndatas":
			String key = moduleId + "/" + parts.get("pageindex").text();
			Map<String, byte[]> received = session.pageData.computeIfAbsent(key, k -> new HashMap<String, byte[]>());
			if (parts.containsKey("file")) {
				received.putAll(unzip(parts.get("file").bytes));
			}
			int count = Integer.parseInt(parts.get("count").text()), index = Integer.parseInt(parts.get("index").text());
			if (index < count) {
				session.asyncResult = new JSONObject().put("finished", 1);
				return api(JSONObject.NULL);
			}
			session.asyncResult = commit(userId, moduleId, session.pageRecords.remove(key), session.pageData.remove(key));
			return api(JSONObject.NULL);
		default:
			throw new IllegalArgumentException("no such path: " + path);
		}
	}

	/** adds a page's records to the module's log and stores (or drops) their data; a record whose data did not come fails */
	private JSONObject commit(String userId, String moduleId, JSONArray records, Map<String, byte[]> data) {
		JSONObject module = module(userId, moduleId);
		JSONArray failed = new JSONArray();
		for (int i = 0; records != null && i < records.length(); i++) {
			JSONObject r = records.getJSONObject(i);
			String dataId = r.getString("dataid");
			if (r.getInt("recordtype") == 3) {
				module.getJSONObject("data").remove(dataId);
			} else if (data.containsKey(dataId)) {
				module.getJSONObject("data").put(dataId, Base64.getEncoder().encodeToString(data.get(dataId)));
			} else if (r.optLong("datasize") > 0) {
				failed.put(dataId);
				continue;
			}
			module.getJSONArray("records").put(new JSONObject().put("dataid", dataId).put("datatype", r.getString("datatype"))
					.put("recordtime", r.getLong("recordtime")).put("recordtype", r.getInt("recordtype")));
		}
		return new JSONObject().put("finished", 1).put("updcount", module.getJSONArray("records").length()).put("failedrecords", failed);
	}

	private JSONObject module(String userId, String moduleId) {
		JSONObject sync = state.getJSONObject("sync");
		if (!sync.has(userId)) {
			sync.put(userId, new JSONObject());
		}
		JSONObject modules = sync.getJSONObject(userId);
		if (!modules.has(moduleId)) {
			modules.put(moduleId, new JSONObject().put("records", new JSONArray()).put("data", new JSONObject()).put("clearcount", 0));
		}
		return modules.getJSONObject(moduleId);
	}

	private static String api(Object data) {
		return new JSONObject().put("code", 0).put("msg", "").put("data", data).toString();
	}

	private static byte[] zip(Map<String, byte[]> files) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(bytes)) {
			for (Map.Entry<String, byte[]> f : files.entrySet()) {
				out.putNextEntry(new ZipEntry(f.getKey()));
				out.write(f.getValue());
				out.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	private static Map<String, byte[]> unzip(byte[] zip) throws IOException {
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			ZipEntry e;
			while ((e = in.getNextEntry()) != null) {
				if (!e.isDirectory()) {
					String name = e.getName().substring(e.getName().lastIndexOf('/') + 1);
					files.put(name, in.readAllBytes());
				}
			}
		}
		return files;
	}

	/** one part of a multipart/form-data request */
	static class Part {
		final byte[] bytes;

		Part(byte[] bytes) {
			this.bytes = bytes;
		}

		String text() {
			return new String(bytes, StandardCharsets.UTF_8);
		}
	}

	/** the parts of a multipart/form-data body by name */
	static Map<String, Part> parseMultipart(byte[] body, String contentType) {
		Map<String, Part> parts = new HashMap<String, Part>();
		int boundaryAt = contentType.indexOf("boundary=");
		if (boundaryAt < 0) {
			return parts;
		}
		byte[] delimiter = ("--" + contentType.substring(boundaryAt + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int headStart = pos + delimiter.length + 2;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
			int next = indexOf(body, delimiter, headStart);
			if (headEnd < 0 || next < 0) {
				break;
			}
			String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
			int nameAt = head.indexOf("name=\"");
			if (nameAt >= 0) {
				String name = head.substring(nameAt + 6, head.indexOf('"', nameAt + 6));
				byte[] value = new byte[next - 2 - (headEnd + 4)];
				System.arraycopy(body, headEnd + 4, value, 0, value.length);
				parts.put(name, new Part(value));
			}
			pos = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
