/*
 * Converts sync records between a flat JSON shape and a split shape. handleReceiveData picks a
 * known field list by "infocategory" (1, 3 or 5), keeps those keys at top level and nests every
 * other key under "morefields". handleSendData reverses this: it flattens "morefields" back into
 * the record and wraps it with a {cur, min} version object. checkMinSupport makes the same
 * dataType/type choice as handleSendData to test a peer's minimum version.
 */
package com.dordenia.app.timeflow.datasync.cloud;

import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.Iterator;

public class DataVersionHandler {
	/**
	 * Used for every dataType/type pair except the dataType "1" to-do (type 3) and lesson (type 5)
	 * cases below.
	 */
	public static final int VERSION_CUR = 1;
	public static final int VERSION_MIN = 1;

	public static final int TODO_VERSION_CUR = 2;
	public static final int TODO_VERSION_MIN = 2;

	private static final int LESSON_VER_CUR = 2;
	private static final int LESSON_VER_MIN = 2;

	/**
	 * Key that handleReceiveData nests unlisted fields under and handleSendData flattens back out.
	 */
	public static final String MOREFIELDS = "morefields";

	/**
	 * "infocategory" is in the memorial, to-do and lesson lists, so it stays at top level after
	 * handleReceiveData.
	 */
	public static final String[] memorialFields = { "id", "type", "localtitle", "commemortime", "calendartype", "remindtime", "affipersonal",
			"destpersonname", "eventname", "procname", "createdtime", "infocategory", "comment", "source", "origin", "presrc", "createtime",
			"updatetime" };

	public static final String[] toDoFields = { "id", "start", "starttimetype", "end", "endtimetype", "title", "tripname", "type", "createby",
			"destpersonname", "connectby", "connectphone", "remindtime", "endremindtime", "location", "comment", "ispastanchor",
			"infocategory", "source", "cycle", "origin", "presrc", "completed", "deleted", "createtime", "updatetime" };

	public static final String[] lessonFields = { "id", "infoid", "type", "ispastanchor", "infocategory", "source", "completed" };

	public static final String[] localUseRecordFields = { "dataid", "type", "cardid", "isid", "personname", "labeltime", "useformat", "applyevent",
			"applyproc", "destorganization", "syscall" };

	public static final String[] importUseRecordFields = { "dataid", "type", "cardid", "isid", "personname", "labeltime", "sharechannel", "syscall",
			"shareformat", "applyevent", "applyproc", "destorganization" };

	/**
	 * True when the incoming minimum is no higher than the local one: dataType "1", type 3, minVer
	 * 3 gives 3 <= 2, false; any other pair with minVer 1 gives true.
	 */
	public static boolean checkMinSupport(String dataType, int minVer, int type) {

		if ("1".equals(dataType) && type == 5) {
			return minVer <= LESSON_VER_MIN;
		} else if ("1".equals(dataType) && type == 3) {
			return minVer <= TODO_VERSION_MIN;
		} else {
			return minVer <= VERSION_MIN;
		}
	}

	/**
	 * Mutates body: listed keys are removed from it, and the remainder object itself becomes
	 * "morefields".
	 */
	public static JSONObject handleReceiveData(JSONObject body) {
		JSONObject handledData = new JSONObject();
		JSONObject moreFields = new JSONObject();
		int type = body.optInt("infocategory");
		String[] fields = null;
		try {
			if (type == 1) {
				fields = memorialFields;
			} else if (type == 3) {
				fields = toDoFields;
			} else if(type == 5){
				fields = lessonFields;
			}else {
				// Categories other than 1, 3 and 5 come back as the same object, with no
				// "morefields" added.
				return body;
			}
			if (fields != null) {
				for (String key : fields) {
					// Removing rather than reading leaves exactly the unlisted keys in body; keys
					// absent from body are skipped.
					Object obj = body.remove(key);
					if (obj != null) {
						handledData.put(key, obj);
					}
				}
				if (body.length() > 0) {
					// With no leftovers an empty object is stored, so "morefields" is set whenever
					// the loop completes. Example: {id, infoid, color} with category 5 gives {id,
					// infoid, morefields: {color}}.
					moreFields = body;
				}
				handledData.put(MOREFIELDS, moreFields);
			}
		} catch (Exception ex) {
			// On failure the partly filled handledData is returned, not body.
			OriLog.getLogger(DataVersionHandler.class).error(OriLog.logStack(ex));
		}
		return handledData;
	}

	/**
	 * 发送之前处理数据, 重组morefileds字段
	 */
	public static JSONObject handleSendData(JSONObject data, String dataType, int type) {
		JSONObject handledData = new JSONObject();
		try {
			JSONObject version = new JSONObject();
			// Example: dataType "1", type 5 gives version {cur: 2, min: 2}; dataType "2", type 5
			// gives {cur: 1, min: 1}.
			if ("1".equals(dataType) && type == 5) {
				version.put("cur", LESSON_VER_CUR);
				version.put("min", LESSON_VER_MIN);
			} else if ("1".equals(dataType) && type == 3) {
				version.put("cur", TODO_VERSION_CUR);
				version.put("min", TODO_VERSION_MIN);
			} else {
				version.put("cur", VERSION_CUR);
				version.put("min", VERSION_MIN);
			}
			handledData.put("version", version);
			if (!data.isNull(MOREFIELDS)) {
				// data is mutated: the nested object is removed and each of its keys is copied to
				// top level, overwriting any top-level key with the same name.
				JSONObject moreFields = (JSONObject) data.remove(MOREFIELDS);
				Iterator<String> it = moreFields.keys();
				while (it.hasNext()) {
					String next = it.next();
					data.put(next, (Object) moreFields.opt(next));
				}
			}
			// Result shape is {version: {...}, data: {...}}; an exception leaves whatever parts
			// were already put.
			handledData.put("data", data);
		} catch (Exception ex) {
			OriLog.getLogger(DataVersionHandler.class).error(OriLog.logStack(ex));
		}
		return handledData;
	}
}
