/*
 * Reads sync source data from the explorer cache and the user SQL database and shapes it into JSON
 * payloads for sync. It is a lazily created singleton. Payload builders either read
 * ExplorerDataCache and pass the result through SyncDataConverter, or run SQL through getArray,
 * which returns the result array when returncode is 1 and otherwise throws a local SyncException.
 * Rows that cannot be found mostly raise notFindSrcDataException, while a few builders return null
 * instead. Text values placed into SQL go through escapeSql, and lists go through getInCondition.
 */
package com.dordenia.app.explorer.sync.handle;

import com.dordenia.app.explorer.cache.ExplorerDataCache;
import com.dordenia.app.explorer.data.constant.InfoType;
import com.dordenia.app.explorer.data.entity.InfoSelect;
import com.dordenia.app.explorer.sync.base.SyncException;
import com.dordenia.app.explorer.sync.model.SyncUpdRecord;
import com.dordenia.framework.datastore.service.FileStorageService;
import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class SyncDataGetter {
	private SQLStorageService sqlStorageService;
	private FileStorageService fileStorageService;
	private Logger log = OriLog.getLogger(SyncDataGetter.class);
	/**
	 * Created on first use inside the synchronized getInstance, so concurrent first calls share a
	 * single instance.
	 */
	private static SyncDataGetter inst = null;
	
	private SyncDataGetter() {
		sqlStorageService = SQLStorageFactory.getService(DataBaseType.USER);
		fileStorageService = FileStorageService.getInstance();
	}
	
	public static synchronized SyncDataGetter getInstance() {
		if(inst == null) {
			inst = new SyncDataGetter();
		}
		return inst;
	}
	
	public JSONObject getSyncNodeJson(String nodeId) throws Exception {
		JSONObject nodeJson = ExplorerDataCache.getInstance().getNodeJson(nodeId);
		return SyncDataConverter.getNodeSyncData(nodeJson);
	}
	
	public JSONObject getSyncNodeEnableJson(String nodeId, SyncUpdRecord record) throws Exception {
		JSONObject nodeEnableJson = new JSONObject();
		nodeEnableJson.put("nodeid", nodeId);
		// The disabled state is sent as 1 or 0. The timestamp is the update record's time in epoch
		// milliseconds, not a time stored on the node.
		nodeEnableJson.put("disabled", ExplorerDataCache.getInstance().isDisabled(nodeId) ? 1 : 0);
		nodeEnableJson.put("updatedtime", record.getRecordTime().getTime());
		return nodeEnableJson;
	}
	
	public JSONObject getSyncNodeEnableSyncJson(String nodeId, SyncUpdRecord record) throws Exception {
		JSONObject nodeEnableJson = new JSONObject();
		nodeEnableJson.put("nodeid", nodeId);
		nodeEnableJson.put("enablesync", ExplorerDataCache.getInstance().isEnabledSyncNode(nodeId) ? 1 : 0);
		nodeEnableJson.put("updatedtime", record.getRecordTime().getTime());
		return nodeEnableJson;
	}
	
	public JSONObject getSyncGroupJson(String groupId) throws Exception {
		JSONObject groupJson = ExplorerDataCache.getInstance().getGroupJson(groupId);
		return SyncDataConverter.getGroupSyncData(groupJson);
	}
	
	public JSONObject getSyncGroupNodeJson(String groupId) throws Exception {
		JSONObject groupNodeJson = new JSONObject();
		groupNodeJson.put("groupid", groupId);
		groupNodeJson.put("nodeid", ExplorerDataCache.getInstance().getGroupNodeId(groupId));
		return groupNodeJson;
	}
	
	public JSONObject getSyncGroupSortJson(String groupId) throws Exception {
		JSONObject groupJson = ExplorerDataCache.getInstance().getGroupJson(groupId);
		return SyncDataConverter.getGroupSortSyncData(groupJson);
	}
	
	public List<String> getEnableSyncNodeIds() throws Exception {
		// One id per returned row; a row without a nodeid column would add an empty string.
		JSONArray array = getArray("select nodeid from pips.sensestru where enablesync = 1");
		List<String> ret = new ArrayList<>();
		for(int i = 0;i < array.length();i++) {
			JSONObject jsono = array.optJSONObject(i);
			ret.add(jsono.optString("nodeid"));
		}
		
		return ret;
	}
	
	public List<String> getEnableSyncNodeIds(int height) throws Exception {
		JSONArray array = getArray("select nodeid from pips.sensestru where enablesync = 1 and height=" + height);
		List<String> ret = new ArrayList<>();
		for(int i = 0;i < array.length();i++) {
			JSONObject jsono = array.optJSONObject(i);
			ret.add(jsono.optString("nodeid"));
		}
		
		return ret;
	}
	
	public List<String> getEnableSyncInfoIds() throws Exception {
		JSONArray array = getArray("select a.infoid from pips.infopiece a inner join pips.sensestru b on a.nodeid = b.nodeid and b.enablesync = 1");
		List<String> ret = new ArrayList<>();
		for(int i = 0;i < array.length();i++) {
			JSONObject jsono = array.optJSONObject(i);
			ret.add(jsono.optString("infoid"));
		}
		
		return ret;
	}
	
	/**
	 * Both lists must be non-empty, since getInCondition throws on an empty list, and each result
	 * is restricted to nodes enabled for sync.
	 */
	public JSONArray getInfoGroup(List<String> groupIds, List<String> enableSyncNodeIds) throws Exception {
		//获取序列组
		JSONArray ret = getArray("select serialgroupid, nodeid, serialgroupname, createdate, updatedtime, deleteflag from pips.serialgroup where serialgroupid in " + getInCondition(groupIds) + " and nodeid in " + getInCondition(enableSyncNodeIds));
		//获取版本组
		JSONArray array = getArray("select versiongroupid, nodeid, versiongroupname, createdate, updatedtime, deleteflag from pips.versiongroup where versiongroupid in " + getInCondition(groupIds)  + " and nodeid in " + getInCondition(enableSyncNodeIds));
		// Version group rows are appended after the serial group rows, so the result mixes rows
		// with different id column names.
		if(array.length() > 0) {
			for(int i = 0;i < array.length();i++) {
				ret.put(array.opt(i));
			}
		}
		
		return ret;
	}
	
	public JSONObject getInfoGroupRelation(String infoId) throws Exception {
		// Left joins keep the info row even when it belongs to neither kind of group.
		JSONArray array = getArray("select a.versionname, a.versiongroupid, a.serialgroupid, b.infoids as vinfoids, c.infoids as sinfoids from pips.infopiece a left join pips.versiongroup b on b.versiongroupid = a.versiongroupid left join pips.serialgroup c on c.serialgroupid = a.serialgroupid where a.infoid='" + escapeSql(infoId) + "'");
		if(array.length() > 0) {
			JSONObject jsono = array.optJSONObject(0);
			JSONObject ret = new JSONObject();
			ret.put("infoid", infoId);
			
			String groupId = jsono.optString("versiongroupid");
			String infoIds = jsono.optString("vinfoids");
			// A version group takes precedence. The serial group id and its member list are used
			// only when no version group id is present.
			if(groupId == null || groupId.isEmpty()) {
				groupId = jsono.optString("serialgroupid");
				infoIds = jsono.optString("sinfoids");
			}
			if(groupId != null && !groupId.isEmpty() && infoIds != null && !infoIds.isEmpty()) {
				ret.put("groupid", groupId);
				// Sort number is the 1-based position of the info in the comma-separated member
				// list. For "a,b,c" and info b it is 2, and an info missing from the list gets 0.
				ret.put("sortno", Arrays.asList(infoIds.split(",")).indexOf(infoId) + 1);
				ret.put("versionname", jsono.optString("versionname"));
			} else {
				throw SyncException.notFindSrcDataException("no group for " +  infoId, null);
			}
			
			return ret;
		} else {
			//不应该出现这种情况，这里不抛错
			log.error("no info for "  +  infoId);
			// Returns null rather than throwing when the info row itself is missing.
			return null;
		}
	}
	
	
	
	public JSONObject getSyncInfoJson(String infoId) throws Exception {
		JSONArray array = getArray("select infoid, nodeid, localtitle, creator, createdate, modifydate, modifiedby, deleteflag, property, structeddata, travelrecord, source, comment from pips.infopiece where infoid = '" + escapeSql(infoId) + "'");
		if(array.length() > 0) {
			//这里没有modifyside
			JSONObject infoPieceSyncData = SyncDataConverter.getInfoPieceSyncData(array.optJSONObject(0));
			
			//将scene相关的person一起下发
			JSONArray persons = getArray("select * from explorer.person where sceneid like '" + escapeSql(infoId) + "%'");
			if(persons.length() > 0) {
				for(int i = 0;i < persons.length();i++) {
					// Drops the sno column from each person row before the rows are sent.
					persons.optJSONObject(i).remove("sno");
				}
			}
			// Persons are embedded as a JSON string, not as a nested array.
			infoPieceSyncData.put("persons", persons.toString());
			return infoPieceSyncData;
		} else {
			throw SyncException.notFindSrcDataException("cant found info " + infoId, null);
		}
	}
	
	public JSONObject getSyncInfoNodeJson(String infoId) throws Exception {
		JSONObject groupNodeJson = new JSONObject();
		groupNodeJson.put("infoid", infoId);
		
		String infoNodeId = ExplorerDataCache.getInstance().getInfoNodeId(infoId);
		if(infoNodeId != null && !infoNodeId.isEmpty()) {
			groupNodeJson.put("nodeid", infoNodeId);
		} else {
			// Returns null when the cache has no node for the info, and the caller then leaves the
			// record out.
			return null;
		} 
		return groupNodeJson;
	}
	
	public JSONObject getSyncInfoGroupJson(String infoId) throws Exception {
		JSONObject groupNodeJson = new JSONObject();
		
		InfoSelect infoSelect = ExplorerDataCache.getInstance().getInfoSelectById(infoId);
		
		groupNodeJson.put("infoid", infoId);
		
		// Serial-type infos report their serial group id, and all other types report the version
		// group id.
		String infoGroupId = infoSelect.getInfoType().equals(InfoType.GROUP_SERIAL) ? infoSelect.getSerGroupId() : infoSelect.getVerGroupId();
		if(infoGroupId != null && !infoGroupId.isEmpty()) {
			groupNodeJson.put("groupid", infoGroupId);
			groupNodeJson.put("sortno", infoSelect.getSerialno());
			groupNodeJson.put("versionname", infoSelect.getVersion());
		} else {
			return null;
		} 
		return groupNodeJson;
	}
	
	public JSONObject getSyncUnstructJson(String infoId) throws Exception {
		JSONArray array = getArray("select property from pips.infopiece where infoid='" + escapeSql(infoId) +"'");
		if(array.length() > 0) {
			JSONObject jsono = array.optJSONObject(0);
			JSONObject ret = new JSONObject();
			ret.put("infoid", infoId);
			// The property column holds JSON text; its dformat, dsize, orititle and updatedtime
			// entries become the payload fields.
			JSONObject property = new JSONObject(jsono.optString("property"));
			ret.put("dataformat", property.optString("dformat"));
			ret.put("datasize", property.optLong("dsize"));
			ret.put("filename", property.optString("orititle"));
			// The stored date string is converted to epoch milliseconds.
			ret.put("updatedtime", DataStoreUtil.getDateFromString(property.optString("updatedtime")).getTime());
			return ret;
		} else {
			throw SyncException.notFindSrcDataException("no info for " +  infoId, null);
		}
	}
	
	public void loadUnstruct(String infoId, String targetFile) throws Exception {
		JSONArray array = getArray("select _udata from pips.unstructeddata where infoid='" + escapeSql(infoId) +"'");
		if(array.length() > 0) {
			JSONObject jsono = array.optJSONObject(0);
			// The _udata column holds a large object id, which is downloaded into targetFile.
			JSONObject ret = fileStorageService.downloadFileFromLargeObject(jsono.optLong("_udata"), targetFile);
			if(ret.optInt("returncode") == 1) {
				// Even a returncode of 1 counts as failure if the target file does not exist
				// afterwards.
				if(!new File(targetFile).exists()) {
					throw SyncException.localException("load file failed", null);
				}
			} else {
				throw SyncException.localException(ret.optString("returnmsg"), null);
			}
		} else {
			throw SyncException.notFindSrcDataException("no Unstruct for " +  infoId, null);
		}
	}
	
	public JSONObject getSyncAnnotationJson(String infoId) throws Exception {
		JSONObject ret = new JSONObject();
		JSONArray annotationArray = new JSONArray();
		// Annotations of type 2 are excluded.
		JSONArray array = getArray("select name, val, type from pips.annotationrecordview where infoid = '" + escapeSql(infoId) + "' and type != 2");
		if(array.length() > 0) {
			for(int i = 0;i < array.length();i++) {
				JSONObject jsono = array.optJSONObject(i);
				JSONObject annotationOne = new JSONObject();
				annotationOne.put("name", jsono.optString("name"));
				annotationOne.put("val", jsono.optString("val"));
				annotationOne.put("type", jsono.optString("type"));
				
				annotationArray.put(annotationOne);
			}
		}
		ret.put("infoid", infoId);
		// The annotations are sent as a JSON string, which is "[]" when the info has none.
		ret.put("annotation", annotationArray.toString());
		return ret;
	}
	
	public JSONObject getSyncRelationJson(String relationId) throws Exception {
		// Matches a relation id of the form srcinfoid + "_relation_" + tgtinfoid, restricted to
		// types 0 and 1.
		JSONArray array = getArray("select * from pips.relationrecordview where (type='0' or type='1') and srcinfoid||'_relation_'||tgtinfoid = '" + escapeSql(relationId) + "'");
		if(array.length() > 0) { 
			JSONObject jsono = array.optJSONObject(0);
			JSONObject ret = new JSONObject();
			ret.put("srcinfoid", jsono.optString("srcinfoid"));
			ret.put("tgtinfoid", jsono.optString("tgtinfoid"));
			ret.put("type", jsono.optString("type"));
			ret.put("relations", jsono.optString("relations"));
			ret.put("degree", jsono.optInt("degree"));
			// Reads the createtime column but writes it under the key createdtime, in epoch
			// milliseconds.
			ret.put("createdtime", DataStoreUtil.getDateFromString(jsono.optString("createtime")).getTime());
			return ret;
		} else {
			throw SyncException.notFindSrcDataException("no relation for " +  relationId, null);
		}
	}
	
	public List<String> getExistUseRecordIds(List<String> useRecordIds) throws Exception {
		// Returns only those of the given ids that still have a row in the view.
		JSONArray array = getArray("select dataid from pips.userecordview where dataid in " + getInCondition(useRecordIds));
		List<String> ret = new ArrayList<>();
		for(int i = 0;i < array.length();i++) {
			JSONObject jsono = array.optJSONObject(i);
			ret.add(jsono.optString("dataid"));
		}
		return ret;
	}
	
	public List<String> getInfoUseRecordIds(String infoId) throws Exception {
		JSONArray array = getArray("select dataid from pips.userecordview where infoid = '" + escapeSql(infoId) + "'");
		List<String> ret = new ArrayList<>();
		for(int i = 0;i < array.length();i++) {
			JSONObject jsono = array.optJSONObject(i);
			ret.add(jsono.optString("dataid"));
		}
		return ret;
	}
	
	public JSONObject getSyncUseRecordJson(String useRecordId) throws Exception {
		// Joining on the data id yields the owning info's userecord JSON and the record type.
		JSONArray array = getArray("select a.infoid, a.userecord, b.type from pips.infopiece a inner join pips.userecordview b on b.infoid = a.infoid and b.dataid = '" + escapeSql(useRecordId) + "'");
		if(array.length() > 0) { 
			String useRecordsStr = array.optJSONObject(0).optString("userecord");
			if(!useRecordsStr.isEmpty()) {
				JSONObject infoUseRecords = new JSONObject(useRecordsStr);
				int type = array.optJSONObject(0).optInt("type");
				
				String arrayStr = null;
				// Type 1 records live under localrecord and type 2 under sharerecord. Any other
				// type leaves arrayStr null and ends in the throw below.
				if(type == 1) {
					arrayStr = infoUseRecords.optString("localrecord");
				} else if(type == 2) {
					arrayStr = infoUseRecords.optString("sharerecord");
				}
				if(arrayStr != null && !arrayStr.isEmpty()) {
					JSONArray localRecords = new JSONArray(arrayStr);
					for(int i = 0;i < localRecords.length();i++) {
						JSONObject oneJson = localRecords.optJSONObject(i);
						// The entry whose dataid equals the requested id is returned after its
						// type and owning infoid are added.
						if(oneJson.has("dataid") && oneJson.optString("dataid").equals(useRecordId)) {
							//符合条件，返回
							oneJson.put("type", type);
							oneJson.put("infoid", array.optJSONObject(0).opt("infoid"));
							return SyncDataConverter.getUseRecordSyncJson(oneJson);
						}
					}
				}
			}
		} 
		// Reached whenever any lookup step finds nothing: no joined row, empty userecord, an
		// unknown type, or no matching entry.
		throw SyncException.notFindSrcDataException("no userecord for " +  useRecordId, null);
	}
	
	/**
	 * Example: ["a", "b'c"] becomes ('a','b''c'), with each value quoted, escaped and
	 * comma-separated.
	 */
	public static String getInCondition(List<String> values) throws Exception {
		if(values == null || values.isEmpty()) {
			// An empty list throws instead of producing an empty IN list.
			throw new Exception("getInCondition values cant be empty");
		}
		StringBuilder inSetBuilder = new StringBuilder("(");
		for(int i = 0;i < values.size();i++) {
			inSetBuilder.append("'").append(escapeSql(values.get(i))).append("'");
			
			if(i != values.size() - 1) {
				inSetBuilder.append(",");
			}
		}
		inSetBuilder.append(")");
		return inSetBuilder.toString();
	}
	
	//转义SQL字符串字面量中的单引号
	private static String escapeSql(String value) {
		// Doubles each single quote inside a value, so x'y becomes x''y.
		return value == null ? null : value.replace("'", "''");
	}

	//直接执行查询语句
	public JSONArray getArray(String sql) throws Exception {
		JSONObject ret = sqlStorageService.executeSQL(sql);
		if(ret.optInt("returncode") == 1) {
			return ret.optJSONArray("result");
		} else {
			throw SyncException.localException(ret.optString("returnmsg"), null);
		}
	}
	
	//获取某个分组最后一个node更新时间
	public Date getGroupLastNodeTime(String groupId) throws Exception {
		// Returns the newest record time among unhandled update records (handlestate 0) whose
		// dataid starts with the group id followed by "_node_", or null when there are none.
		JSONArray array = getArray("select recordtime from explorer.sync_updrecord where handlestate=0 and dataid like '" + escapeSql(groupId) + "_node_%' order by recordtime desc limit 1");
		if(array.length() > 0) {
			return DataStoreUtil.getDateFromString(array.optJSONObject(0).optString("recordtime"));
		} else {
			return null;
		}
	}
	//下同
	public Date getInfoLastNodeTime(String infoId) throws Exception {
		// Same lookup keyed by info id with the "_node_" suffix.
		JSONArray array = getArray("select recordtime from explorer.sync_updrecord where handlestate=0 and dataid like '" + escapeSql(infoId) + "_node_%' order by recordtime desc limit 1");
		if(array.length() > 0) {
			return DataStoreUtil.getDateFromString(array.optJSONObject(0).optString("recordtime"));
		} else {
			return null;
		}
	}
	//下同
	public Date getInfoLastGroupTime(String infoId) throws Exception {
		// Same lookup keyed by info id with the "_group_" suffix.
		JSONArray array = getArray("select recordtime from explorer.sync_updrecord where handlestate=0 and dataid like '" + escapeSql(infoId) + "_group_%' order by recordtime desc limit 1");
		if(array.length() > 0) {
			return DataStoreUtil.getDateFromString(array.optJSONObject(0).optString("recordtime"));
		} else {
			return null;
		}
	}
	
	
	/**
	 * Maps each info id to its whole row (infoid and datasize). Ids with no row are absent from
	 * the map, and a repeated id keeps the last row read.
	 */
	public Map<String, JSONObject> getInfoUnstructSize(List<String> infoIds) throws Exception {
		JSONArray array = getArray("select infoid, datasize from pips.unstructeddata where infoid in " + getInCondition(infoIds));
		Map<String, JSONObject> ret = new HashMap<>();
		if(array.length() > 0) {
			for(int i = 0;i < array.length();i++) {
				JSONObject jsono = array.optJSONObject(i);
				ret.put(jsono.optString("infoid"), jsono);
			}
		}
		return ret;
	}
	
}
