/*
 * Part of the stand-in for the local PIPS server (see PipsServer): the information base that the explorer
 * (app.explorer ExplorerPipsManager, ExplorerTemplateManager, ExplorerTpManager, ExplorerEnableManager, PipsDao)
 * and the first-run wizard keep through the server, over the account's own database ci_user_<userid>
 * (schema pips, src/main/resources/db/ci_user.sql) and the account's files folder (<pips.data>/<userid>/isdata).
 *
 *   /info/<id>            GET the item's row (JSON array of one); POST adds, PUT changes (multipart token, json,
 *                         extra; json is the item as LDataConverter writes it, quotes doubled); DELETE removes it,
 *                         with fakedelete=1 moves it to the recycle bin, fakedelete=3 brings it back
 *   /infobynode/?nodeid=  the items of a folder
 *   /data/<id>            POST (originalfilepath, originalfilename, modifydate) takes the item's attachment from
 *                         that local file; /data?infoid= GET writes it to originalfilepath+originalfilename, DELETE drops it
 *   /node[/<id>]          GET the folders (or one), POST adds one (answers its sno), PUT changes one, DELETE removes
 *                         it with its subfolders; /nodeset the folder set
 *   /timep[/]             GET the time periods, POST adds one, PUT changes one
 *   /proc/...             the item's main data and templates, annotations, relations, use/share/travel records,
 *                         node ids and counts, enable events (see route)
 *
 * An item's property (the column the explorer's lists read) is computed here from its template's property
 * template: a path mainstruct.<field> takes the field, inhertitle/infocat/semantic take the item's folder paths
 * under the roots 1/2/3, timeperiod its tpid.
 */
package com.dordenia.stubs.pips;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.dordenia.stubs.pips.PipsServer.Reply;

final class PipsInfoBase {

	/** AnnotationType's codes (the annotype the client sends) and names (the name the view keeps). */
	private static final String[] ANNO_NAMES = { "none", "person", "location", "organization", "item", "recipe",
			"event", "process", "domaincat", "terminology", "works" };

	/** The height-2 folders of the semantic root 3 (ci_user.sql), one per annotation kind the tab dialog offers. */
	private static final Map<String, String> SEMANTIC_FOLDERS = Map.of("person", "3001", "organization", "3002",
			"event", "3003", "process", "3004");

	private final PipsServer server;

	PipsInfoBase(PipsServer server) {
		this.server = server;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
	}

	/** The answer for an explorer path, or null when the path is not one of them. */
	Reply route(String method, String path, Map<String, String> query, Map<String, String> form, String userId)
			throws Exception {
		String trimmedPath = path.endsWith("/") && path.length() > 1 ? path.substring(0, path.length() - 1) : path;
		boolean known = trimmedPath.equals("/info") || trimmedPath.startsWith("/info/") || trimmedPath.equals("/infobynode") || trimmedPath.equals("/data")
				|| trimmedPath.startsWith("/data/") || trimmedPath.equals("/node") || trimmedPath.startsWith("/node/") || trimmedPath.equals("/nodeset")
				|| trimmedPath.equals("/timep") || (trimmedPath.startsWith("/proc/") && !trimmedPath.equals("/proc/createuserfile"));
		if (!known) {
			return null;
		}
		Map<String, String> in = new HashMap<>(query);
		in.putAll(form);
		try (Connection c = server.connectUser(userId)) {
			return answer(c, userId, method, trimmedPath, in);
		}
	}

	private Reply answer(Connection c, String userId, String method, String trimmedPath, Map<String, String> in) throws Exception {
		String id = trimmedPath.lastIndexOf('/') > 0 ? trimmedPath.substring(trimmedPath.lastIndexOf('/') + 1) : "";
		if (trimmedPath.startsWith("/info/")) {
			switch (method) {
			case "GET":
				JSONArray rows = rows(c, "select * from pips.infopiece where infoid=?", id);
				return ok(rows.length() == 0 ? "" : rows.toString());
			case "POST":
			case "PUT":
				return saveInfo(c, id, quoted(in.get("json")), "POST".equals(method));
			case "DELETE":
				return deleteInfo(c, userId, id, in.get("fakedelete"));
			default:
			}
		}
		if (trimmedPath.equals("/infobynode") && "GET".equals(method)) {
			return ok(rows(c, "select * from pips.infopiece where nodeidlist like ? and deleteflag=0 order by sno",
					"%[" + in.get("nodeid") + "]%").toString());
		}
		if (trimmedPath.startsWith("/data/") && "POST".equals(method)) {
			return saveData(c, userId, id, in);
		}
		if (trimmedPath.equals("/data")) {
			return data(c, method, in.get("infoid"), in);
		}
		if (trimmedPath.equals("/node") || trimmedPath.startsWith("/node/") || trimmedPath.equals("/nodeset")) {
			return node(c, method, trimmedPath.startsWith("/node/") ? id : "", in);
		}
		if (trimmedPath.equals("/timep")) {
			return timePeriod(c, method, in);
		}
		if (trimmedPath.startsWith("/proc/")) {
			return proc(c, id, in);
		}
		return new Reply(405, method + " " + trimmedPath + " not allowed");
	}

	private static Reply ok(String body) {
		return new Reply(200, body);
	}

	private static JSONObject json(String text) {
		return new JSONObject(text == null || text.isEmpty() ? "{}" : text);
	}

	/** The json part of items and records as the client sends it: LDataConverter's JSON with its single quotes doubled. */
	private static JSONObject quoted(String text) {
		return json(text == null ? null : text.replace("''", "'"));
	}

	// <--- items ********************

	private Reply saveInfo(Connection c, String infoId, JSONObject json, boolean add) throws Exception {
		JSONArray old = rows(c, "select * from pips.infopiece where infoid=?", infoId);
		if (!add && old.length() == 0) {
			return new Reply(404, "no such info " + infoId);
		}
		Map<String, Object> row = lowerKeys(json);
		row.remove("sno");
		row.remove("property");
		row.put("infoid", infoId);
		JSONObject before = old.length() > 0 ? old.getJSONObject(0) : new JSONObject();
		if (isEmpty(row.get("nodeidlist")) && !isEmpty(row.get("nodeid"))) {
			row.put("nodeidlist", "[" + row.get("nodeid") + "]");
		}
		if (isEmpty(row.get("fullpathlist")) && !isEmpty(row.get("nodeidlist"))) {
			row.put("fullpathlist", fullPaths(c, String.valueOf(row.get("nodeidlist"))));
		}
		if (row.containsKey("annotation")) {
			JSONObject anno = new JSONObject(String.valueOf(row.get("annotation")));
			JSONObject kept = new JSONObject(before.optString("annotation", "{}"));
			if (kept.has("system") && !anno.has("system")) {
				anno.put("system", kept.get("system"));
			}
			row.put("annotation", anno.toString());
		}
		if (add && !row.containsKey("tpid")) {
			row.put("tpid", 1);
		}
		upsert(c, "pips.infopiece", "infoid", row);
		semantic(c, infoId);
		refresh(c, infoId);
		if (add && old.length() == 0) {
			JSONObject enable = new JSONObject(template(c, str(row.get("nodeid"))).optString("enable", "{}"));
			for (String consumer : enable.keySet()) {
				exec(c, "insert into pips.enableevent (infoid, consumer, enable, createtime) values (?,?,?,?)", infoId,
						consumer, enable.optString(consumer), now());
			}
		}
		return ok(infoId);
	}

	/** Recomputes the item's property from its template and its annotation rows from its annotation column. */
	private void refresh(Connection c, String infoId) throws SQLException {
		JSONArray rows = rows(c, "select * from pips.infopiece where infoid=?", infoId);
		if (rows.length() == 0) {
			return;
		}
		JSONObject info = rows.getJSONObject(0);
		JSONObject main = new JSONObject(info.optString("structeddata", "{}"));
		JSONObject tpl = template(c, info.optString("nodeid")).optJSONObject("property");
		JSONObject property = new JSONObject();
		String paths = info.optString("fullpathlist");
		for (String key : tpl == null ? new JSONObject().keySet() : tpl.keySet()) {
			String path = tpl.getJSONObject(key).optString("path", key);
			Object value;
			if (path.startsWith("mainstruct.")) {
				value = main.opt(path.substring("mainstruct.".length()));
			} else if (path.equals("inhertitle") || path.equals("infocat") || path.equals("semantic")) {
				value = pathsUnder(paths, path.equals("inhertitle") ? "1" : path.equals("infocat") ? "2" : "3");
			} else if (path.equals("timeperiod")) {
				value = info.opt("tpid");
			} else {
				value = info.opt(path);
			}
			property.put(key, value == null ? JSONObject.NULL : value);
		}
		exec(c, "update pips.infopiece set property=? where infoid=?", property.toString(), infoId);
		exec(c, "delete from pips.annotationrecordview where infoid=?", infoId);
		JSONObject anno = new JSONObject(info.optString("annotation", "{}"));
		for (String group : new String[] { "system", "user" }) {
			JSONObject texts = anno.optJSONObject(group);
			for (String text : texts == null ? new JSONObject().keySet() : texts.keySet()) {
				JSONArray names = texts.getJSONArray(text);
				for (int i = 0; i < names.length(); i++) {
					exec(c, "insert into pips.annotationrecordview (infoid, name, val, type, tpid) values (?,?,?,?,?)",
							infoId, names.getString(i), text, group.equals("system") ? 0 : 1, info.opt("tpid"));
				}
			}
		}
	}

	/**
	 * Files the item under the semantic concepts of its tabs. The nodeidlist of an item of a concept names the last
	 * folder of each of its paths, as the explorer's cache reads it from the property's paths; a folder whose additionalinfo names an
	 * annotation kind gives the height-3 concept of the tab's display name under that kind's root-3 folder (made
	 * when missing); root-3 folders that no longer apply are dropped, and concepts left with no items deleted.
	 */
	private void semantic(Connection c, String infoId) throws SQLException {
		JSONArray rows = rows(c, "select fullpathlist from pips.infopiece where infoid=?", infoId);
		if (rows.length() == 0) {
			return;
		}
		StringBuilder ids = new StringBuilder();
		StringBuilder concepts = new StringBuilder();
		StringBuilder paths = new StringBuilder();
		boolean made = false;
		for (String one : rows.getJSONObject(0).optString("fullpathlist").split("}")) {
			if (!one.startsWith("{[") || one.startsWith("{[3]") || paths.indexOf(one + "}") >= 0) {
				continue;
			}
			paths.append(one).append('}');
			String leaf = one.substring(one.lastIndexOf('['));
			if (ids.indexOf(leaf) >= 0) {
				continue;
			}
			ids.append(leaf);
			JSONArray node = rows(c, "select * from pips.sensestru where nodeid=?", leaf.substring(1, leaf.length() - 1));
			String info = node.length() > 0 ? node.getJSONObject(0).optString("additionalinfo") : "";
			String folder = SEMANTIC_FOLDERS.get(info.startsWith("{") ? new JSONObject(info).optString("annotation") : "");
			if (folder == null) {
				continue;
			}
			String name = node.getJSONObject(0).optString("dispname");
			JSONArray concept = rows(c, "select nodeid from pips.sensestru where rootid='3' and parentidlist=? and dispname=?",
					"[" + folder + "]", name);
			String id = concept.length() > 0 ? concept.getJSONObject(0).getString("nodeid")
					: rows(c, "select coalesce(max(nodeid::bigint),0)+1 as id from pips.sensestru where nodeid ~ '^[0-9]+$'")
							.getJSONObject(0).get("id").toString();
			if (concept.length() == 0) {
				Map<String, Object> row = new LinkedHashMap<>();
				row.put("nodeid", id);
				row.put("nodename", name);
				row.put("dispname", name);
				row.put("rootid", "3");
				row.put("parentidlist", "[" + folder + "]");
				row.put("fullpathlist", "{[3][" + folder + "][" + id + "]}");
				row.put("height", 3);
				row.put("sno", rows(c, "select coalesce(max(sno),0)+1 as sno from pips.sensestru").getJSONObject(0).getInt("sno"));
				row.put("isuserdefined", 1);
				row.put("tpidlist", "[1]");
				row.put("createdtime", now());
				row.put("updatedtime", row.get("createdtime"));
				upsert(c, "pips.sensestru", "nodeid", row);
				made = true;
			}
			if (concepts.indexOf("[" + id + "]") < 0) {
				concepts.append('[').append(id).append(']');
				paths.append("{[3][").append(folder).append("][").append(id).append("]}");
			}
		}
		// an item of no concept, then or now, keeps the folders it was saved with
		if (concepts.length() > 0 || rows.getJSONObject(0).optString("fullpathlist").contains("{[3]")) {
			exec(c, "update pips.infopiece set nodeidlist=?, fullpathlist=? where infoid=?", ids.append(concepts).toString(),
					paths.toString(), infoId);
		}
		if (exec(c, "delete from pips.sensestru s where rootid='3' and height=3 and not exists "
				+ "(select 1 from pips.infopiece i where i.nodeidlist like '%[' || s.nodeid || ']%')") > 0 || made) {
			calcNodes(c);
		}
	}

	/** The "{...}" paths of a path list that start at the root, run together. */
	private static String pathsUnder(String paths, String root) {
		StringBuilder sb = new StringBuilder();
		for (String one : paths.split("}")) {
			if (one.startsWith("{[" + root + "]")) {
				sb.append(one).append('}');
			}
		}
		return sb.toString();
	}

	/** The folder paths of the nodes of a "[a][b]" list, as the folders' fullpathlist give them. */
	private String fullPaths(Connection c, String nodeIdList) throws SQLException {
		StringBuilder sb = new StringBuilder();
		for (String one : nodeIdList.split("]")) {
			if (one.startsWith("[")) {
				JSONArray node = rows(c, "select fullpathlist from pips.sensestru where nodeid=?", one.substring(1));
				sb.append(node.length() > 0 ? node.getJSONObject(0).optString("fullpathlist") : "");
			}
		}
		return sb.toString();
	}

	private Reply deleteInfo(Connection c, String userId, String infoId, String fakeDelete) throws Exception {
		if (rows(c, "select infoid from pips.infopiece where infoid=?", infoId).length() == 0) {
			return new Reply(404, "no such info " + infoId);
		}
		if ("1".equals(fakeDelete) || "3".equals(fakeDelete)) {
			exec(c, "update pips.infopiece set deleteflag=? where infoid=?", "1".equals(fakeDelete) ? 1 : 0, infoId);
			return ok(infoId);
		}
		data(c, "DELETE", infoId, new HashMap<>());
		exec(c, "delete from pips.annotationrecordview where infoid=?", infoId);
		exec(c, "delete from pips.userecordview where infoid=?", infoId);
		exec(c, "delete from pips.relationrecordview where srcinfoid=? or tgtinfoid=?", infoId, infoId);
		exec(c, "delete from pips.enableevent where infoid=?", infoId);
		exec(c, "delete from pips.infopiece where infoid=?", infoId);
		return ok(infoId);
	}

	// <--- attachments ********************

	private Reply saveData(Connection c, String userId, String infoId, Map<String, String> in) throws Exception {
		File src = new File(in.getOrDefault("originalfilepath", ""), in.getOrDefault("originalfilename", ""));
		if (!src.isFile()) {
			return new Reply(404, "no file " + src);
		}
		String name = src.getName();
		String format = name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "";
		File dir = new File(server.dataDir(), userId + File.separator + "isdata");
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return new Reply(500, "cannot make " + dir);
		}
		File dest = new File(dir, infoId + (format.isEmpty() ? "" : "." + format));
		Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
		JSONArray old = rows(c, "select updateno, path from pips.unstructeddata where infoid=?", infoId);
		if (old.length() > 0 && !old.getJSONObject(0).optString("path").equals(dest.getPath())) {
			new File(old.getJSONObject(0).optString("path")).delete();
		}
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("infoid", infoId);
		row.put("updateno", old.length() > 0 ? old.getJSONObject(0).optInt("updateno") + 1 : 1);
		row.put("originalfilename", name);
		row.put("originalfilepath", in.get("originalfilepath"));
		row.put("modifydate", in.get("modifydate"));
		row.put("datasize", dest.length());
		row.put("format", format);
		row.put("path", dest.getPath());
		upsert(c, "pips.unstructeddata", "infoid", row);
		return ok(infoId);
	}

	private Reply data(Connection c, String method, String infoId, Map<String, String> in) throws Exception {
		JSONArray rows = rows(c, "select path from pips.unstructeddata where infoid=?", infoId);
		if (rows.length() == 0) {
			return new Reply(404, "no data for " + infoId);
		}
		File stored = new File(rows.getJSONObject(0).getString("path"));
		if ("GET".equals(method)) {
			File dest = new File(in.getOrDefault("originalfilepath", ""), in.getOrDefault("originalfilename", ""));
			if (dest.getParentFile() != null) {
				dest.getParentFile().mkdirs();
			}
			Files.copy(stored.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return ok(dest.getPath());
		}
		if ("DELETE".equals(method)) {
			exec(c, "delete from pips.unstructeddata where infoid=?", infoId);
			stored.delete();
			return ok(infoId);
		}
		return new Reply(405, method + " /data not allowed");
	}

	// <--- folders ********************

	private Reply node(Connection c, String method, String nodeId, Map<String, String> in) throws Exception {
		switch (method) {
		case "GET":
			return ok(nodeId.isEmpty() ? rows(c, "select * from pips.sensestru order by sno").toString()
					: rows(c, "select * from pips.sensestru where nodeid=?", nodeId).toString());
		case "POST": {
			Map<String, Object> row = lowerKeys(json(in.get("json")));
			if (isEmpty(row.get("nodeid"))) {
				return new Reply(400, "nodeid needed");
			}
			if (rows(c, "select 1 from pips.sensestru where nodeid=?", row.get("nodeid")).length() > 0) {
				return new Reply(409, "node exists " + row.get("nodeid"));
			}
			int sno = rows(c, "select coalesce(max(sno),0)+1 as sno from pips.sensestru").getJSONObject(0).getInt("sno");
			row.put("sno", sno);
			row.putIfAbsent("createdtime", now());
			row.putIfAbsent("updatedtime", row.get("createdtime"));
			upsert(c, "pips.sensestru", "nodeid", row);
			calcNodes(c);
			return ok(String.valueOf(sno));
		}
		case "PUT": {
			Map<String, Object> row = lowerKeys(json(in.get("json")));
			row.put("nodeid", nodeId);
			if (rows(c, "select 1 from pips.sensestru where nodeid=?", nodeId).length() == 0) {
				return new Reply(404, "no such node " + nodeId);
			}
			if (!str(row.get("updatedtime")).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}")) {
				row.put("updatedtime", now());
			}
			upsert(c, "pips.sensestru", "nodeid", row);
			return ok(nodeId);
		}
		case "DELETE": {
			int n = exec(c, "delete from pips.sensestru where nodeid=? or fullpathlist like ?", nodeId,
					"%[" + nodeId + "][%");
			calcNodes(c);
			return n > 0 ? ok(nodeId) : new Reply(404, "no such node " + nodeId);
		}
		default:
			return new Reply(405, method + " /node not allowed");
		}
	}

	/** Writes each folder's childrenidlist from the parentidlist of the others. */
	private void calcNodes(Connection c) throws SQLException {
		JSONArray nodes = rows(c, "select nodeid, parentidlist from pips.sensestru order by sno");
		Map<String, StringBuilder> children = new LinkedHashMap<>();
		for (int i = 0; i < nodes.length(); i++) {
			children.put(nodes.getJSONObject(i).getString("nodeid"), new StringBuilder());
		}
		for (int i = 0; i < nodes.length(); i++) {
			JSONObject node = nodes.getJSONObject(i);
			for (String parent : node.optString("parentidlist").split("]")) {
				StringBuilder sb = parent.startsWith("[") ? children.get(parent.substring(1)) : null;
				if (sb != null) {
					sb.append('[').append(node.getString("nodeid")).append(']');
				}
			}
		}
		for (Map.Entry<String, StringBuilder> e : children.entrySet()) {
			exec(c, "update pips.sensestru set childrenidlist=? where nodeid=?", e.getValue().toString(), e.getKey());
		}
	}

	// <--- time periods ********************

	private Reply timePeriod(Connection c, String method, Map<String, String> in) throws Exception {
		if ("GET".equals(method)) {
			return ok(rows(c, "select * from pips.timeperiod order by tpid").toString());
		}
		Map<String, Object> row = lowerKeys(json(in.get("json")));
		if (isEmpty(row.get("tpid"))) {
			return new Reply(400, "tpId needed");
		}
		boolean exists = rows(c, "select 1 from pips.timeperiod where tpid=?", row.get("tpid")).length() > 0;
		if ("PUT".equals(method) && !exists) {
			return new Reply(404, "no such time period " + row.get("tpid"));
		}
		upsert(c, "pips.timeperiod", "tpid", row);
		return ok(String.valueOf(row.get("tpid")));
	}

	// <--- procedures ********************

	private Reply proc(Connection c, String name, Map<String, String> in) throws Exception {
		String infoId = in.get("infoid");
		switch (name) {
		case "generateIsMsTemplate":
			return ok(template(c, in.get("nodeid")).optJSONObject("mainstruct").toString());
		case "generateIsPipTemplate":
			return ok(template(c, in.get("nodeid")).optJSONObject("property").toString());
		case "getIsAvailableRelationTypes":
			return ok(template(c, in.get("nodeid")).optString("relationtypes"));
		case "loadUseRecordsTemplate":
		case "loadTravelRecordsTemplate": {
			JSONArray t = rows(c, "select template from pips.recordtemplate where name=?",
					name.equals("loadUseRecordsTemplate") ? "userecord" : "travelrecord");
			return t.length() == 0 ? new Reply(404, "no record template") : ok(t.getJSONObject(0).getString("template"));
		}
		case "createIsMainData":
			return ok(mainData(c, in.get("nodeid")).toString());
		case "postSaveIsInfo":
			refresh(c, infoId);
			return ok(infoId);
		case "pauseScheduler":
		case "resumeScheduler":
			// the stand-in runs no background tasks, so there is nothing to pause or resume
			return ok(name);
		case "nextAvailableNodeId":
			return ok(rows(c, "select coalesce(max(nodeid::bigint),0)+1 as id from pips.sensestru where nodeid ~ '^[0-9]+$'")
					.getJSONObject(0).get("id").toString());
		case "calcnodes":
			calcNodes(c);
			return ok("");
		case "updateNodeInfos": {
			JSONArray infos = rows(c, "select infoid, nodeidlist from pips.infopiece where nodeidlist like ?",
					"%[" + in.get("nodeid") + "]%");
			for (int i = 0; i < infos.length(); i++) {
				JSONObject info = infos.getJSONObject(i);
				exec(c, "update pips.infopiece set fullpathlist=? where infoid=?", fullPaths(c, info.getString("nodeidlist")),
						info.getString("infoid"));
				semantic(c, info.getString("infoid"));
				refresh(c, info.getString("infoid"));
			}
			return ok(String.valueOf(infos.length()));
		}
		case "getIsAnnotations":
			return ok(column(c, infoId, "annotation", "{}"));
		case "addIsAnnotation":
		case "removeIsAnnotation":
			return annotation(c, infoId, in.get("annotext"), in.get("annotype"), name.equals("addIsAnnotation"));
		case "loadIsRelations":
			return ok(rows(c, "select * from pips.relationrecordview where srcinfoid=? order by sno", infoId).toString());
		case "saveRelation":
			saveRelation(c, in.get("srcinfoid"), in.get("tgtinfoid"), in.get("relationtype"), in.get("degree"),
					in.get("relation"));
			if ("1".equals(in.get("bidi"))) {
				saveRelation(c, in.get("tgtinfoid"), in.get("srcinfoid"), in.get("relationtype"), in.get("degree"),
						in.get("relation"));
			}
			return ok("");
		case "removeRelation":
			exec(c, "delete from pips.relationrecordview where srcinfoid=? and tgtinfoid=? and type=?",
					in.get("srcinfoid"), in.get("tgtinfoid"), in.get("relationtype"));
			return ok("");
		case "batchAddRelations":
		case "batchDeleteRelations": {
			if (in.get("json") == null) {
				return new Reply(400, "json needed");
			}
			JSONArray array = new JSONArray(in.get("json").replace("''", "'"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject r = array.getJSONObject(i);
				if (name.equals("batchAddRelations")) {
					saveRelation(c, r.optString("srcinfoid"), r.optString("tgtinfoid"), r.optString("type"),
							r.optString("degree"), r.optString("relations"));
				} else {
					exec(c, "delete from pips.relationrecordview where srcinfoid=? and tgtinfoid=? and type=?",
							r.optString("srcinfoid"), r.optString("tgtinfoid"), r.optString("type"));
				}
			}
			return ok(String.valueOf(array.length()));
		}
		case "addIsLocalRecord":
		case "addIsShareRecord":
			return addUseRecord(c, infoId, quoted(in.get("json")), name.equals("addIsLocalRecord"));
		case "loadIsUseRecords":
			return ok(column(c, infoId, "userecord", "{\"localrecord\":[],\"sharerecord\":[]}"));
		case "addIsTravelRecord":
		case "clearIsTravelRecords":
		case "updateIsTravelRecord":
			return travelRecord(c, infoId, name, in.get("json"));
		case "loadIsTravelRecords":
			return ok(column(c, infoId, "travelrecord", "[]"));
		case "loadIsEnableEventsUnRead":
			return ok(rows(c, "select * from pips.enableevent where consumer=? and done='0' order by sno",
					in.get("consumer")).toString());
		case "markIsEnableEvent":
			return exec(c, "update pips.enableevent set done=? where sno=?", in.getOrDefault("done", "1"),
					in.get("sno")) > 0 ? ok(in.get("sno")) : new Reply(404, "no such event " + in.get("sno"));
		default:
			return new Reply(404, "no procedure " + name);
		}
	}

	/**
	 * The template of a folder: the one whose nodeidlist names it, else that of its nearest ancestor, else the
	 * first one.
	 */
	private JSONObject template(Connection c, String nodeId) throws SQLException {
		List<String> ids = new ArrayList<>();
		ids.add(nodeId);
		JSONArray node = rows(c, "select fullpathlist from pips.sensestru where nodeid=?", nodeId);
		if (node.length() > 0) {
			String path = node.getJSONObject(0).optString("fullpathlist").split("}")[0];
			String[] parts = path.replace("{", "").split("]");
			for (int i = parts.length - 1; i >= 0; i--) {
				ids.add(parts[i].replace("[", ""));
			}
		}
		for (String id : ids) {
			JSONArray t = rows(c, "select template from pips.templatedef where nodeidlist like ? order by templateid limit 1",
					"%[" + id + "]%");
			if (t.length() > 0) {
				return new JSONObject(t.getJSONObject(0).getString("template"));
			}
		}
		JSONArray t = rows(c, "select template from pips.templatedef where template is not null order by templateid limit 1");
		return t.length() > 0 ? new JSONObject(t.getJSONObject(0).getString("template")) : new JSONObject();
	}

	/** A new item's main data: each field of the template's main structure, its times now and its category path. */
	private JSONObject mainData(Connection c, String nodeId) throws SQLException {
		JSONObject fields = template(c, nodeId).optJSONObject("mainstruct");
		JSONObject main = new JSONObject();
		for (String key : fields == null ? new JSONObject().keySet() : fields.keySet()) {
			String value = fields.getJSONObject(key).optString("value");
			// a field of type object starts as an empty structure its parts are put into
			boolean object = "object".equals(fields.getJSONObject(key).optString("type"));
			main.put(key, object ? new JSONObject() : value.isEmpty() ? JSONObject.NULL : value);
		}
		String time = now();
		main.put("createdtime", time);
		main.put("updatedtime", time);
		JSONArray node = rows(c, "select fullpathlist from pips.sensestru where nodeid=?", nodeId);
		main.put("infocat", node.length() > 0 ? pathsUnder(node.getJSONObject(0).optString("fullpathlist"), "2") : "");
		return main;
	}

	private String column(Connection c, String infoId, String column, String empty) throws SQLException {
		JSONArray rows = rows(c, "select " + column + " from pips.infopiece where infoid=?", infoId);
		String value = rows.length() > 0 ? rows.getJSONObject(0).optString(column) : "";
		return value.isEmpty() ? empty : value;
	}

	private Reply annotation(Connection c, String infoId, String text, String type, boolean add) throws Exception {
		if (rows(c, "select 1 from pips.infopiece where infoid=?", infoId).length() == 0) {
			return new Reply(404, "no such info " + infoId);
		}
		int code = Integer.parseInt(type);
		String name = code >= 0 && code < ANNO_NAMES.length ? ANNO_NAMES[code] : ANNO_NAMES[0];
		JSONObject anno = new JSONObject(column(c, infoId, "annotation", "{}"));
		for (String group : add ? new String[] { "user" } : new String[] { "system", "user" }) {
			JSONObject texts = anno.optJSONObject(group) == null ? new JSONObject() : anno.getJSONObject(group);
			JSONArray names = texts.optJSONArray(text) == null ? new JSONArray() : texts.getJSONArray(text);
			JSONArray kept = new JSONArray();
			for (int i = 0; i < names.length(); i++) {
				if (!names.getString(i).equals(name)) {
					kept.put(names.getString(i));
				}
			}
			if (add) {
				kept.put(name);
			}
			if (kept.length() > 0) {
				texts.put(text, kept);
			} else {
				texts.remove(text);
			}
			anno.put(group, texts);
		}
		exec(c, "update pips.infopiece set annotation=? where infoid=?", anno.toString(), infoId);
		refresh(c, infoId);
		return ok(infoId);
	}

	private void saveRelation(Connection c, String src, String tgt, String type, String degree, String relation)
			throws SQLException {
		if (rows(c, "select 1 from pips.relationrecordview where srcinfoid=? and tgtinfoid=? and type=?", src, tgt, type)
				.length() == 0) {
			exec(c, "insert into pips.relationrecordview (srcinfoid, tgtinfoid, type, degree, relations, createtime) "
					+ "values (?,?,?,?,?,?)", src, tgt, type, isEmpty(degree) ? null : degree, relation, now());
		}
	}

	/** A use (local) or share record: kept in the item's userecord column and as a row of the use-record view. */
	private Reply addUseRecord(Connection c, String infoId, JSONObject record, boolean local) throws Exception {
		JSONArray info = rows(c, "select tpid from pips.infopiece where infoid=?", infoId);
		if (info.length() == 0) {
			return new Reply(404, "no such info " + infoId);
		}
		int sno = rows(c, "insert into pips.userecordview (tpid, dataid, infoid, type, syscall, fromperson, toperson, "
				+ "toorganization, applyevent, applyproc, sharechannel, useformat, shareformat, labeltime, createtime) "
				+ "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) returning sno", info.getJSONObject(0).opt("tpid"),
				record.optString("dataid"), infoId, local ? 1 : 2, record.optString("syscall"),
				local ? null : record.optString("personname"), local ? record.optString("destpersonname") : null,
				record.optString("destorganization"), record.optString("applyevent"), record.optString("applyproc"),
				local ? null : record.optString("sharechannel"), local ? num(record.opt("useformat")) : null,
				local ? null : num(record.opt("shareformat")), record.optString("labeltime"), now()).getJSONObject(0)
				.getInt("sno");
		record.put("id", String.valueOf(sno));
		JSONObject records = new JSONObject(column(c, infoId, "userecord", "{\"localrecord\":[],\"sharerecord\":[]}"));
		String key = local ? "localrecord" : "sharerecord";
		if (records.optJSONArray(key) == null) {
			records.put(key, new JSONArray());
		}
		records.getJSONArray(key).put(record);
		exec(c, "update pips.infopiece set userecord=? where infoid=?", records.toString(), infoId);
		return ok(String.valueOf(sno));
	}

	private Reply travelRecord(Connection c, String infoId, String name, String json) throws Exception {
		if (rows(c, "select 1 from pips.infopiece where infoid=?", infoId).length() == 0) {
			return new Reply(404, "no such info " + infoId);
		}
		JSONArray records = new JSONArray(column(c, infoId, "travelrecord", "[]"));
		if (name.equals("clearIsTravelRecords")) {
			records = new JSONArray();
		} else if (name.equals("addIsTravelRecord")) {
			records.put(new JSONObject(json == null ? "{}" : json));
		} else {
			for (int i = 0; i < records.length(); i++) {
				records.getJSONObject(i).put("updatemark", true);
			}
		}
		exec(c, "update pips.infopiece set travelrecord=? where infoid=?", records.toString(), infoId);
		return ok(String.valueOf(records.length()));
	}

	// <--- SQL helpers ********************

	private static boolean isEmpty(Object v) {
		return v == null || v == JSONObject.NULL || String.valueOf(v).isEmpty();
	}

	private static String str(Object v) {
		return isEmpty(v) ? "" : String.valueOf(v);
	}

	private static Object num(Object v) {
		return isEmpty(v) ? null : v;
	}

	/** The JSON's members under lower-case names, objects and arrays as their text. */
	private static Map<String, Object> lowerKeys(JSONObject json) {
		Map<String, Object> row = new LinkedHashMap<>();
		for (String key : json.keySet()) {
			Object v = json.get(key);
			row.put(key.toLowerCase(), v instanceof JSONObject || v instanceof JSONArray ? v.toString() : v);
		}
		return row;
	}

	/** The columns of a table (schema.name) with their types. */
	private static Map<String, String> columns(Connection c, String table) throws SQLException {
		Map<String, String> cols = new HashMap<>();
		String[] t = table.split("\\.");
		JSONArray rows = rows(c, "select column_name, data_type from information_schema.columns where table_schema=? "
				+ "and table_name=?", t[0], t[1]);
		for (int i = 0; i < rows.length(); i++) {
			cols.put(rows.getJSONObject(i).getString("column_name"), rows.getJSONObject(i).getString("data_type"));
		}
		return cols;
	}

	/** Inserts the row, or changes the named columns of the row with the same key; members that are no column are left. */
	private static void upsert(Connection c, String table, String key, Map<String, Object> row) throws SQLException {
		Map<String, String> cols = columns(c, table);
		List<String> names = new ArrayList<>();
		List<Object> values = new ArrayList<>();
		for (Map.Entry<String, Object> e : row.entrySet()) {
			String type = cols.get(e.getKey());
			if (type != null) {
				names.add(e.getKey());
				Object v = e.getValue() instanceof Boolean ? ((Boolean) e.getValue() ? 1 : 0) : e.getValue();
				boolean text = type.contains("char") || type.equals("text");
				// an empty text is no number: a number column gets null
				values.add(v == JSONObject.NULL || (!text && isEmpty(v)) ? null : v);
			}
		}
		StringBuilder sets = new StringBuilder();
		for (String n : names) {
			if (!n.equals(key)) {
				sets.append(sets.length() == 0 ? "" : ",").append(n).append("=excluded.").append(n);
			}
		}
		String sql = "insert into " + table + " (" + String.join(",", names) + ") values ("
				+ String.join(",", java.util.Collections.nCopies(names.size(), "?")) + ") on conflict (" + key + ") do "
				+ (sets.length() == 0 ? "nothing" : "update set " + sets);
		exec(c, sql, values.toArray());
	}

	private static PreparedStatement prepare(Connection c, String sql, Object... args) throws SQLException {
		PreparedStatement ps = c.prepareStatement(sql);
		for (int i = 0; i < args.length; i++) {
			Object v = args[i];
			if (v == null || v == JSONObject.NULL) {
				ps.setNull(i + 1, java.sql.Types.VARCHAR);
			} else {
				// the connection sends strings untyped, so the server casts them to the column's type
				ps.setString(i + 1, String.valueOf(v));
			}
		}
		return ps;
	}

	static int exec(Connection c, String sql, Object... args) throws SQLException {
		try (PreparedStatement ps = prepare(c, sql, args)) {
			return ps.executeUpdate();
		}
	}

	/** The rows as JSON objects with the column names as keys; null columns are left out. */
	static JSONArray rows(Connection c, String sql, Object... args) throws SQLException {
		JSONArray array = new JSONArray();
		try (PreparedStatement ps = prepare(c, sql, args); ResultSet rs = ps.executeQuery()) {
			ResultSetMetaData md = rs.getMetaData();
			while (rs.next()) {
				JSONObject row = new JSONObject();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					Object v = rs.getObject(i);
					if (v != null) {
						row.put(md.getColumnName(i), v instanceof java.sql.Timestamp ? v.toString() : v);
					}
				}
				array.put(row);
			}
		}
		return array;
	}
}
