/*
 * Each handle call reads and changes the commu object in the shared state, which the constructor
 * seeds once with empty rooms, members, messages and a counter. Rooms are keyed by subject id,
 * while members and messages are flat lists scanned in full; member() gates sending and reading,
 * so a user sees only messages of rooms they joined. Creating a room or adding a member twice
 * returns the existing id, and nextId numbers rooms, members and messages from one counter, so a
 * first room, member and message get 1, 2 and 3.
 */
package com.dordenia.stubs.cloud;

/*
 * The cloud stand-in's discussion rooms (the /commu/ paths that framework.commu.access.CloudAccessor
 * calls), part of CloudServer. A room is kept per subject (an item's id) with its members and messages;
 * rooms and members are numbered across all rooms, messages too, in the order they come. Replies are
 * {"code":0,"data":...}; a list goes out as its JSON text, as the program reads it.
 */

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class Commu {

	private final JSONObject state;

	Commu(JSONObject state) {
		this.state = state;
		if (!state.has("commu")) {
			state.put("commu", new JSONObject().put("rooms", new JSONObject()).put("members", new JSONArray()).put("messages", new JSONArray())
					.put("nextid", 1));
		}
	}

	Object handle(String path, Map<String, String> query, String body, String userId) {
		JSONObject commu = state.getJSONObject("commu");
		JSONObject rooms = commu.getJSONObject("rooms");
		long now = System.currentTimeMillis();
		switch (path) {
		case "/commu/room/getbysubject": {
			JSONObject room = rooms.optJSONObject(query.getOrDefault("subjectid", ""));
			return ok(new JSONArray(room == null ? new Object[0] : new Object[] { room }).toString());
		}
		case "/commu/room/getbyuser": {
			JSONArray ret = new JSONArray();
			for (String subjectId : rooms.keySet()) {
				if (member(subjectId, userId) != null) {
					ret.put(rooms.getJSONObject(subjectId));
				}
			}
			return ok(ret.toString());
		}
		case "/commu/room/create": {
			JSONObject in = new JSONObject(body);
			String subjectId = in.getString("subjectid");
			if (!rooms.has(subjectId)) {
				rooms.put(subjectId, new JSONObject().put("roomid", nextId()).put("subjectid", subjectId).put("subject", in.optString("subject"))
						.put("moduleid", in.optString("moduleid")).put("organizer", in.optString("organizer", userId)).put("creator", userId).put("createtime", now).put("updatetime", now)
						.put("memberuptime", now));
			}
			return ok(rooms.getJSONObject(subjectId).getInt("roomid"));
		}
		case "/commu/room/needupgrade":
			return ok(false);
		case "/commu/room/batchcreate":
		case "/commu/room/unifyprocess":
			return ok(new JSONArray().toString());
		case "/commu/member/getbysubject": {
			JSONArray ret = new JSONArray();
			JSONArray members = commu.getJSONArray("members");
			for (int i = 0; i < members.length(); i++) {
				JSONObject m = members.getJSONObject(i);
				if (m.getString("subjectid").equals(query.get("subjectid"))
						&& (query.get("userid") == null || m.getString("userid").equals(query.get("userid")))) {
					ret.put(m);
				}
			}
			return ok(ret.toString());
		}
		case "/commu/member/add": {
			JSONObject in = new JSONObject(body);
			String subjectId = in.getString("subjectid");
			JSONObject way = in.optJSONObject("joinway");
			String member = way == null || way.optString("userid").isEmpty() ? userId : way.getString("userid");
			if (!rooms.has(subjectId)) {
				throw new IllegalArgumentException("no room for " + subjectId);
			}
			if (member(subjectId, member) == null) {
				boolean organizer = member.equals(rooms.getJSONObject(subjectId).optString("organizer"));
				commu.getJSONArray("members").put(new JSONObject().put("memberid", nextId()).put("subjectid", subjectId).put("userid", member)
						.put("joinway", (way == null ? new JSONObject() : way).toString()).put("nickname", member).put("role", organizer ? 1 : 0)
						.put("status", 0).put("jointime", now).put("updatetime", now));
			}
			return ok(member(subjectId, member).getInt("memberid"));
		}
		case "/commu/message/send": {
			JSONObject in = new JSONObject(body);
			String subjectId = in.getString("subjectid");
			if (member(subjectId, userId) == null) {
				throw new IllegalArgumentException(userId + " is no member of " + subjectId);
			}
			int id = nextId();
			commu.getJSONArray("messages").put(new JSONObject(in.toString()).put("messageid", id).put("sender", userId).put("sendtime", now)
					.put("receivetime", now).put("updatetime", now).put("status", 0));
			return ok(id);
		}
		case "/commu/message/querybysubject": {
			JSONArray ret = new JSONArray();
			int after = Integer.parseInt(query.getOrDefault("messageid", "0"));
			JSONArray messages = commu.getJSONArray("messages");
			for (int i = 0; i < messages.length(); i++) {
				JSONObject m = messages.getJSONObject(i);
				if (m.getString("subjectid").equals(query.get("subjectid")) && m.getInt("messageid") > after && member(m.getString("subjectid"), userId) != null) {
					ret.put(m);
				}
			}
			return ok(ret.toString());
		}
		case "/commu/message/get": {
			JSONArray ret = new JSONArray();
			String ids = "," + query.getOrDefault("messageids", "") + ",";
			JSONArray messages = commu.getJSONArray("messages");
			for (int i = 0; i < messages.length(); i++) {
				JSONObject m = messages.getJSONObject(i);
				if (ids.contains("," + m.getInt("messageid") + ",") && member(m.getString("subjectid"), userId) != null) {
					ret.put(m);
				}
			}
			return ok(ret.toString());
		}
		case "/commu/message/lastread":
			return ok(true);
		default:
			throw new IllegalArgumentException("no such path: " + path);
		}
	}

	/** the user ids of the room's members */
	List<String> members(String subjectId) {
		List<String> ret = new ArrayList<>();
		JSONArray members = state.getJSONObject("commu").getJSONArray("members");
		for (int i = 0; i < members.length(); i++) {
			if (members.getJSONObject(i).getString("subjectid").equals(subjectId)) {
				ret.add(members.getJSONObject(i).getString("userid"));
			}
		}
		return ret;
	}

	private JSONObject member(String subjectId, String userId) {
		JSONArray members = state.getJSONObject("commu").getJSONArray("members");
		for (int i = 0; i < members.length(); i++) {
			JSONObject m = members.getJSONObject(i);
			if (m.getString("subjectid").equals(subjectId) && m.getString("userid").equals(userId)) {
				return m;
			}
		}
		return null;
	}

	private int nextId() {
		JSONObject commu = state.getJSONObject("commu");
		int id = commu.getInt("nextid");
		commu.put("nextid", id + 1);
		return id;
	}

	private static String ok(Object data) {
		return new JSONObject().put("code", 0).put("data", data).toString();
	}
}
