/*
 * Builds SQL text by string concatenation and runs it on the user database through one shared
 * SQLStorageService. It keeps two tables in step: explorer.sync_updrecord, with one row per dataid
 * (the upserts rely on dataid being unique), and explorer.sync_cloudrecordtmp, a staging table of
 * records from the cloud. explorer.sync_info holds settings that are read from row 0 and updated
 * in place. Reads go through getArray and writes through doUpdate, and both throw unless
 * returncode is 1; several writes join many semicolon-separated statements into one call. String
 * values pass through escapeLiteral, and id lists pass through getInCondition, which throws on a
 * null or empty list.
 */
package com.dordenia.app.explorer.sync.base;

import com.dordenia.app.explorer.data.constant.SyncFailedType;
import com.dordenia.app.explorer.sync.model.DataType;
import com.dordenia.app.explorer.sync.model.LocalUpdRecord;
import com.dordenia.app.explorer.sync.model.RecordType;
import com.dordenia.app.explorer.sync.model.SyncResultRecord;
import com.dordenia.app.explorer.sync.model.SyncUpdRecord;
import com.dordenia.app.explorer.sync.model.UpdrecordCompareView;
import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * 同步-本地数据库访问类
 */
class SyncLocalAccess {
	
	/**
	 * Set once in the private constructor and shared by every call on the single instance.
	 */
	private Logger log=null;
	private SQLStorageService sqlservice=null;
	
	/**
	 * Built lazily by getInstance; the synchronized method makes concurrent first calls create one
	 * instance only.
	 */
	private static SyncLocalAccess inst=null;
	public static synchronized SyncLocalAccess getInstance(){
		if(inst==null){
			inst=new SyncLocalAccess();
		}
		return inst;
	}
	
	private SyncLocalAccess(){
		log=OriLog.getLogger(SyncLocalAccess.class);
		// Every query and update in this class runs against the USER database service.
		sqlservice=SQLStorageFactory.getService(DataBaseType.USER);
	}

	/**
	 * Reads all of sync_info but returns only the first row as a JSONObject.
	 */
	public JSONObject getSyncLocalInfo() throws Exception {
		JSONArray array=getArray("select * from explorer.sync_info");
		return array.optJSONObject(0);
	}
	
	/**
	 * Writes one "column=value" pair per entry of updateInfo. Keys go in raw as column names, so
	 * they must be sync_info columns. String values are quoted and escaped, and other values are
	 * appended unquoted by their string form. For example {"a":"x'y","b":3} becomes update
	 * explorer.sync_info set a='x''y',b=3.
	 */
	public void updateSyncLocalInfo(JSONObject updateInfo, boolean clearAllSync) throws Exception {
		StringBuilder sqlBuilder=new StringBuilder("update explorer.sync_info set ");
		Set<Entry<String,Object>> entrySet=updateInfo.getMap().entrySet();
		for(Entry<String,Object> e : entrySet){
			sqlBuilder.append(e.getKey()).append("=")
				.append(e.getValue() instanceof String ? "'" : "")
				.append(e.getValue() instanceof String ? escapeLiteral(e.getValue()) : e.getValue())
				.append(e.getValue() instanceof String ? "'" : "")
				.append(",");
		}
		// Drops the comma left after the last pair.
		sqlBuilder.deleteCharAt(sqlBuilder.length()-1);
		// 是否清空同步记录
		if(clearAllSync){
			// Closes the update so the extra statements below run in the same doUpdate call.
			sqlBuilder.append(";");
			sqlBuilder.append("delete from explorer.sync_cloudrecordtmp;");
			// With clearAllSync, staging is emptied and every local record goes back to unhandled
			// with a zero count, so all of them are picked up again by the need-sync queries.
			sqlBuilder.append("update explorer.sync_updrecord set handlestate=0, updcount=0;");
		}
		doUpdate(sqlBuilder.toString());
	}
	
	public int getSenseEnableRecordsCount() throws Exception {
		// Counts only records of datatype '11' or '12', whatever their handle state.
		JSONArray array=getArray("select count(*) from explorer.sync_updrecord where datatype in ('11', '12')");
		// The unaliased count(*) column comes back keyed as count, which is read from the single
		// result row.
		return array.optJSONObject(0).optInt("count");
	}
	
	/**
	 * Same selection as getNeedSyncRecords, narrowed to datatypes 1, 11 and 12.
	 */
	public Map<String, SyncUpdRecord> getNeedSyncNodeRecords() throws Exception {
		Map<String, SyncUpdRecord> ret=new HashMap<String, SyncUpdRecord>();
		// Unhandled rows flagged needsync=1 are picked, and ids already staged in
		// sync_cloudrecordtmp are left out so a record is not taken while a cloud copy waits.
		String sql="select * from explorer.sync_updrecord where handlestate=0 and needsync=1 and datatype in('1','11','12') and dataid not" 
				+" in (select dataid from explorer.sync_cloudrecordtmp)";
		JSONArray recordJsons=getArray(sql);
		if(recordJsons.length()>0){
			for(int i=0;i<recordJsons.length();i++){
				JSONObject recordJson=recordJsons.optJSONObject(i);
				SyncUpdRecord syncUpdRecord=new SyncUpdRecord(recordJson);
				// Keyed by dataid, which is unique in the table, so no entry overwrites another.
				ret.put(syncUpdRecord.getDataId(), syncUpdRecord);
			}
		}
		return ret;
	}

	public Map<String, SyncUpdRecord> getNeedSyncRecords() throws Exception {
		Map<String, SyncUpdRecord> ret=new HashMap<String, SyncUpdRecord>();
		// Picks every datatype; otherwise the same as getNeedSyncNodeRecords.
		JSONArray recordJsons=getArray("select * from explorer.sync_updrecord where handlestate=0 and needsync=1 and dataid not" 
				+" in (select dataid from explorer.sync_cloudrecordtmp)");
		if(recordJsons.length()>0){
			for(int i=0;i<recordJsons.length();i++){
				JSONObject recordJson=recordJsons.optJSONObject(i);
				SyncUpdRecord syncUpdRecord=new SyncUpdRecord(recordJson);
				ret.put(syncUpdRecord.getDataId(), syncUpdRecord);
			}
		}
		return ret;
	}

	public Map<String, UpdrecordCompareView> getUpdrecordCompareViewByIds(List<String> dataIds) throws Exception {
		Map<String, UpdrecordCompareView> ret=new HashMap<String, UpdrecordCompareView>();
		// Loads only the five columns needed for comparison, and only for unhandled rows. A row
		// that is already handled is absent from the map. getInCondition throws on an empty id
		// list.
		JSONArray recordJsons=getArray("select dataid, recordtime, recordtype, handlestate, updcount from explorer.sync_updrecord "
				+ "where handlestate=0 and dataid in " + getInCondition(dataIds));
		if(recordJsons.length()>0){
			for(int i=0;i<recordJsons.length();i++){
				JSONObject recordJson=recordJsons.optJSONObject(i);
				UpdrecordCompareView compareView=new UpdrecordCompareView(recordJson);
				ret.put(compareView.getDataId(), compareView);
			}
		}
		return ret;
	}
	
	/**
	 * Matches any handle state; returns null when no row has this dataid.
	 */
	public SyncUpdRecord getUpdRecordById(String dataId) throws Exception {
		JSONArray recordJsons=getArray("select * from explorer.sync_updrecord where dataid = '" + escapeLiteral(dataId) + "'");
		if(recordJsons.length()>0){
			return new SyncUpdRecord(recordJsons.optJSONObject(0));
		}else{
			return null;
		}
	}	

	/**
	 * Each result marks its row handled (handlestate=1) and stores the count it reports. All the
	 * statements are joined and sent in one doUpdate call.
	 */
	public void updByPutResults(List<SyncPutResult> results) throws Exception {
		String sql="";
		for(SyncPutResult result : results){
			sql+="update explorer.sync_updrecord set updcount=" + result.getUpdCount() 
				+ ", handlestate=1 where dataid='" + escapeLiteral(result.getDataId()) + "';";
		}
		doUpdate(sql);
	}
	
	public void clearCloudRecordsTmp(List<String> dataIds) throws Exception {
		// Throws through getInCondition when dataIds is null or empty.
		doUpdate("delete from explorer.sync_cloudrecordtmp where dataid in " + getInCondition(dataIds));
	}

	/**
	 * Emits one multi-row insert. For two records the tail reads values('a', '1', '<time>', 2, 0,
	 * 'p',10), ('b', ...). datatype is quoted while recordtype, updcount and datasize go in as
	 * bare numbers.
	 */
	public void addCloudRecordsTmp(List<SyncUpdRecord> records)	throws Exception {
		StringBuilder sqlBuilder=new StringBuilder("insert into explorer.sync_cloudrecordtmp ")
				.append("(dataid, datatype, recordtime, recordtype, updcount, fullpathlist, datasize) ")
				.append("values");
		for(int i=0;i<records.size();i++){
			SyncUpdRecord record=records.get(i);
			sqlBuilder.append("('").append(escapeLiteral(record.getDataId())).append("', ")
				.append("'").append(record.getDataType().getValue()).append("', ")
				.append("'").append(DataStoreUtil.getStringFromDate(record.getRecordTime())).append("', ")
				.append(record.getRecordType().getValue()).append(", ")
				.append(record.getUpdCount()).append(", ")
				.append("'").append(escapeLiteral(record.getFullPathList())).append("',")
				.append(record.getDataSize())
				.append(")");
			// The separator is added between tuples only, never after the last one.
			if(i!=(records.size()-1)){
				sqlBuilder.append(", ");
			}
		}
		doUpdate(sqlBuilder.toString());		
	}

	/**
	 * Returns every staged row keyed by dataid, whatever its error code.
	 */
	public Map<String, SyncUpdRecord> getCloudRecordsTmp() throws Exception {
		Map<String, SyncUpdRecord> ret=new HashMap<String, SyncUpdRecord>();
		JSONArray recordJsons=getArray("select * from explorer.sync_cloudrecordtmp");
		if(recordJsons.length()>0){
			for(int i=0;i<recordJsons.length();i++){
				JSONObject recordJson=recordJsons.optJSONObject(i);
				SyncUpdRecord syncUpdRecord=new SyncUpdRecord(recordJson);
				ret.put(syncUpdRecord.getDataId(), syncUpdRecord);
			}
		}
		return ret;
	}

	/**
	 * Upserts local changes. A new row starts unhandled with updcount 0. On conflict, recordtime
	 * and recordtype are replaced and handlestate goes back to 0, while datatype and updcount keep
	 * their stored values.
	 */
	public void saveLocalUpdRecords(List<LocalUpdRecord> records,
			boolean neeClearTmpRecord) throws Exception {
		if(records==null || records.isEmpty()){
			throw new Exception("records cant be empty.");
		}
		StringBuilder sqlBuilder=new StringBuilder();
		List<String> ids=new ArrayList<String>();
		for(LocalUpdRecord localUpdRecord : records){
			ids.add(localUpdRecord.getDataId());
			sqlBuilder.append("insert into explorer.sync_updrecord ")
				.append("(dataid, datatype, recordtime, recordtype, handlestate, updcount, fullpathlist, needsync) ")
				.append("values(")
				.append("'").append(escapeLiteral(localUpdRecord.getDataId())).append("', ")
				.append("'").append(localUpdRecord.getDataType().getValue()).append("', ")
				.append("'").append(DataStoreUtil.getStringFromDate(localUpdRecord.getRecordTime())).append("', ")
				.append(localUpdRecord.getRecordType().getValue()).append(", ")
				.append("0, ")
				.append("0, ")
				.append(localUpdRecord.getFullPathList()==null ? "null," : "'" + escapeLiteral(localUpdRecord.getFullPathList()) + "',")
				.append(DataStoreUtil.getIntFromBoolean(localUpdRecord.getNeedsync()))
				.append(") ")

				.append("on conflict (dataid) do update set ")
				.append("recordtime = ")
				.append("'").append(DataStoreUtil.getStringFromDate(localUpdRecord.getRecordTime())).append("', ")
				.append("recordtype = ").append(localUpdRecord.getRecordType().getValue()).append(", ")
				.append("handlestate = 0, ");
			// On conflict, a null path list leaves the stored one in place, so callers can update
			// a row without knowing its paths.
			if(localUpdRecord.getFullPathList()!=null){
				sqlBuilder.append("fullpathlist = '").append(escapeLiteral(localUpdRecord.getFullPathList())).append("',");
			}
			sqlBuilder.append("needsync = ").append(DataStoreUtil.getIntFromBoolean(localUpdRecord.getNeedsync())).append("; ");
		}
		// When asked, the staged cloud copies of the same ids are dropped in the same call.
		if(neeClearTmpRecord){
			sqlBuilder.append("delete from explorer.sync_cloudrecordtmp where dataid in ")
			.append(getInCondition(ids))
			.append(";");
		}
		doUpdate(sqlBuilder.toString());
	}

	/**
	 * Unlike saveLocalUpdRecords, the upsert overwrites every column except datatype, including
	 * handlestate and updcount, with the values from the sync result.
	 */
	public void saveSyncResultRecords(List<SyncResultRecord> records)
			throws Exception {
		if(records==null || records.isEmpty()){
			throw new Exception("records cant be empty.");
		}
		StringBuilder sqlBuilder=new StringBuilder();
		List<String> ids=new ArrayList<String>();
		for(SyncResultRecord resultRecord : records){
			ids.add(resultRecord.getDataId());
			sqlBuilder.append("insert into explorer.sync_updrecord ")
				.append("(dataid, datatype, recordtime, recordtype, handlestate, updcount, fullpathlist, needsync) ")
				.append("values(")
				.append("'").append(escapeLiteral(resultRecord.getDataId())).append("', ")
				.append("'").append(resultRecord.getDataType().getValue()).append("', ")
				.append("'").append(DataStoreUtil.getStringFromDate(resultRecord.getRecordTime())).append("', ")
				.append(resultRecord.getRecordType().getValue()).append(", ")
				.append(resultRecord.getHandleState()).append(", ")
				.append(resultRecord.getUpdCount()).append(", ")
				.append("'").append(escapeLiteral(resultRecord.getFullPathList())).append("',")
				.append(DataStoreUtil.getIntFromBoolean(resultRecord.isNeedsync()))
				.append(") ")

				.append("on conflict (dataid) do update set ")
				.append("recordtime = ")
				.append("'").append(DataStoreUtil.getStringFromDate(resultRecord.getRecordTime())).append("', ")
				.append("recordtype = ").append(resultRecord.getRecordType().getValue()).append(", ")
				.append("handlestate = ").append(resultRecord.getHandleState()).append(", ")
				.append("updcount = ").append(resultRecord.getUpdCount()).append(", ")
				.append("fullpathlist = '").append(escapeLiteral(resultRecord.getFullPathList())).append("',")
				.append("needsync = ").append(DataStoreUtil.getIntFromBoolean(resultRecord.isNeedsync()))
				.append("; ");
		}
		// Always clears the staged copies of the saved ids, so a record leaves staging once its
		// result is written.
		sqlBuilder.append("delete from explorer.sync_cloudrecordtmp where dataid in ")
			.append(getInCondition(ids))
			.append(";");
		doUpdate(sqlBuilder.toString());
	}

	public void deleteUpdRecords(List<String> dataIds) throws Exception {
		doUpdate("delete from explorer.sync_updrecord where dataid in " + getInCondition(dataIds));
	}

	public void deleteCloudRecordsTmp(List<String> dataIds) throws Exception {
		if(dataIds==null || dataIds.isEmpty()){
			throw new Exception("dataIds cant be empty.");
		}
		doUpdate("delete from explorer.sync_cloudrecordtmp where dataid in " + getInCondition(dataIds));
	}
	
	/**
	 * Returns the "result" array when returncode is 1. Otherwise it throws, and the message
	 * carries the full SQL text.
	 */
	private JSONArray getArray(String sql) throws Exception{
		JSONObject ret=sqlservice.executeSQL(sql);
		if(ret.optInt("returncode")==1){
			return ret.optJSONArray("result");
		}else{
			throw new Exception("query \"" + sql + "\" failed.");
		}
	}
	
	/**
	 * Failure is thrown with a generic message that does not include the SQL.
	 */
	private void doUpdate(String sql) throws Exception {
		JSONObject ret=sqlservice.executeSQL(sql);
		if(ret.optInt("returncode")!=1){
			throw new Exception("execute sql failed.");
		}
	}
	
	/**
	 * Builds a quoted, comma-separated list in parentheses: ["a","o'b"] gives ('a','o''b'). A null
	 * or empty list throws instead of producing an empty "in ()".
	 */
	private String getInCondition(List<String> values) throws Exception {
		if(values==null || values.isEmpty()){
			throw new Exception("values cant be empty");
		}
		StringBuilder inSetBuilder=new StringBuilder("(");
		for(int i=0;i<values.size();i++){
			inSetBuilder.append("'").append(escapeLiteral(values.get(i))).append("'");
			if(i!=values.size()-1){
				inSetBuilder.append(",");
			}
		}
		inSetBuilder.append(")");
		return inSetBuilder.toString();
	}

	/**
	 * Doubles single quotes so the value stays inside a '...' literal: O'Neil becomes O''Neil.
	 * String.valueOf turns null into the text null.
	 */
	private static String escapeLiteral(Object value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Backslashes are escaped first so the escapes added next are not doubled. For example 50%_a
	 * becomes 50\%\_a, which LIKE then matches literally under the default backslash escape.
	 */
	private static String escapeLike(Object value) {
		return String.valueOf(value).replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
	}

	/**
	 * Matches rows whose fullpathlist contains any of the given paths as a substring. Each path is
	 * LIKE-escaped before quote-escaping, so a path a_b becomes like '%a\_b%'.
	 */
	public void updateNeedSyncByFullPathLike(List<String> pathLikes, boolean needSync) throws Exception {
		if(pathLikes==null || pathLikes.isEmpty()){
			throw new Exception("pathLikes cant be empty");
		}
		StringBuilder sqlBuilder=new StringBuilder();
		// When enabling sync, matching rows of recordtype 3 or 4 are first marked handled, and
		// then needsync is set on all matching rows. Both statements run in one call.
		if(needSync){
			sqlBuilder.append("update explorer.sync_updrecord set handlestate=1 where (");
			for(int i=0;i<pathLikes.size();i++){
				String pathLike=pathLikes.get(i);
				sqlBuilder.append("fullpathlist like '%").append(escapeLiteral(escapeLike(pathLike))).append("%'");
				if(i!=pathLikes.size()-1){
					sqlBuilder.append(" or ");
				}
			}
			sqlBuilder.append(") and recordtype in (3, 4);");
		}
		sqlBuilder.append("update explorer.sync_updrecord set needsync = ");
		sqlBuilder.append(needSync ? 1 : 0);
		sqlBuilder.append(" where ");
		for(int i=0;i<pathLikes.size();i++){
			String pathLike=pathLikes.get(i);
			sqlBuilder.append("fullpathlist like '%").append(escapeLiteral(escapeLike(pathLike))).append("%'");
			if(i!=pathLikes.size()-1){
				sqlBuilder.append(" or ");
			}
		}
		sqlBuilder.append(";");
		doUpdate(sqlBuilder.toString());
	}

	public void clearSyncStateWhichNotNeedSync() throws Exception {
		// Rows that no longer need sync but still carry a nonzero count are reset to unhandled
		// with count 0.
		doUpdate("update explorer.sync_updrecord set handlestate = 0, updcount = 0 where needsync = 0 and updcount !=0");
	}
	
	/**
	 * Throws on a null or empty list. Otherwise it only resets handlestate, so the rows are picked
	 * up again by the need-sync queries.
	 */
	public void recoverToUnhandled(List<String> dataIds) throws Exception {
		if(dataIds==null || dataIds.isEmpty()){
			throw new Exception("dataIds cant be empty");
		}
		String sql="update explorer.sync_updrecord set handlestate = 0 where dataid in " + getInCondition(dataIds);
		doUpdate(sql);
	}

	/**
	 * A null recordTime defaults to now. Rows already holding this recordType are skipped, so
	 * their handle state and time stay as they are.
	 */
	public void recordDataIdIn(List<String> dataIds,
			RecordType recordType, Date recordTime) throws Exception {
		if(recordTime==null){
			recordTime=new Date();
		}
		StringBuilder sqlBuilder=new StringBuilder("update explorer.sync_updrecord set handlestate = 0");
		sqlBuilder.append(" ,recordtype = ").append(recordType.getValue());
		sqlBuilder.append(" ,recordtime = ").append("'" + DataStoreUtil.getStringFromDate(recordTime) + "'");
		sqlBuilder.append(" where dataid in ").append(getInCondition(dataIds));
		sqlBuilder.append(" and recordtype !=").append(recordType.getValue());
		doUpdate(sqlBuilder.toString());
	}

	/**
	 * Same as recordDataIdIn, but it selects by substring of dataid. The text is only
	 * quote-escaped, so % and _ in it act as LIKE wildcards.
	 */
	public void recordDataIdWith(String like,
			RecordType recordType, Date recordTime) throws Exception {
		if(recordTime==null){
			recordTime=new Date();
		}
		StringBuilder sqlBuilder=new StringBuilder("update explorer.sync_updrecord set handlestate = 0");
		sqlBuilder.append(" ,recordtype = ").append(recordType.getValue());
		sqlBuilder.append(" ,recordtime = ").append("'" + DataStoreUtil.getStringFromDate(recordTime) + "'");
		sqlBuilder.append(" where dataid like '%").append(escapeLiteral(like)).append("%'");
		sqlBuilder.append(" and recordtype !=").append(recordType.getValue());
		doUpdate(sqlBuilder.toString());
	}
	
	/**
	 * condition is appended raw as the WHERE clause and must be a complete SQL boolean expression.
	 * Fields of set that are null leave their columns unchanged, and handlestate is always reset
	 * to 0.
	 */
	public void updateRecordsByCondition(String condition, LocalUpdRecord set) throws Exception {
		StringBuilder sqlBuilder=new StringBuilder("update explorer.sync_updrecord set handlestate = 0");
		if(set.getRecordTime()!=null){
			sqlBuilder.append(", recordtime = ").append("'" + DataStoreUtil.getStringFromDate(set.getRecordTime()) + "'");
		}
		if(set.getRecordType()!=null){
			sqlBuilder.append(", recordtype = ").append( set.getRecordType().getValue());
		}
		if(set.getFullPathList()!=null){
			sqlBuilder.append(", fullpathlist = ").append( "'" + escapeLiteral(set.getFullPathList()) + "'");
		}
		if(set.getNeedsync()!=null){
			sqlBuilder.append(", needsync = ").append( DataStoreUtil.getIntFromBoolean(set.getNeedsync()));
		}
		sqlBuilder.append(" where ");
		sqlBuilder.append(condition);
		doUpdate(sqlBuilder.toString());
	}
	
	/**
	 * Each map key is a raw WHERE clause and each value holds the columns to set, as in
	 * updateRecordsByCondition. The resulting statements run together in one call.
	 */
	public void updateRecords(Map<String, LocalUpdRecord> sets) throws Exception {
		StringBuilder sqlBuilder=new StringBuilder();
		for(Entry<String, LocalUpdRecord> e : sets.entrySet()){
			sqlBuilder.append("update explorer.sync_updrecord set handlestate = 0");
			if(e.getValue().getRecordTime()!=null){
				sqlBuilder.append(", recordtime = ").append("'" + DataStoreUtil.getStringFromDate(e.getValue().getRecordTime()) + "'");
			}
			if(e.getValue().getRecordType()!=null){
				sqlBuilder.append(", recordtype = ").append( e.getValue().getRecordType().getValue());
			}
			if(e.getValue().getFullPathList()!=null){
				sqlBuilder.append(", fullpathlist = ").append( "'" + escapeLiteral(e.getValue().getFullPathList()) + "'");
			}
			if(e.getValue().getNeedsync()!=null){
				sqlBuilder.append(", needsync = ").append(DataStoreUtil.getIntFromBoolean(e.getValue().getNeedsync()));
			}
			sqlBuilder.append(" where ").append(e.getKey()).append(";");
		}
		doUpdate(sqlBuilder.toString());
	}

	/**
	 * Returns the ids containing like as a substring; % and _ in like act as wildcards.
	 */
	public List<String> getRecordDataIdsWith(String like) throws Exception {
		List<String> ret=new ArrayList<String>();
		StringBuilder sqlBuilder=new StringBuilder("select dataid from explorer.sync_updrecord");
		sqlBuilder.append(" where dataid like '%").append(escapeLiteral(like)).append("%'");
		JSONArray array=getArray(sqlBuilder.toString());
		if(array.length()>0){
			for(int i=0;i<array.length();i++){
				JSONObject recordJson=array.optJSONObject(i);
				ret.add(recordJson.optString("dataid"));
			}
		}
		return ret;
	}

	/**
	 * Resets only rows whose dataid contains dataIdLike and whose recordtype is one of the given
	 * types, written as a comma-separated list of their values.
	 */
	public void clearHandleState(String dataIdLike,
			RecordType... recordTypes) throws Exception {
		StringBuilder sqlBuilder=new StringBuilder("update explorer.sync_updrecord set handlestate = 0");
		sqlBuilder.append(" where dataid like '%").append(escapeLiteral(dataIdLike)).append("%'");
		sqlBuilder.append(" and recordtype in (");
		for(int i=0;i<recordTypes.length;i++){
			RecordType recordType=recordTypes[i];
			sqlBuilder.append(recordType.getValue());
			if(i!=recordTypes.length-1){
				sqlBuilder.append(", ");
			}
		}
		sqlBuilder.append(")");
		doUpdate(sqlBuilder.toString());
	}

	/**
	 * True when a NODE record for this id exists with recordtype DELETE or TRASHED.
	 */
	public boolean nodeIsRecordDeleted(String nodeId) throws Exception {
		StringBuilder sqlBuilder=new StringBuilder("select dataid from explorer.sync_updrecord where dataid='");
		sqlBuilder.append(escapeLiteral(nodeId)).append("' and datatype='").append(DataType.NODE.getValue())
			.append("' and recordtype in (").append(RecordType.DELETE.getValue()).append(",")
			.append(RecordType.TRASHED.getValue()).append(")");
		JSONArray array=getArray(sqlBuilder.toString());
		return array.length()>0 ? true : false;
	}
	/**
	 * Stores the failure code and the escaped message on each staged row of the given records.
	 */
	public void saveRecordsErr(SyncFailedType failedType, String error, List<SyncUpdRecord> records) throws Exception {
		StringBuilder sqlBuilder=new StringBuilder("update explorer.sync_cloudrecordtmp set code =");
		sqlBuilder.append(failedType.getCode()).append(", error ='").append(escapeLiteral(error)).append("'");
		sqlBuilder.append(" where dataid in(");
		for(SyncUpdRecord record : records){
			sqlBuilder.append("'").append(escapeLiteral(record.getDataId())).append("',");
		}
		// Drops the comma after the last id before closing the list.
		sqlBuilder.deleteCharAt(sqlBuilder.length()-1);
		sqlBuilder.append(")");
		doUpdate(sqlBuilder.toString());
	}
	/**
	 * Returns dataid and code of every staged INFOPIECE row; code holds whatever saveRecordsErr
	 * last wrote to it.
	 */
	public JSONArray getInfoSyncFailedRecords() throws Exception {
		StringBuilder sqlBuilder=new StringBuilder("select dataid, code from explorer.sync_cloudrecordtmp where datatype='" + DataType.INFOPIECE.getValue() + "'");
		return getArray(sqlBuilder.toString());
	}
}
