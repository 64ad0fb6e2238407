/*
 * Converts records between the local database's JSON shape and the shape used for sync, in both
 * directions, for tree nodes, info pieces, groups, use records and annotations. Node and
 * info-piece conversion walk a fixed map whose keys are sync field names and whose values are
 * local field names, copying each value across. Time fields are handled apart from that map and
 * switch between local date strings, parsed and formatted by DataStoreUtil, and epoch
 * milliseconds. Group and use-record conversion choose field names from a type value of 1 or 2.
 * All methods are static and the class keeps no fields, so calls share no state.
 */
package com.dordenia.app.explorer.sync.handle;

import com.dordenia.app.explorer.sync.base.SyncException;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

public class SyncDataConverter {
	
	/**
	 * Keys are sync names and values are local names; most are the same, but disabled, userdefined
	 * and additional are renamed. Both node converters iterate this one map, so a pair added here
	 * travels in both directions.
	 */
	private static Map<String,String> getSensestruTransFields(){
		Map<String, String> transFields = new HashMap<>();
		transFields.put("nodeid", "nodeid");
		transFields.put("rootid", "rootid");
		transFields.put("nodename", "nodename");
		transFields.put("dispname", "dispname");
		transFields.put("dispno", "dispno");
		transFields.put("isrootnode", "isrootnode");
		transFields.put("parentidlist", "parentidlist");
		transFields.put("comment", "comment");
		transFields.put("height", "height");
		transFields.put("addaccesscontrol", "addaccesscontrol");
		transFields.put("addaccesscontrolpass", "addaccesscontrolpass");
		transFields.put("disabled", "isdisabled");
		transFields.put("userdefined", "isuserdefined");
		transFields.put("additional", "additionalinfo");
		transFields.put("deleteflag", "deleteflag");
		transFields.put("enablesync", "enablesync");
		return transFields;
	}

	/**
	 *  将来源于本地库的json 转换为 同步格式.
	 */
	public static JSONObject getNodeSyncData(JSONObject jsono) throws Exception {
		JSONObject syncJson = new JSONObject();
		for (Entry<String, String> entry : getSensestruTransFields().entrySet()) {
			String syncField = entry.getKey();
			String localField = entry.getValue();
			syncJson.put(syncField, jsono.opt(localField));
		}
		// Times are kept out of the map because they change form: the local date string is parsed
		// and stored as epoch milliseconds, and when parsing yields null the key is left out.
		if (!jsono.isNull("createdtime")){
			Date createdtime = DataStoreUtil.getDateFromString(jsono.optString("createdtime"));
			if (createdtime != null){
				syncJson.put("createdtime", createdtime.getTime());
			}
		}
		if (!jsono.isNull("updatedtime")){
			Date updatedtime = DataStoreUtil.getDateFromString(jsono.optString("updatedtime"));
			if (updatedtime != null){
				syncJson.put("updatedtime", updatedtime.getTime());
			}
		}
		return syncJson;
	
	}

	/**
	 * 将来源于服务器的json 转换为 本地库格式, 只转换映射表中的字段.
	 * @param withTime 是否转换时间字段
	 */
	public static JSONObject getNodeLocalData(JSONObject jsono) throws Exception {
		// The single-argument form always converts the time fields.
		return getNodeLocalData(jsono, true);
	}

	/**
	 * Each sync key's value is written under its local name, so sync "disabled" becomes local
	 * "isdisabled". With withTime false, neither createdtime nor updatedtime is written.
	 */
	public static JSONObject getNodeLocalData(JSONObject jsono, boolean withTime) throws Exception {
		JSONObject localJson = new JSONObject();
		for (Entry<String, String> entry : getSensestruTransFields().entrySet()) {
			String syncField = entry.getKey();
			String localField = entry.getValue();
			localJson.put(localField, jsono.opt(syncField));
		}

		if (withTime){
			if (!jsono.isNull("createdtime")){
				// The sync time is epoch milliseconds; optLong reads it and the resulting Date is
				// formatted into the local string form.
				localJson.put("createdtime", DataStoreUtil.getStringFromDate(new Date(jsono.optLong("createdtime"))));
			}
			if (!jsono.isNull("updatedtime")){
				localJson.put("updatedtime", DataStoreUtil.getStringFromDate(new Date(jsono.optLong("updatedtime"))));
			}
		}

		return localJson;
	
	}

	/**
	 * Uses the same key and value convention as the node map, and only updator is renamed, to
	 * modifiedby. The local times createdate and modifydate are converted outside this map.
	 */
	private static Map<String,String> getInfoPieceTransFields(){
		Map<String, String> transFields = new HashMap<>();
		transFields.put("infoid", "infoid");
		transFields.put("nodeid","nodeid");
		transFields.put("localtitle","localtitle");
		transFields.put("creator","creator");
		transFields.put("updator","modifiedby");
		transFields.put("deleteflag","deleteflag");
		transFields.put("property","property");
		transFields.put("structeddata","structeddata"); 
		transFields.put("travelrecord","travelrecord"); 
		transFields.put("addaccesscontrol","addaccesscontrol");
		transFields.put("addaccesscontrolpass","addaccesscontrolpass");
		transFields.put("source","source");
		transFields.put("comment","comment");
		transFields.put("persons","persons"); //参与人
		return transFields;
	}

	public static Map<String, JSONObject>  getInfoPieceSyncDatas(JSONArray array) throws Exception{
		Map<String,JSONObject> ret = new HashMap<>();
		for (int i = 0; i < array.length(); i++){
			JSONObject localJson = array.optJSONObject(i);
			// Results are keyed by infoid, so a later row with the same infoid replaces an earlier
			// one.
			ret.put(localJson.optString("infoid"), getInfoPieceSyncData(localJson));
		}

		return ret;
	}

	public static JSONObject getInfoPieceSyncData(JSONObject localJson) throws Exception{
		JSONObject syncJson = new JSONObject();
		for (Entry<String, String> entry : getInfoPieceTransFields().entrySet()) {
			String syncField = entry.getKey();
			String localField = entry.getValue();
			syncJson.put(syncField, localJson.opt(localField));
		}
		// Local createdate and modifydate become sync createdtime and updatedtime; putSyncTime
		// leaves out either one that does not parse.
		putSyncTime(syncJson, "createdtime", localJson.optString("createdate"));
		putSyncTime(syncJson, "updatedtime", localJson.optString("modifydate"));

		return syncJson;
	}

	public static JSONObject getInfoPieceLocalData(JSONObject syncJson) throws JSONException{
		JSONObject localJson = new JSONObject();
		for (Entry<String, String> entry : getInfoPieceTransFields().entrySet()) {
			String syncField = entry.getKey();
			String localField = entry.getValue();
			localJson.put(localField, syncJson.opt(syncField));
		}
		// Unlike the node reverse conversion, both dates are always written, with no check that
		// the sync time fields exist.
		localJson.put("createdate", DataStoreUtil.getStringFromDate(new Date(syncJson.optLong("createdtime"))));
		localJson.put("modifydate", DataStoreUtil.getStringFromDate(new Date(syncJson.optLong("updatedtime"))));

		return localJson;
	}

	// 系列组 type 为 1, 版本组 type 为 2
	public static JSONObject getGroupSyncData(JSONObject jsono) throws Exception {
		// A record counts as a serial group when it has a serialgroupid key and as a version group
		// otherwise. The chosen id and name are written under the neutral keys id and name.
		boolean isSeialGroup = jsono.has("serialgroupid");
		JSONObject syncJson = new JSONObject();
		syncJson.put("id", isSeialGroup ? jsono.optString("serialgroupid") : jsono.optString("versiongroupid"));
		syncJson.put("nodeid", jsono.optString("nodeid"));
		syncJson.put("type", isSeialGroup ? 1: 2);
		syncJson.put("name" , isSeialGroup ? jsono.optString("serialgroupname") : jsono.optString("versiongroupname"));
		putSyncTime(syncJson, "createdtime", jsono.optString("createdate"));
		// The local creation time is read from createdate, but the update time keeps the same
		// name, updatedtime, on both sides.
		putSyncTime(syncJson, "updatedtime", jsono.optString("updatedtime"));
		syncJson.put("deleteflag", jsono.optInt("deleteflag"));
		return syncJson;
	}
	
	/**
	 * A group's member order: the group id and its member ids in order (the local "infoids").
	 */
	public static JSONObject getGroupSortSyncData(JSONObject jsono) throws Exception {
		JSONObject syncJson = new JSONObject();
		// The same serialgroupid test as in getGroupSyncData picks the id, and infoids is copied
		// as a string, unchanged.
		syncJson.put("groupid", jsono.has("serialgroupid") ? jsono.optString("serialgroupid") : jsono.optString("versiongroupid"));
		syncJson.put("infoids", jsono.optString("infoids"));
		return syncJson;
	}

	/**
	 * Builds the same object as getGroupSyncData for each element and keys it by group id. Serial
	 * and version groups share one map, so an equal id from both kinds keeps only the later one.
	 */
	public static Map<String, JSONObject> getInfoGroupSyncDatas(JSONArray array) throws Exception{
		Map<String ,JSONObject> ret = new HashMap<>();
		for (int i = 0; i < array.length(); i++){
			JSONObject jsono = array.optJSONObject(i);
			boolean isSeialGroup = jsono.has("serialgroupid");
			JSONObject syncJson = new JSONObject();
			syncJson.put("id", isSeialGroup ? jsono.optString("serialgroupid") : jsono.optString("versiongroupid"));
			syncJson.put("nodeid", jsono.optString("nodeid"));
			syncJson.put("type", isSeialGroup ? 1: 2);
			syncJson.put("name" , isSeialGroup ? jsono.optString("serialgroupname") : jsono.optString("versiongroupname"));
			putSyncTime(syncJson, "createdtime", jsono.optString("createdate"));
			putSyncTime(syncJson, "updatedtime", jsono.optString("updatedtime"));
			syncJson.put("deleteflag", jsono.optInt("deleteflag"));
			ret.put(syncJson.optString("id"), syncJson);
		}
		return ret;
	}
	
	
	public static JSONObject getGroupLocalData(JSONObject jsono) throws Exception {
		// Type 1 restores the serialgroupid and serialgroupname keys; any other type value
		// restores the version-group keys.
		boolean isSeialGroup = jsono.optInt("type") == 1;
		JSONObject localJson = new JSONObject();
		localJson.put(isSeialGroup ? "serialgroupid" : "versiongroupid", jsono.opt("id"));
		localJson.put("nodeid", jsono.optString("nodeid"));
		localJson.put(isSeialGroup ? "serialgroupname" : "versiongroupname", jsono.opt("name"));
		localJson.put("createdate", DataStoreUtil.getStringFromDate(new Date(jsono.optLong("createdtime"))));
		localJson.put("updatedtime", DataStoreUtil.getStringFromDate(new Date(jsono.optLong("updatedtime"))));
		localJson.put("deleteflag", jsono.optInt("deleteflag"));
		return localJson;
	}

	
	//sync 中 syscall 是 int 型 ,本地库中是字符串
	public static JSONObject getUseRecordLocalPostJson(JSONObject syncJson) throws Exception{
		
		// dataid, labeltime and createtime are written back into the caller's syncJson, so the
		// argument is changed as well as read, and its times become local date strings. The type
		// then picks the field list: 1 for outbound, 2 for inbound, anything else throws.
		JSONObject localPostJson = new JSONObject();
		syncJson.put("dataid",syncJson.opt("id"));
		syncJson.put("labeltime",DataStoreUtil.getStringFromDate(new Date(syncJson.optLong("labeltime"))));
		syncJson.put("createtime",DataStoreUtil.getStringFromDate(new Date(syncJson.optLong("createtime"))));

		int type = syncJson.optInt("type");
		if (type == 1){ //出站记录
			String[]  fields= new String[]{"dataid","syscall","destpersonname","useapp","applyevent","applyproc",
					"destorganization","labeltime","processmark","useid","usetype","useformat"};
			// Reverse lookup in getSyscallTransValues. 0 gives "system", 1 gives the user key, and
			// 2 to 7 give system_1 to system_6, so for example 4 gives system_3. A number with no
			// match stays "system". Table values are distinct, so map order does not change the
			// result.
			int syscall = syncJson.optInt("syscall");
			String syscallStr = "system";
			for (Entry<String, Integer> entry : getSyscallTransValues().entrySet()){
				if (entry.getValue().equals(syscall)){
					syscallStr = entry.getKey();
					break;
				}
			}
			syncJson.put("syscall",syscallStr);
			// Sync toperson and toorganization become the local destpersonname and
			// destorganization before the copy.
			syncJson.put("destpersonname",syncJson.opt("toperson"));
			syncJson.put("destorganization",syncJson.opt("toorganization"));

			for (String field : fields){
				localPostJson.put(field,syncJson.opt(field));
			}

			return localPostJson;
		} else {
			if (type == 2){ //入站记录
				String[]  fields= new String[]{"dataid","personname","applyorganization","labeltime",
						"sharechannel","shareformat","applyevent","applyproc"};
				// Sync fromperson and fromorganization become the local personname and
				// applyorganization before the copy.
				syncJson.put("personname",syncJson.opt("fromperson"));
				syncJson.put("applyorganization",syncJson.opt("fromorganization"));

				for (String field : fields){
					localPostJson.put(field,syncJson.opt(field));
				}
				return localPostJson;
			} else {
				throw SyncException.localException("not support userecord type: " + type, null);
			}
		}
	}
	
	public static JSONObject getUseRecordSyncJson(JSONObject localJson) throws Exception {
		// This runs the other way from getUseRecordLocalPostJson and also writes into localJson,
		// renaming dataid to id and turning the times and syscall into sync form before the fixed
		// list is copied.
		JSONObject syncJson = new JSONObject();
		String[]  fields= new String[]{"userid","id","infoid","type","syscall","fromperson","fromorganization","toperson","toorganization",
				"applyevent","applyproc","sharechannel","useformat","shareformat","labeltime","createtime","useapp","useid","usetype"};

		localJson.put("id",localJson.opt("dataid"));
		// labeltime becomes epoch milliseconds, or is removed when it does not parse. createtime
		// is then copied from the converted labeltime, so the sync createtime equals labeltime.
		Date labeltime = DataStoreUtil.getDateFromString(localJson.optString("labeltime"));
		if (labeltime != null){
			localJson.put("labeltime",labeltime.getTime());
		} else {
			localJson.remove("labeltime");
		}
		localJson.put("createtime",localJson.opt("labeltime"));

		String syscall = localJson.optString("syscall");
		// Only values containing "system_" are mapped, so system_1 to system_6 become 2 to 7.
		// "system", the user key and anything else drop the field.
		if (syscall != null && !syscall.isEmpty() && syscall.contains("system_")){
			localJson.put("syscall",getSyscallTransValues().get(syscall));
		} else {
			localJson.remove("syscall");
		}

		//出站共享
		localJson.put("toperson",localJson.opt("destpersonname"));
		localJson.put("toorganization",localJson.opt("destorganization"));

		//进站共享
		localJson.put("fromperson",localJson.opt("personname"));
		localJson.put("fromorganization",localJson.opt("applyorganization"));

		// Fields such as userid, infoid and type pass through under their local names.
		for (String field : fields){
			syncJson.put(field,localJson.opt(field));
		}
		return syncJson;
	}

	private static void putSyncTime(JSONObject syncJson, String syncField, String localValue) throws Exception {
		// Callers need not check the local value first, because syncField is left unset whenever
		// parsing returns null.
		Date date = DataStoreUtil.getDateFromString(localValue);
		if (date != null){
			syncJson.put(syncField, date.getTime());
		}
	}

	private static Map<String , Integer> getSyscallTransValues(){
		Map<String , Integer> transValues = new HashMap<>();
		// Maps syscall names to numbers: system is 0 and the user key is 1. The loop runs i from 0
		// to 5, which gives system_1 as 2 up to system_6 as 7.
		transValues.put("system",0);
		transValues.put("user ",1);
		for (int i = 0; i < 6 ; i++){
			transValues.put("system_" + (i+1), i+2);
		}
		return transValues;

	}

	public static JSONObject transAnnotationForUpdate( JSONObject annotationSyncJson) throws JSONException{
		// Groups a sync annotation record for an update. The annotation string is parsed as a JSON
		// array, and each entry's name is appended to a list under annotation, then kind, then
		// val. Kind is "system" when type is 2 and "user" otherwise, with type defaulting to 1.
		// For example [{type:2,val:"a",name:"x"},{val:"a",name:"y"}] gives
		// {system:{a:[x]},user:{a:[y]}}.
		JSONObject ret = new JSONObject();
		ret.put("infoid",annotationSyncJson.opt("infoid"));
		JSONObject annotationVs = new JSONObject();
		ret.put("annotation", annotationVs);

		String arrayStr = annotationSyncJson.optString("annotation");
		// An empty annotation string leaves the annotation key holding an empty object.
		if (! arrayStr.isEmpty()){
			JSONArray annotationArray = new JSONArray(arrayStr);
			if (annotationArray.length() > 0 ){
				for (int i = 0; i < annotationArray.length(); i++){
					JSONObject jsono = annotationArray.optJSONObject(i);
					String type = jsono.optInt("type",1) == 2 ? "system" : "user";
					// Kind and val containers are created on first use, so repeated kind and val
					// pairs collect their names in input order.
					JSONObject typeAnno = annotationVs.optJSONObject(type);
					if (typeAnno == null){
						typeAnno = new JSONObject();
						annotationVs.put(type, typeAnno);
					}

					String val = jsono.optString("val");
					JSONArray valArray = typeAnno.optJSONArray(val);
					if (valArray == null){
						valArray = new JSONArray();
						typeAnno.put(val, valArray);
					}

					valArray.put(jsono.opt("name"));
				}
			}

		}

		return ret;
	}


}
