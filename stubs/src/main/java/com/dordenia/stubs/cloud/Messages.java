package com.dordenia.stubs.cloud;

/*
 * The cloud stand-in's messages (the /message/ paths that framework.transmit.access.TransmitCloudAccesser
 * calls: shares between users and devices), part of CloudServer. A message sent is kept with its
 * attachments and handed to each receiver named in it ("name<id>;" as the program writes them: a user
 * id, or a guest id for the guest paths), in the order sent; a receiver's status of a message
 * (changestatus) is kept beside it. Replies are the plain bodies the program reads: the message id, a
 * JSON list or message, an attachment's bytes.
 */

import java.util.Base64;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

class Messages {

	private static final long MAX_SEND_SIZE = 100L * 1024 * 1024;
	private final JSONObject state;

	Messages(JSONObject state) {
		this.state = state;
		if (!state.has("messages")) {
			state.put("messages", new JSONArray());
		}
	}

	/** the reply body, or the bytes of an attachment for /message/loadattachment */
	Object handle(String path, Map<String, String> query, Map<String, CloudSync.Part> parts, String receiverId) {
		JSONArray messages = state.getJSONArray("messages");
		switch (path) {
		case "/message/maxsendsize":
			return String.valueOf(MAX_SEND_SIZE);
		case "/message/sendmessage": {
			if (parts == null || parts.get("message") == null) {
				throw new IllegalArgumentException("message expected");
			}
			JSONObject message = new JSONObject(parts.get("message").text());
			String msgId = UUID.randomUUID().toString().replace("-", "");
			JSONArray attachments = new JSONArray();
			JSONObject files = new JSONObject();
			for (Map.Entry<String, CloudSync.Part> part : parts.entrySet()) {
				if (!part.getKey().equals("message")) {
					attachments.put(new JSONObject().put("attachid", part.getKey()).put("filename", part.getKey()).put("size", part.getValue().bytes.length));
					files.put(part.getKey(), Base64.getEncoder().encodeToString(part.getValue().bytes));
				}
			}
			messages.put(message.put("msgid", msgId).put("receiveTime", System.currentTimeMillis()).put("attachments", attachments.toString())
					.put("files", files).put("status", new JSONObject()));
			return msgId;
		}
		case "/message/fetch":
		case "/message/guestfetch": {
			JSONArray ret = new JSONArray();
			// the messages after the last one the receiver has (all when it names none known)
			int from = 0;
			for (int i = 0; i < messages.length(); i++) {
				if (messages.getJSONObject(i).getString("msgid").equals(query.get("lastmsgid"))) {
					from = i + 1;
				}
			}
			for (int i = from; i < messages.length(); i++) {
				JSONObject m = messages.getJSONObject(i);
				if (m.optString("channel").equals(query.get("channel")) && isFor(m, receiverId) && !m.getJSONObject("status").has(receiverId)) {
					ret.put(new JSONObject().put("msgid", m.get("msgid")).put("sender", m.opt("sender")).put("channel", m.opt("channel"))
							.put("subject", m.opt("subject")).put("receiveTime", m.get("receiveTime")));
				}
			}
			return ret.toString();
		}
		case "/message/get":
		case "/message/guestget": {
			JSONObject m = find(query.get("msgid"), receiverId);
			JSONObject ret = new JSONObject(m.toString());
			ret.remove("files");
			ret.remove("status");
			return ret.toString();
		}
		case "/message/fetchmsgstatus": {
			// each message's status for its receiver, 0 while the receiver has set none
			JSONArray ret = new JSONArray();
			for (String msgId : query.getOrDefault("msgids", "").split(",")) {
				ret.put(new JSONObject().put("msgid", msgId).put("status", find(msgId, receiverId).getJSONObject("status").optInt(receiverId, 0)));
			}
			return ret.toString();
		}
		case "/message/changestatus":
		case "/message/guestchangestatus":
			find(query.get("msgid"), receiverId).getJSONObject("status").put(receiverId, Integer.parseInt(query.getOrDefault("status", "0")));
			return "";
		case "/message/loadattachment": {
			String file = find(query.get("msgid"), receiverId).getJSONObject("files").optString(query.getOrDefault("attachid", ""), null);
			if (file == null) {
				throw new IllegalArgumentException("no attachment " + query.get("attachid"));
			}
			return Base64.getDecoder().decode(file);
		}
		case "/message/delete":
			// out of the receiver's cache: not fetched again
			find(query.get("msgid"), receiverId).getJSONObject("status").put(receiverId, -1);
			return "";
		case "/message/save": {
			JSONObject m = find(query.get("msgid"), receiverId);
			if (m.optJSONArray("archive") == null) {
				m.put("archive", new JSONArray());
			}
			m.getJSONArray("archive").put(receiverId);
			return "";
		}
		case "/message/archive/fetch": {
			JSONArray ret = new JSONArray();
			for (int i = 0; i < messages.length(); i++) {
				JSONObject m = messages.getJSONObject(i);
				if (m.optString("channel").equals(query.get("channel")) && archived(m, receiverId)) {
					ret.put(new JSONObject().put("msgid", m.get("msgid")).put("sender", m.opt("sender")).put("channel", m.opt("channel"))
							.put("subject", m.opt("subject")).put("receiveTime", m.get("receiveTime")));
				}
			}
			return ret.toString();
		}
		case "/message/archive/get":
		case "/message/archive/delete": {
			JSONObject m = find(query.get("msgid"), receiverId);
			if (!archived(m, receiverId)) {
				throw new IllegalArgumentException("not archived " + query.get("msgid"));
			}
			if (path.endsWith("/delete")) {
				JSONArray left = new JSONArray();
				for (Object holder : m.getJSONArray("archive")) {
					if (!holder.equals(receiverId)) {
						left.put(holder);
					}
				}
				m.put("archive", left);
				return "";
			}
			JSONObject ret = new JSONObject(m.toString());
			ret.remove("files");
			ret.remove("status");
			ret.remove("archive");
			return ret.toString();
		}
		default:
			throw new IllegalArgumentException("no such path: " + path);
		}
	}

	/** whether the receiver saved the message to its archive (/message/save) */
	private static boolean archived(JSONObject message, String receiverId) {
		JSONArray archive = message.optJSONArray("archive");
		for (int i = 0; archive != null && i < archive.length(); i++) {
			if (archive.get(i).equals(receiverId)) {
				return true;
			}
		}
		return false;
	}

	/** /message/send, the Channel's cloud messages (DordeniaChannelCloudAccesser): the message as JSON, no attachments */
	String send(JSONObject message) {
		String msgId = UUID.randomUUID().toString().replace("-", "");
		state.getJSONArray("messages").put(message.put("msgid", msgId).put("receiveTime", System.currentTimeMillis())
				.put("files", new JSONObject()).put("status", new JSONObject()));
		return msgId;
	}

	private static boolean isFor(JSONObject message, String receiverId) {
		return message.optString("receivers").contains("<" + receiverId + ">");
	}

	/** the message sent under this id, whoever it is for */
	JSONObject sent(String msgId) {
		JSONArray messages = state.getJSONArray("messages");
		for (int i = 0; i < messages.length(); i++) {
			if (messages.getJSONObject(i).getString("msgid").equals(msgId)) {
				return messages.getJSONObject(i);
			}
		}
		return null;
	}

	private JSONObject find(String msgId, String receiverId) {
		JSONArray messages = state.getJSONArray("messages");
		for (int i = 0; i < messages.length(); i++) {
			JSONObject m = messages.getJSONObject(i);
			if (m.getString("msgid").equals(msgId) && isFor(m, receiverId)) {
				return m;
			}
		}
		throw new IllegalArgumentException("no message " + msgId);
	}
}
