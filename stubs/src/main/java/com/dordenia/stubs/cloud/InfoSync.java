/*
 * Each handle call works on the caller's entry under infosync, which user() creates on first use
 * with an update count of 0 and empty records, data and files. setdatas raises the count once per
 * item and stamps it on the record, so getrecords returns those at or above fromcount, sorted by
 * it; an item without data removes the stored data. getfile answers a 404 JSON body instead of
 * throwing when no file is kept.
 */
package com.dordenia.stubs.cloud;

/*
 * The cloud stand-in's explorer sync (the /infosync/ paths that app.explorer.sync.base.SyncCloudAccess
 * calls), part of CloudServer. Per user it keeps the update records of the explorer's data (one per
 * data id, the last put; each put numbered by the user's update count), the data put with each record
 * and the files put for data ids. Replies are {"code":0,"data":...}; a file goes out as
 * application/octet-stream.
 */

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class InfoSync {

	private final JSONObject state;

	InfoSync(JSONObject state) {
		this.state = state;
		if (!state.has("infosync")) {
			state.put("infosync", new JSONObject());
		}
	}

	private JSONObject user(String userId) {
		JSONObject all = state.getJSONObject("infosync");
		if (!all.has(userId)) {
			all.put(userId, new JSONObject().put("updcount", 0).put("records", new JSONObject()).put("data", new JSONObject())
					.put("files", new JSONObject()));
		}
		return all.getJSONObject(userId);
	}

	/** the reply body for a JSON path, or the bytes of a file for /infosync/file/getfile */
	Object handle(String path, Map<String, String> query, JSONObject in, Map<String, CloudSync.Part> parts, String userId) {
		JSONObject u = user(userId);
		JSONObject records = u.getJSONObject("records");
		switch (path) {
		case "/infosync/record/getsyncinfo":
			return ok(new JSONObject().put("transcode", query.getOrDefault("transcode", "1")).put("updcount", u.getInt("updcount"))
					.put("clearcount", 0).put("cleartime", 0));
		case "/infosync/record/getrecords": {
			int from = Integer.parseInt(query.getOrDefault("fromcount", "1"));
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (String id : records.keySet()) {
				if (records.getJSONObject(id).getInt("updcount") >= from) {
					list.add(records.getJSONObject(id));
				}
			}
			list.sort((a, b) -> Integer.compare(a.getInt("updcount"), b.getInt("updcount")));
			return ok(new JSONArray(list));
		}
		case "/infosync/record/getbydataids": {
			JSONArray ret = new JSONArray();
			for (String id : ids(query)) {
				if (records.has(id)) {
					ret.put(records.getJSONObject(id));
				}
			}
			return ok(ret);
		}
		case "/infosync/record/calculatespacechange": {
			long change = 0;
			JSONArray datas = new JSONArray(in.optString("datas", "[]"));
			for (int i = 0; i < datas.length(); i++) {
				JSONObject one = datas.getJSONObject(i);
				JSONObject old = records.optJSONObject(one.optString("dataid"));
				change += one.optLong("datasize") - (old == null ? 0 : old.optLong("datasize"));
			}
			return ok(change);
		}
		case "/infosync/data/getbyids": {
			JSONArray ret = new JSONArray();
			for (String id : ids(query)) {
				if (u.getJSONObject("data").has(id)) {
					ret.put(new JSONObject().put("dataid", id).put("data", u.getJSONObject("data").getJSONObject(id)));
				}
			}
			return ok(ret);
		}
		case "/infosync/data/setdatas": {
			JSONArray ret = new JSONArray();
			JSONArray datas = new JSONArray(in.optString("datas", "[]"));
			for (int i = 0; i < datas.length(); i++) {
				JSONObject one = datas.getJSONObject(i);
				JSONObject record = one.getJSONObject("record");
				String id = record.getString("dataid");
				int count = u.getInt("updcount") + 1;
				u.put("updcount", count);
				records.put(id, record.put("updcount", count));
				if (one.has("data")) {
					u.getJSONObject("data").put(id, one.getJSONObject("data"));
				} else {
					u.getJSONObject("data").remove(id);
				}
				ret.put(new JSONObject().put("dataid", id).put("datatype", record.opt("datatype")).put("resultcode", 0).put("error", "")
						.put("updcount", count));
			}
			return ok(ret);
		}
		case "/infosync/file/putfile": {
			CloudSync.Part file = parts == null ? null : parts.get("file");
			if (file == null || parts.get("dataid") == null) {
				throw new IllegalArgumentException("dataid and file expected");
			}
			JSONObject files = u.getJSONObject("files");
			files.put(parts.get("dataid").text(), Base64.getEncoder().encodeToString(file.bytes));
			return ok(new JSONObject().put("fileid", files.length()));
		}
		case "/infosync/file/getfile": {
			String file = u.getJSONObject("files").optString(query.getOrDefault("dataid", ""), null);
			if (file == null) {
				return new JSONObject().put("code", 404).put("message", "no file for " + query.get("dataid")).toString();
			}
			return Base64.getDecoder().decode(file);
		}
		default:
			throw new IllegalArgumentException("no such path: " + path);
		}
	}

	private static List<String> ids(Map<String, String> query) {
		List<String> ids = new ArrayList<String>();
		for (String id : query.getOrDefault("dataids", "").split(",")) {
			if (!id.isEmpty()) {
				ids.add(id);
			}
		}
		return ids;
	}

	private static String ok(Object data) {
		return new JSONObject().put("code", 0).put("data", data).toString();
	}
}
