/*
 * Brings stored user data up to the shape a given release expects. handleWrongData maps the
 * version string to one routine, and each routine selects rows of pips.infopiece or related
 * tables, edits the JSON held in columns such as structeddata, property and userecord, and writes
 * the rows back. The writes go through the update wrapper, direct service calls, one
 * semicolon-joined executeSQL string or a JDBC batch. Private helpers rebuild group member lists,
 * pick copy titles, strip duplicate use records and queue sync-record resets for the routines that
 * call them. The 2.3.2, 2.3.6 and 2.4.2 routines clear ExplorerDataCache once their group work is
 * done, so later reads see the rewritten rows.
 */
package com.dordenia.app.explorer.business;

import com.dordenia.app.explorer.dataupgrade.DataUpgrade4_0_2;
import com.dordenia.app.explorer.dataupgrade.DataUpgrade4_0_6;
import com.dordenia.app.explorer.cache.ExplorerDataCache;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.db.DbAccess;
import com.dordenia.app.explorer.sync.handle.SyncDataUtils;
import com.dordenia.app.explorer.sync.model.DataType;
import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.datastore.sql.LocalDataSourceManager;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.datasync.cloud.service.CloudDataSyncService;
import com.dordenia.framework.pips.access.PipsClientUtil;
import com.dordenia.framework.pips.access.PipsResponse;
import com.dordenia.framework.pips.user.PipsUser;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.PatternUtils;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Per-version upgrades of stored data. Each routine works on the USER database and logs its
 * failures instead of throwing them.
 */
public class WrongDataHandler {
    /**
     * Lazily created singleton, null until the first getInstance call. Callers that keep the
     * returned reference share all state with each other.
     */
    private static WrongDataHandler ince = null;
    /**
     * Static logger shared by every routine. Stack traces are turned into text with
     * OriLog.logStack before they are logged, so a failing routine leaves its full trace in the
     * log.
     */
    protected static Logger log = OriLog.getLogger(WrongDataHandler.class);

    /**
     * Static, so it is shared by every instance. It is assigned in the same branch that creates
     * the singleton, which means it is non-null once getInstance has run.
     */
    private static DbAccess db;

    /**
     * Private so that code outside the class gets the handler only through getInstance.
     */
    private WrongDataHandler() {
    }

    /**
     * Creates the shared instance and db together on the first call.
     */
    public static WrongDataHandler getInstance() {
        if (ince == null) {
            ince = new WrongDataHandler();
            db = new DbAccess();
        }
        return ince;
    }

    /**
     * Each check below is an independent if on an exact release string. Since all the strings
     * differ, at most one routine runs per call and an unknown version runs none.
     */
    public void handleWrongData(String versionNo) {
        //3、数据升级。
        if(versionNo == null || versionNo.isEmpty())
        	return;
        // One try covers every branch, so anything a routine lets escape is logged here and the
        // method still returns normally. The caller gets no signal that the upgrade failed.
        try{
        // This release string sets beforetimelen on [2003] infos that carry commemortime. The
        // match is String.equals, so whitespace or a case difference in versionNo matches nothing.
        if(versionNo.equals("2.0.090_Release_20170715")){
        	//2.0.090_Release_20170715版本旧数据处理
        	handleWrongData20170715();
        }
        // This release string runs the three-step pass. Step one copies property.updatedtime into
        // modifydate, step two queues use records of [1580] and [2002] infos for cloud sync, and
        // step three cleans personphoto and note values.
        if(versionNo.equals("2.1.091_Release_20170908")){
        	//2.1.091_Release_20170908版本旧数据处理
        	handleWrongData20170908();
        }
        // This release string backfills calendartype "0" on [2003], [2002] and [2011] infos. The
        // [2003] infos need commemortime, the [2002] infos outside [1025] are all changed, and so
        // are the [2011] infos outside [1580].
        if(versionNo.equals("2.2.092_Release_20180629_patch")){
        	//2.2.092_Release_20180629_patch版本旧数据处理
        	handleWrongData20180629_patch();
        }

        // This release string adds dformat and dsize to [2005] infos and extends the node list of
        // template 22800 with [1133] and its user-defined children.
        if(versionNo.equals("2.2.092_Release_20180914_patch")){
        	//2.2.092_Release_20180914_patch版本旧数据处理
        	handleWrongData20180914_patch();
        }
        // This release string adds the cycle fields to [2005] infos, rewrites the mail sender
        // fields of [2001] infos, adds serialno to [2002] infos and then aligns the local mobile
        // number with the cloud account.
        if(versionNo.equals("2.2.092_Release_20181207_patch")){
        	handleWrongData20181207_patch();
        }
        // 2.2.13 adds serialno and dformat to [2005] infos. It also adds serialno to [2003] infos
        // that have commemortime.
        if(versionNo.equals("2.2.13")){
        	handleWrongData20190130_patch();
        }
        // 2.2.15 removes every info still flagged deleteflag=1 through the remote delete call.
        if(versionNo.equals("2.2.15")){
        	handleWrongData20190430();
        }
        // 2.3.0 drops near-duplicate use records, then adds the custom-repeat fields to [2005]
        // infos.
        if(versionNo.equals("2.3.0")){
        	handleWrongData20190430002();
        }
        // 2.3.1 appends [1581][1582] to template 22800 and backfills contact and vcard fields from
        // the contacts schema.
        if(versionNo.equals("2.3.1")){
        	handleWrongData20190730();
        }
        // 2.3.2 names unnamed serial and version groups, moves orititle into the local title,
        // defaults serialno and version, and clears the cache.
        if(versionNo.equals("2.3.2")){
        	handleWrongData20190920();
        }
        // 2.3.6 fills empty group member lists, deletes memberless groups and removes annotation
        // entries with an empty key.
        if(versionNo.equals("2.3.6")){
        	handleWrongData20191130();
        }
        // 2.4.0 unwraps binary(...) person photos and fills a missing createdtime from
        // travelrecord.
        if(versionNo.equals("2.4.0")){
        	handleWrongData20200130();
        }
        // 2.4.2 reconciles the stored member lists of serial and version groups with the infos
        // that reference them.
        if(versionNo.equals("2.4.2")){
        	handleWrongData242();
        }
        // 3.0.6 normalizes info time fields in one JDBC batch, then refreshes group and app times
        // and level-4 node flags.
        if(versionNo.equals("3.0.6")){
            handleWrongData306();
        }
        // 3.0.8 aligns the enable and sync flags of node 1583 with nodes 1012 and 2021 through
        // ExplorerPipsManager.
        if(versionNo.equals("3.0.8")){
            handleWrongData308();
        }
        if(versionNo.equals("3.0.8.001")){
            handleWrongData308001();
        }
        // 3.1.4 changes the htmlx or missing dformat of [2005] infos to zip.
        if(versionNo.equals("3.1.4")){
            handleWrongData314();
        }
        if(versionNo.equals("3.1.4.001")){
            handleWrongData31401();
        }
        if(versionNo.equals("4.0.2")){
            // These two releases delegate to their own upgrade classes, one new object per call,
            // and have no method in this class. Anything they throw is caught by the handler
            // below.
            new DataUpgrade4_0_2().handleDataUpgrade();
        }
        if(versionNo.equals("4.0.6")){
            new DataUpgrade4_0_6().handleDataUpgrade();
        }
        }catch(Exception ex){
        	// Only the stack text is logged. Nothing is rethrown and no status is returned.
        	log.error(OriLog.logStack(ex));
        }
    }

    /**
     * 3.1.4.001数据升级：重置需重新上传的同步记录
     */
    private void handleWrongData31401(){
        // Marks the start of the pass. The matching end line is written only when the method does
        // not return early and no exception reaches the catch.
        log.info("Explorer 3.1.4.001 data upgrade start.");
        try{
            // The value named sql is the column list handed to query(), not a statement.
            // fullpathlist is read so that checkInfoNeedHandle can derive a node id from the info
            // record.
            String sql="dataid,datatype,recordtime,recordtype,handlestate,fullpathlist";
            // Only records still pending upload (handlestate 1) of data types 2, 10, 3 and 9 are
            // read. Types 2 and 10 are grouped per info below, and every other type read here, 3
            // and 9, per group.
            String where= "handlestate=1 and datatype in('2','10','3','9')";
            // Ordering by dataid does not put an info's records in time order. The newest node
            // record is therefore found by comparing parsed recordtime values, not by position.
            String order ="dataid asc";
            // query takes table, columns, condition and order and returns an envelope. returncode
            // 1 means the rows are in the result array, and any other code carries returnmsg.
            JSONObject query = SQLStorageFactory.getService(DataBaseType.USER).query("explorer.sync_updrecord", sql, where, order);
            if(query.optInt("returncode")==1){
                JSONArray array = query.optJSONArray("result");
                // A successful query with no rows skips all grouping and falls through to the
                // completion log without building any statement.
                if(array!=null&&array.length()>0){
                    int len=array.length();
                    // Info id to every pending record of that info, in read order.
                    // checkInfoNeedHandle later receives one of these lists and looks for the info
                    // record and the newest node record in it.
                    Map<String, List<JSONObject>> mapInfoRecords=new HashMap<String, List<JSONObject>>();
                    // Group id to its pending records. These lists are only used for their size;
                    // no group list is inspected record by record.
                    Map<String, List<JSONObject>> mapGroupRecords=new HashMap<String, List<JSONObject>>();
                    // Ids that passed the three-record threshold. HashSet iteration order is
                    // unspecified, so the order statements are queued in below does not follow the
                    // query order.
                    Set<String> handleList=new HashSet<String>();
                    Set<String> handleListGroup=new HashSet<String>();
                    JSONObject record=null;
                    String datatype=null;
                    String infoid= null;
                    for(int i=0;i<len;i++){
                        record = array.optJSONObject(i);
                        // datatype is read as text and compared with string literals, so a numeric
                        // value in the envelope still matches through optString.
                        datatype=record.optString("datatype");
                        if(datatype.equals("2")||datatype.equals("10")){
                            // DataType.getByValue turns the text code into the enum that the id
                            // lookup takes. The lookup derives the owning info id from the
                            // record's dataid.
                            infoid= SyncDataUtils.getInfoIdFromDataId(record.optString("dataid"),DataType.getByValue(datatype));
                            // A record whose dataid yields no info id is logged with its full JSON
                            // and dropped, so it never counts toward any threshold.
                            if(infoid==null){
                                log.error("get infoid null "+record.toString());
                                continue;
                            }
                            if(mapInfoRecords.containsKey(infoid)){
                                mapInfoRecords.get(infoid).add(record);
                                // An id is queued when its list reaches a third record. Example:
                                // records 1 and 2 only build the list, record 3 gives size 3 and
                                // queues it. The Set keeps the id once however many more arrive.
                                if(mapInfoRecords.get(infoid).size()>2){
                                    handleList.add(infoid);
                                }
                            }else{
                                List<JSONObject> list=new ArrayList<JSONObject>();
                                list.add(record);
                                mapInfoRecords.put(infoid, list);
                            }
                        }else{
                            // Same flow for types 3 and 9, except the id looked up is the owning
                            // group's id.
                            infoid= SyncDataUtils.getGroupIdFromDataId(record.optString("dataid"),DataType.getByValue(datatype));
                            // A record without a resolvable group id is logged and skipped, like
                            // the info case above.
                            if(infoid==null){
                                log.error("get groupid null "+record.toString());
                                continue;
                            }
                            // Groups use the same threshold as infos: the third record of one
                            // group id queues it.
                            if(mapGroupRecords.containsKey(infoid)){
                                mapGroupRecords.get(infoid).add(record);
                                if(mapGroupRecords.get(infoid).size()>2){
                                    handleListGroup.add(infoid);
                                }
                            }else{
                                List<JSONObject> list=new ArrayList<JSONObject>();
                                list.add(record);
                                mapGroupRecords.put(infoid, list);
                            }
                        }
                    }
                    // Returns before any statement is built when neither infos nor groups are
                    // queued.
                    if(handleList.isEmpty() && handleListGroup.isEmpty()){
                        log.info("Not find info need handle.");
                        return;
                    }
                    // The group count is logged first. The same variable is then reused for the
                    // info count.
                    int handleSize=handleListGroup.size();
                    log.info("Find "+handleSize+" groups need reupload handle.");
                    // Collects every statement of this pass. Nothing reaches the database until
                    // the single batch call at the end.
                    List<String> updSqls=new ArrayList<String>();
                    // Group resets are added before info resets, and all of them run in one
                    // executeBatchSQLs call.
                    for(String i:handleListGroup){
                        // Each queued group adds one prefix-reset statement, and the groups go in
                        // before any info statement.
                        addReuploadDataSql(i,updSqls);
                    }
                    handleSize=handleList.size();
                    log.info("Find "+handleSize+" infos need reupload handle.");
                    // For each queued info, checkInfoNeedHandle may queue its node-record
                    // statement, and then the prefix reset for the info is queued after it.
                    for(String i:handleList){
                        // The prefix reset is added for every queued info. The check only decides
                        // whether an extra re-dating statement for its node record goes in first.
                        boolean needHandle = checkInfoNeedHandle(mapInfoRecords.get(i), updSqls);
                        // needHandle only changes the log line here. The node-record statement was
                        // already queued inside checkInfoNeedHandle.
                        if(needHandle)
                            log.info("find recordtime err info:"+i);
                        addReuploadDataSql(i,updSqls);
                    }
                    // The logged size counts one statement per queued id plus one per info whose
                    // newest node record had recordtype 3.
                    log.info("executeBatchSqls: "+updSqls.size());
                    if(!updSqls.isEmpty()){
                        // All statements go in one executeBatchSQLs call. The envelope's
                        // returncode 1 is read as success, and a failure is logged with returnmsg
                        // without retry.
                        JSONObject executeBatchSQLs = SQLStorageFactory.getService(DataBaseType.USER).executeBatchSQLs(updSqls, true);
                        if(executeBatchSQLs.optInt("returncode")==1){
                            log.info("executeBatchSQLs success");
                        }else{
                            log.info("executeBatchSQLs error,ret: "+executeBatchSQLs.optString("returnmsg"));
                        }
                    }
                }
            }else{
                // A failed query leaves every record as it was. Only the error is logged, and the
                // end-of-pass line still follows.
                log.error("旧数据处理-待办类信息增加自定义重复字段-查询信息失败："+query.optString("returnmsg"));
            }
            log.info("Explorer 3.1.4.001 data upgrade over.");
        }catch(Exception ex){
            log.error(OriLog.logStack(ex));
        }
    }
    /**
     * Resets pending (handlestate 1) records of recordtype 1 or 2 whose dataid starts with the
     * given id. The id is a LIKE prefix as is, so "ab" also matches "ab_node_7" and "abc". Any %
     * or _ inside it acts as a wildcard. The id must not contain a single quote.
     */
    private String addReuploadDataSql(String dataid,List<String> updSqls){
        // The dataid goes into the LIKE pattern unescaped, with % appended and the statement ended
        // by a semicolon.
        String condition=" dataid like '"+dataid+"%';";
        // Only recordtype 1 and 2 rows are reset. Rows of the same prefix with another recordtype
        // keep handlestate 1.
        String sql="update explorer.sync_updrecord set handlestate=0 where handlestate=1 and recordtype in(1,2) and"+condition;
        // The statement is appended to the caller's list, so statements are executed in the order
        // their calls were made.
        updSqls.add(sql);
        return sql;
    }
    /**
     * Rewrites the sync record "<infoid>_node_<nodeid>" with handlestate 0 and a recordtime 1 ms
     * after the given time. Example: 12:00:00.000 becomes 12:00:00.001. The record is reset and
     * ordered after the time it was compared with.
     */
    private String getUpdateRecordSql(String infoid,String nodeid,Date recordTime,List<String> updSqls){
        // recordTime must be non-null. checkInfoNeedHandle passes the time of the newest node
        // record, which was parsed when that record was chosen.
        long newtime=recordTime.getTime()+1;
        // The node record's id is built as infoid, then _node_, then nodeid, so an info abc on
        // node 12 gives abc_node_12.
        String dataid=infoid+"_node_"+nodeid;
        String sql="";
        // This statement matches one dataid exactly and sets handlestate 0 whatever its current
        // handlestate or recordtype.
        sql="update explorer.sync_updrecord set handlestate=0,recordtime='"+DataStoreUtil.getStringFromDate(new Date(newtime))+"' where dataid='"+dataid+"';";
        updSqls.add(sql);
        return sql;
    }
    /**
     * Returns true only when the info's newest node record is a deletion-type record (recordtype
     * 3). In that case it also queues a statement that re-dates that node record and resets it.
     * The info record is the first datatype-2 entry whose recordtype is 1 or 2. With no such
     * entry, or no datatype-10 entries, it returns false and queues nothing.
     */
    private boolean checkInfoNeedHandle(List<JSONObject> list,List<String> updSqls){
        // ret starts false and becomes true only in the recordtype-3 case below. Every early
        // return yields false and queues nothing.
        boolean ret=false;
        //查找信息片段
        boolean infoExist=false;
        JSONObject inforecord=null;
        JSONObject record=null;
        JSONObject lastNodeRecord=null;
        Date lastRecordTime=null;
        Date curRecordTime=null;
        // First pass over the info's records, in dataid order, to find the info record. The break
        // keeps the first match, so later datatype-2 records are never consulted.
        for(int i=0;i<list.size();i++){
            record = list.get(i);
            if(record.optString("datatype").equals("2")){
                if(record.optInt("recordtype")==1||record.optInt("recordtype")==2){
                    infoExist=true;
                    inforecord=record;
                    break;
                }
            }
        }
        // Without an info record there is no dataid to prefix the node record id with.
        if(!infoExist){
            return ret;
        }
        // The node id comes from the info record's fullpathlist, not from the node record that was
        // selected. It must match for the dataid built in getUpdateRecordSql to hit a row.
        String nodeid=PercNodeHelper.getNodeidByPath(inforecord.optString("fullpathlist"));
        // Second pass: tracks the datatype-10 record with the latest recordtime. Example: node
        // records at 10:00, 10:05 and 10:03 leave the 10:05 record and its time in lastNodeRecord
        // and lastRecordTime.
        for(int i=0;i<list.size();i++){
            record = list.get(i);
            if(record.optString("datatype").equals("10")){
                // Each node record's time is parsed from its stored text with
                // DataStoreUtil.getDateFromString before comparison.
                curRecordTime = DataStoreUtil.getDateFromString(record.optString("recordtime"));
                // The first node record seen seeds both the time and the record. Later ones
                // replace them only as decided below.
                if(lastRecordTime==null){
                    lastRecordTime=curRecordTime;
                    lastNodeRecord=record;
                }else{
                    // Strictly after, so among records with equal recordtime the first one in list
                    // order wins. The list keeps the dataid-ascending order of the query.
                    if(curRecordTime.after(lastRecordTime)){
                        lastRecordTime=curRecordTime;
                        lastNodeRecord=record;
                    }
                }
            }
        }
        // An info with no datatype-10 record gives false, and only its prefix reset is queued by
        // the caller.
        if(lastNodeRecord==null){
            return ret;
        }
        // Only the newest node record's recordtype decides. Example: older node records of type 3
        // followed by a newer one of type 1 give false.
        if(lastNodeRecord.optInt("recordtype")==3){
            ret=true;
        }
        if(ret){
            // The info record's dataid is passed as the infoid part of the node record id. The
            // newest node time is passed so the rewritten record lands 1 ms after it.
            getUpdateRecordSql(inforecord.optString("dataid"),nodeid,lastRecordTime,updSqls);
        }
        return ret;
    }

    /**
     * 对htmlx格式的仅文档类信息的dformat修改为zip
     */
    public void handleWrongData314() {
        // Start marker for the pass. The end marker is skipped when an exception reaches the
        // catch.
        log.info("Explorer 3.1.4 data upgrade start.");
        try {
            // modifydate is read so it can be written back with the update exactly as it was read.
            String sql = "infoid,modifydate,property,structeddata";
            // Rows are selected by a text match on fullpathlist, so any info whose path text
            // contains [2005] is read.
            String where = "fullpathlist like '%[2005]%'";
            JSONObject query = SQLStorageFactory.getService(DataBaseType.USER).query("pips.infopiece", sql, where, "");
            if (query.optInt("returncode") == 1) {
                JSONArray array = query.optJSONArray("result");
                // A successful query with no rows writes nothing and goes straight to the end
                // marker.
                if(array!=null&&array.length()>0){
                    int count=0;
                    for(int i=0;i<array.length();i++){
                        // Each row's two JSON columns are parsed separately, and both are written
                        // back when the row qualifies.
                        JSONObject json = array.optJSONObject(i);
                        // Invalid JSON in structeddata or property throws, and the outer catch
                        // ends the whole pass.
                        JSONObject jsonStruct = new JSONObject(json.optString("structeddata"));
                        JSONObject jsonProperty = new JSONObject(json.optString("property"));
                        //仅存档
                        if(!jsonStruct.isNull("dformat") && jsonStruct.optString("dformat").equals("zip")){
                            continue;
                        }
                        //文档
                        if(jsonStruct.isNull("dformat") || jsonStruct.optString("dformat").equals("htmlx")){
                            jsonStruct.put("dformat","zip");
                            jsonProperty.put("dformat","zip");//property属性也需修改
                            // Only infoid, modifydate and the two JSON columns are written.
                            // modifydate carries the value just read.
                            JSONObject upddata = new JSONObject();
                            upddata.put("infoid",json.optString("infoid"));
                            upddata.put("modifydate",json.optString("modifydate"));
                            upddata.put("structeddata",jsonStruct.toString());
                            upddata.put("property",jsonProperty.toString());
                            // The infoid goes into the condition between single quotes, and each
                            // row is written by its own update call.
                            JSONObject update = update("pips.infopiece", upddata, "infoid='"+json.optString("infoid")+"'");
                            if(update.optInt("returncode")!=1){
                                log.error("handle dformat=htmlx error:"+update.optString("returnmsg"));
                            }else{
                                // count is raised only on returncode 1, so failed rows are
                                // excluded from the logged total.
                                count++;
                            }
                        }
                        // Inside the loop, so the running total is logged once per row.
                        log.info("handle dformat=htmlx TODO infos count:"+count);
                    }
                }
            }else{
                // A failed query writes nothing. Only the error with returnmsg is logged.
                log.error("旧数据处理-待办类信息增加自定义重复字段-查询信息失败："+query.optString("returnmsg"));
            }
            log.info("Explorer 3.1.4 data upgrade over.");
        }catch(Exception ex){
            log.error(OriLog.logStack(ex));
        }
    }

    /**
     * For infos whose node's parentidlist contains [1023] or [1050]: when structeddata has dformat
     * but property does not, dformat and dsize are copied into property. dsize is 0 when absent.
     * Only the property column is written.
     */
    public void handleWrongData308001(){
        try {
            // Start marker. The end marker is written after both the success path and a failed
            // query, because that query has no error branch.
            log.info("Explorer 3.0.8.001 data upgrade start.");
            // The subquery selects nodes whose parentidlist contains [1023] or [1050]. Infos are
            // then those whose nodeid is in that set, read with a raw executeSQL statement.
            String sql = "SELECT infoid,structedData,property FROM pips.infopiece WHERE nodeid in(SELECT nodeid FROM pips.sensestru WHERE parentidlist like '%[1023]%' or parentidlist like '%[1050]%');";
            JSONObject queryInfo = SQLStorageFactory.getService(DataBaseType.USER).executeSQL(sql);
            if (queryInfo.optInt("returncode") == 1) {
                JSONArray arrayInfo = queryInfo.optJSONArray("result");
                if (arrayInfo != null && arrayInfo.length() > 0) {
                    for (int i = 0; i < arrayInfo.length(); i++) {
                        JSONObject json = arrayInfo.optJSONObject(i);
                        // Unparsable JSON in either column throws, and the outer catch ends the
                        // whole pass at that row.
                        JSONObject jsonStruct = new JSONObject(json.optString("structeddata"));
                        JSONObject jsonproperty = new JSONObject(json.optString("property"));
                        // Infos without dformat in structeddata are skipped, and their property
                        // stays as it was.
                        if(!jsonStruct.isNull("dformat")){
                            // dsize defaults to 0 so property receives a number even when
                            // structeddata has no dsize.
                            int dsize = 0;
                            if(!jsonStruct.isNull("dsize")){
                                dsize = jsonStruct.optInt("dsize");
                            }
                            // Only a missing property.dformat is filled. An existing value, even
                            // one that differs from structeddata, is kept.
                            if(jsonproperty.isNull("dformat")){
                                JSONObject upddata = new JSONObject();
                                jsonproperty.put("dformat",jsonStruct.optString("dformat"));
                                jsonproperty.put("dsize",dsize);//property属性也需修改
                                // Only the property column is sent. Unlike most updates here,
                                // modifydate is not included.
                                upddata.put("property",jsonproperty.toString());
                                JSONObject update = update("pips.infopiece", upddata, "infoid='"+json.optString("infoid")+"'");
                                if(update.optInt("returncode")!=1){
                                    log.error("update info failed:"+update.optString("returnmsg"));
                                }
                            }
                        }
                    }
                }else{
                    // An empty result is logged. Nothing is written and the end marker follows.
                    log.info("no data handle.");
                }
            }
            log.info("Explorer 3.0.8.001 data upgrade over.");
        }catch(Exception ex) {
            log.error(OriLog.logStack(ex));
        }
    }

    /**
     * Node 1583 follows its parent 1012. If 1012 is disabled, 1583 is disabled; otherwise, if 1012
     * has sync off, 1583's sync is changed. If 1583 stays enabled, it is then aligned with node
     * 2021 for the enable flag and for sync. The constant time is passed as updatedtime on every
     * run.
     */
    public void handleWrongData308(){
        try {
            // The target node is fixed by id, and so are the two reference nodes below.
            String nodeId = "1583";
            boolean disabled = false;
            Date updatedtime = DataStoreUtil.getDateFromString("2021-01-28 17:00:00");
            String parentNodeId = "1012";
            // Both parent flags come from ExplorerDataCache, not from a fresh query, so they
            // reflect whatever the cache holds when the upgrade runs.
            boolean parentDisabled = ExplorerDataCache.getInstance().isDisabled(parentNodeId);
            boolean parentEnabledSync = ExplorerDataCache.getInstance().isEnabledSyncNode(parentNodeId);
            // The one-element list is passed in the third argument of the manager calls when
            // disabling and in the second when enabling, going by the failure messages each call
            // throws.
            List<String> upNodes = new ArrayList<String>();
            upNodes.add(nodeId);
            // disabled is false here, so this branch means the parent is disabled.
            if (parentDisabled != disabled) {
                if (!ExplorerPipsManager.getInstance().updateNodeEnable("1", null, upNodes, updatedtime, true)) {
                    // A failed call throws, so the 2021 step is skipped and the error is logged
                    // below.
                    throw new Exception("node " + nodeId + " disable failed.");
                }
                // Records that 1583 is now disabled, so the alignment with 2021 below is skipped.
                disabled = true;
            } else if (!parentEnabledSync) {
                if (!ExplorerPipsManager.getInstance().updateNodeEnableSync("1", null, upNodes, updatedtime, true)) {
                    throw new Exception("node " + nodeId + " disable sync failed.");
                }
            }
            // Runs when 1583 was not disabled above. The flags of node 2021 are now read from the
            // cache in the same way.
            if(!disabled){
                parentNodeId = "2021";
                parentDisabled = ExplorerDataCache.getInstance().isDisabled(parentNodeId);
                parentEnabledSync = ExplorerDataCache.getInstance().isEnabledSyncNode(parentNodeId);
                // When 2021 is disabled, 1583 is passed in the enabling position of
                // updateNodeEnable with the same fixed time.
                if (parentDisabled) {
                    if (!ExplorerPipsManager.getInstance().updateNodeEnable("1", upNodes, null, updatedtime, true)) {
                        throw new Exception("node " + parentNodeId + " enable failed.");
                    }
                }
                // Independent of the enable check above, so both calls can run in one pass. A 2021
                // with sync off puts 1583 in the enabling position of the sync call.
                if (!parentEnabledSync) {
                    if (!ExplorerPipsManager.getInstance().updateNodeEnableSync("1", upNodes, null, updatedtime, true)) {
                        throw new Exception("node " + parentNodeId + " enable sync failed.");
                    }
                }
            }
        }catch(Exception e) {
            log.error(OriLog.logStack(e));
        }
    }

    /**
     * Upgrade for 3.0.6. Normalizes time fields of every info in one JDBC batch, then refreshes
     * group and app time columns from the corrected infos, then aligns level-4 node flags. If the
     * timecard query fails, the pass still runs with an empty cache.
     */
    public void handleWrongData306(){
        try{
            // Start time for the duration line logged at the end, which is written even when a
            // query failed.
            long start = System.currentTimeMillis();
            // Main timecards of type 3, keyed by their id. A [2005] info gets its start and end
            // time types only if a card's id equals its infoid; otherwise both are 0.
            Map<String, JSONObject> timeCardCache = new HashMap<>();
            // Only id, starttimetype and endtimetype are read. These are the values copied into
            // [2005] infos below.
            JSONObject query = SQLStorageFactory.getService(DataBaseType.USER).executeSQL("select id, starttimetype, endtimetype from timeflow.timecard where type=3 and ismaincard=1");
            if(query.optInt("returncode")== 1){
                JSONArray array = query.optJSONArray("result");
                if(array!=null&&array.length()>0){
                    for(int i=0;i<array.length();i++){
                        JSONObject o = array.optJSONObject(i);
                        // Keyed by id, so a later row with the same id replaces an earlier one.
                        timeCardCache.put(o.optString("id"), o);
                    }
                }
            }else{
                log.error("handleWrongData306 query timecards failed. "+query.optString("returnmsg"));
            }
            // Every info is read, including sno, which is the key in the batch update's WHERE
            // clause.
            query = SQLStorageFactory.getService(DataBaseType.USER).executeSQL("select sno, infoid, createdate, modifydate, property, structeddata from pips.infopiece");
            if(query.optInt("returncode")== 1){
                JSONArray array = query.optJSONArray("result");
                if(array!=null&&array.length()>0){
                    // All rows go through one prepared batch on a direct USER connection, and the
                    // connection and statement are closed when the batch ends.
                    try(Connection connection = LocalDataSourceManager.getInstance().getConnection(DataBaseType.USER.getCode());
                        PreparedStatement prepareStatement = connection.prepareStatement("update pips.infopiece set createdate=?, modifydate=?, property=?, structeddata=? where sno=?")){
                    // Each row is parsed, its time fields are normalized in memory and its
                    // parameters are bound, and then it is queued in the batch.
                    for(int i=0;i<array.length();i++){
                        JSONObject o = array.optJSONObject(i);
                        int sno = o.optInt("sno");
                        String infoId = o.optString("infoid");
                        // Unparsable JSON throws inside the try-with-resources block. The
                        // connection closes, no batch is executed, and the outer catch logs the
                        // error, so nothing later in this method runs.
                        JSONObject structedData = new JSONObject(o.optString("structeddata"));
                        JSONObject property = new JSONObject(o.optString("property"));
                        //设置创建时间
                        if(structedData.isNull("createdtime")){
                            structedData.put("createdtime", o.optString("createdate"));
                        } else {
                            // This changes the row object itself, so the createdate bound as
                            // parameter 1 below is this structeddata value.
                            o.put("createdate", structedData.opt("createdtime"));
                        }
                        // After this, property holds the same createdtime as structeddata.
                        property.put("createdtime", structedData.opt("createdtime"));
                        //设置更新时间
                        structedData.put("updatedtime", o.optString("modifydate"));
                        property.put("updatedtime", structedData.opt("updatedtime"));
                        //设置归档时间
                        if(property.isNull("archivedtime")||property.optString("archivedtime").isEmpty()){
                            property.put("archivedtime", structedData.opt("createdtime"));
                        }
                        // infocat is matched by substring, so one info can fall into more than one
                        // of the cases below.
                        String infocat = structedData.optString("infocat");
                        //事件时间同步到属性中
                        if(infocat.contains("[2024]")||infocat.contains("[2025]")){
                            // property.eventtime mirrors whatever structeddata holds, without a
                            // default.
                            property.put("eventtime", structedData.opt("eventtime"));
                        }
                        //事件时间为空时取创建时间
                        if(infocat.contains("[2000]")){
                            // [2000] infos also backfill a missing eventtime from createdtime
                            // before it is mirrored into property.
                            if(structedData.isNull("eventtime")){
                                structedData.put("eventtime", structedData.opt("createdtime"));
                            }
                            property.put("eventtime", structedData.opt("eventtime"));
                        }
                        //需记录待办的起始时间类型
                        if(infocat.contains("[2005]")){
                            // Both types default to 0 and stay 0 when no cached card has this
                            // infoid as its id.
                            int startTimeType = 0, endTimeType = 0;
                            JSONObject timeCard = timeCardCache.get(infoId);
                            if(timeCard != null) {
                                startTimeType = timeCard.optInt("starttimetype");
                                endTimeType = timeCard.optInt("endtimetype");
                            }
                            structedData.put("procstarttime_datetimetype", startTimeType);
                            structedData.put("procendtime_datetimetype", endTimeType);
                        }
                        // Both timestamps are parsed from text with DataStoreUtil and bound as SQL
                        // timestamps, so the columns receive the possibly replaced createdate and
                        // the unchanged modifydate.
                        prepareStatement.setTimestamp(1, new Timestamp(DataStoreUtil.getDateFromString(o.optString("createdate")).getTime()));
                        prepareStatement.setTimestamp(2, new Timestamp(DataStoreUtil.getDateFromString(o.optString("modifydate")).getTime()));
                        // property is stored pretty-printed with a 4-space indent; structeddata is
                        // stored compact.
                        prepareStatement.setString(3, property.toString(4));
                        prepareStatement.setString(4, structedData.toString());
                        // sno identifies the row, and the infoid is not part of the statement.
                        prepareStatement.setInt(5, sno);
                        // Rows are only queued here. The database sees no update until
                        // executeBatch.
                        prepareStatement.addBatch();
                    }
                    // One executeBatch call runs every queued row. An error here propagates to the
                    // outer catch and skips the group, app-time and node steps.
                    prepareStatement.executeBatch();
                    }
                    // The logged count is the number of rows read, not a per-row result from the
                    // batch.
                    log.info("handleWrongData306 update "+array.length()+" infos successful.");
                    // Runs after the batch so that the group times and the vcard, contact and
                    // timecard times read the corrected createdate and modifydate. A group's time
                    // is the latest of its own updatedtime and its members' modifydate.
                    StringBuilder updateBuilder = new StringBuilder();
                    //设置信息联动组、版本组的更新时间
                    updateBuilder.append("insert into explorer.groupmultupdatedtime(groupid, multupdatedtime)")
                            .append(" select tmp.groupid, max(tmp.updatedtime) as multupdatedtime from")
                            .append(" (select serialgroupid as groupid, updatedtime from pips.serialgroup")
                            .append(" union select serialgroupid as groupid, modifydate as updatedtime from pips.infopiece where serialgroupid is not null and serialgroupid!=''")
                            .append(" union select versiongroupid as groupid, updatedtime from pips.versiongroup")
                            .append(" union select versiongroupid as groupid, modifydate as updatedtime from pips.infopiece where versiongroupid is not null and versiongroupid!=''")
                            .append(")as tmp group by groupid;");
                    //设置联系人、名片与创建时间、更新时间
                    updateBuilder.append("update contacts.vcard set createtime=b.createdate, updatetime=b.modifydate from pips.infopiece b where contacts.vcard.id=b.infoid;");
                    updateBuilder.append("update contacts.contact set createtime=b.createdate, updatetime=b.modifydate from pips.infopiece b where contacts.contact.id=b.infoid;");
                    //设置日程与创建时间、更新时间
                    updateBuilder.append("update timeflow.timecard set createtime=b.createdate, updatetime=b.modifydate from pips.infopiece b where timeflow.timecard.isid=b.infoid;");

                    // The insert and the three updates go to the database as one semicolon-joined
                    // string in a single executeSQL call.
                    query = SQLStorageFactory.getService(DataBaseType.USER).executeSQL(updateBuilder.toString());
                    if(query.optInt("returncode")== 1){
                        log.info("handleWrongData306 update apps time fields successful.");
                    }else{
                        log.error("handleWrongData306 update apps time fields failed. "+query.optString("returnmsg"));
                    }
                    // Runs only when infopiece returned rows.
                    correctNodesEnable();
                }
            }else{
                log.error("handleWrongData306 query infos failed. "+query.optString("returnmsg"));
            }
            // Logged after both success and failed queries, since it sits outside both branches.
            log.info("handleWrongData306 use time: "+(System.currentTimeMillis()-start)+"ms");
        }catch(Exception e){
            log.error(OriLog.logStack(e));
        }
    }

    /**
     * Level-4 nodes outside root 3 take their disabled and sync flags from their parent. The
     * parent is the node whose id alone forms the child's parentidlist, as "[id]". All statements
     * go in one executeSQL call, in this order.
     */
    public void correctNodesEnable(){
        //感知树第4层结点的启用禁用状态、多端同步以其父结点为准
        long start = System.currentTimeMillis();
        // Four statements in one call. The two sync_updrecord statements come first because they
        // select by the child and parent flags differing, and the two sensestru updates that
        // follow make those flags equal.
        StringBuilder updateBuilder = new StringBuilder();
        //更新同步记录
        updateBuilder.append("update explorer.sync_updrecord a set needsync=tmp.enablesync from")
                .append(" (select b.nodeid, b.enablesync from pips.sensestru a left join pips.sensestru b on a.parentidlist='['||b.nodeid||']'")
                .append(" where a.rootid!='3' and a.height=4 and (a.isdisabled!=b.isdisabled or a.enablesync!=b.enablesync)) as tmp")
                .append(" where position('['||tmp.nodeid||'][' in a.fullpathlist)>0 and a.needsync!=tmp.enablesync;");
        //重置相关结点的同步记录
        updateBuilder.append("update explorer.sync_updrecord set handlestate=0 where dataid in")
                .append(" (select a.nodeid||'_enable' as dataid from pips.sensestru a left join pips.sensestru b on a.parentidlist='['||b.nodeid||']'")
                .append(" where a.rootid!='3' and a.height=4 and a.isdisabled!=b.isdisabled")
                .append(" union select b.nodeid||'_sync' as dataid from pips.sensestru a left join pips.sensestru b on a.parentidlist='['||b.nodeid||']'")
                .append(" where a.rootid!='3' and a.height=4 and a.enablesync!=b.enablesync")
                .append(" union select a.nodeid||'_sync' as dataid from pips.sensestru a left join pips.sensestru b on a.parentidlist='['||b.nodeid||']'")
                .append(" where a.rootid!='3' and a.height=4 and a.enablesync!=b.enablesync);");
        //更新感知树结点
        updateBuilder.append("update pips.sensestru a set isdisabled=b.isdisabled from pips.sensestru b where a.parentidlist='['||b.nodeid||']' and a.rootid!='3' and a.height=4 and a.isdisabled!=b.isdisabled;");
        updateBuilder.append("update pips.sensestru a set enablesync=b.enablesync from pips.sensestru b where a.parentidlist='['||b.nodeid||']' and a.rootid!='3' and a.height=4 and a.enablesync!=b.enablesync;");
        // The result envelope decides between the success and failure lines. Nothing is thrown on
        // failure.
        JSONObject query = SQLStorageFactory.getService(DataBaseType.USER).executeSQL(updateBuilder.toString());
        // The elapsed time is logged only on success.
        if(query.optInt("returncode")== 1){
            log.info("correctNodesEnable successful.");
            log.info("correctNodesEnable use time: "+(System.currentTimeMillis()-start)+"ms");
        }else{
            log.error("correctNodesEnable failed. "+query.optString("returnmsg"));
        }
    }

    /**
     * Upgrade for 2.4.2. Reconciles each serial group's and version group's infoids column with
     * the infos that reference the group. A group no info references is deleted. The info cache is
     * cleared at the end so later reads see the changes.
     */
    private void handleWrongData242(){
        try{
            //去除旧版中错误的联动组和版本组数据
            log.info("1/3-handleWrongData-update SerialGroup ensure its size greater than 1.");
            // Every serial group is read with its stored infoids text, and the member list is then
            // rebuilt from the infos that reference the group.
            JSONObject query = SQLStorageFactory.getService(DataBaseType.USER).query("pips.serialGroup",
                    "serialgroupid,infoids", "", "");
            if (query.optInt("returncode")== 1) {
                JSONArray array = query.optJSONArray("result");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        // The same array element is read twice, once for the id and once for the
                        // stored list.
                        String serGroupId = array.optJSONObject(i).optString("serialgroupid");
                        String infoids = array.optJSONObject(i).optString("infoids");
                        // Members come in serialno order. A null result means no members or a
                        // failed query, and both lead to the delete at the end of this branch.
                        JSONArray arrrayInfoid = getInfoIdsBySerialGroupid(serGroupId);
                        if(arrrayInfoid!=null && arrrayInfoid.length() != 0){
                            // With an empty stored list, two or more members fill the column from
                            // the query, and exactly one member deletes the group without changing
                            // that member.
                            if(infoids.isEmpty()){
                                if(arrrayInfoid!=null && arrrayInfoid.length()>1){
                                    log.error("1/3-find error data-there has infos in serialgroup but table pips.serialGroup's infoids is empty,serialgroupid"+serGroupId);
                                    log.info("1/3-handle error data-update pips.serialGroup's infoids.");
                                    JSONObject upddata = new JSONObject();
                                    // getStrByJSONArray joins the member infoids with commas in
                                    // serialno order.
                                    upddata.put("infoids", getStrByJSONArray(arrrayInfoid));
                                    JSONObject update = SQLStorageFactory.getService(DataBaseType.USER).update("pips.serialGroup", upddata, "serialgroupid='"+serGroupId+"'");
                                    if(update.optInt("returncode")!= 1){
                                        log.info("1/3-handle error data--update SerialGroup failed.");
                                    }
                                }else{
                                    log.info("1/3-handleWrongData-delete empty SerialGroup."+serGroupId);
                                    SQLStorageFactory.getService(DataBaseType.USER).delete("pips.serialGroup","serialgroupid='"+serGroupId+"'");
                                }
                            }else{
                                List<String> listInfoid = new ArrayList<String>();
                                // The stored column is comma separated: "a,b" becomes [a,b].
                                String[] split = infoids.split(",");
                                listInfoid.addAll(Arrays.asList(split));
                                // filtGroupInfoids keeps the listed ids that are still members, in
                                // stored order, and appends the members that were missing from the
                                // list.
                                List<String> filtGroupInfoids = filtGroupInfoids(listInfoid,arrrayInfoid);
                                if(filtGroupInfoids == null || filtGroupInfoids.isEmpty()){ //delete SerialGroup
                                    log.info("1/3-handleWrongData-delete empty SerialGroup." + serGroupId);
                                    SQLStorageFactory.getService(DataBaseType.USER).delete("pips.serialGroup","serialgroupid='"+serGroupId+"'");
                                }else{
                                    // A group left with a single member is deleted, and that
                                    // member's serialno is set to 0 and its serialgroupid to "",
                                    // both in the columns and in the JSON.
                                    if(filtGroupInfoids.size() == 1){ //update info's serialno to 0 and delete SerialGroup
                                        SQLStorageFactory.getService(DataBaseType.USER).delete("pips.serialGroup","serialgroupid='"+serGroupId+"'");
                                        String updIsid = filtGroupInfoids.get(0);
                                        // The remaining member is re-read for its JSON columns. A
                                        // failed or empty read leaves the info unchanged even
                                        // though the group row was already deleted.
                                        JSONObject queryInfo = SQLStorageFactory.getService(DataBaseType.USER).query("pips.infopiece", "infoid,fullpathlist,modifydate,structedData,property", "infoid='"+updIsid+"'", "");
                                        if (queryInfo.optInt("returncode") == 1) {
                                            JSONArray arrayInfo = queryInfo.optJSONArray("result");
                                            if (arrayInfo != null && arrayInfo.length() > 0) {
                                                JSONObject json = arrayInfo.optJSONObject(0);
                                                JSONObject jsonStruct = new JSONObject(json.optString("structeddata"));
                                                JSONObject jsonproperty = new JSONObject(json.optString("property"));
                                                JSONObject upddata = new JSONObject();
                                                jsonStruct.put("serialno",0);
                                                jsonproperty.put("serialno",0);
                                                // serialno is written both to its own column and
                                                // into both JSON objects.
                                                upddata.put("serialno", 0);
                                                upddata.put("infoid", json.optString("infoid"));
                                                upddata.put("modifydate", json.optString("modifydate"));
                                                upddata.put("structeddata", jsonStruct.toString());
                                                upddata.put("property", jsonproperty.toString());
                                                // An empty serialgroupid detaches the info from the
                                                // deleted group.
                                                upddata.put("serialgroupid", "");
                                                JSONObject update = update("pips.infopiece", upddata, "infoid='"+json.optString("infoid")+"'");
                                                if(update.optInt("returncode")!= 1){
                                                    log.error("handleWrongData-Add serialno or version failed."+update.optString("returnmsg"));
                                                }
                                            }
                                        }
                                    }
                                    // The infoids column is rewritten only when the rebuilt list
                                    // differs from the stored one.
                                    if (!filtGroupInfoids.equals(listInfoid)){
                                        JSONObject upddata = new JSONObject();
                                        // The rebuilt list is joined with commas, the same format
                                        // the stored column was split on.
                                        upddata.put("infoids", getStrByList(filtGroupInfoids,','));
                                        JSONObject update = SQLStorageFactory.getService(DataBaseType.USER).update("pips.serialGroup", upddata, "serialgroupid='"+serGroupId+"'");
                                        if(update.optInt("returncode")!= 1){
                                            log.info("handleWrongData-update SerialGroup failed.");
                                        }
                                    }
                                }
                            }
                        }else{
                            // A group whose lookup returned no members is deleted outright.
                            log.info("1/3-handleWrongData-delete empty SerialGroup."+serGroupId);
                            SQLStorageFactory.getService(DataBaseType.USER).delete("pips.serialGroup","serialgroupid='"+serGroupId+"'");
                        }
                    }
                }
            }else{
                log.error("handleWrongData-select SerialGroup failed!"+query.optString("returnmsg"));
            }
            // The version-group pass follows the serial pass step for step, with members in
            // createdate order and version fields instead of serialno.
            log.info("2/3-handleWrongData-update VersionGroup ensure its size greater than 1..");
            query = SQLStorageFactory.getService(DataBaseType.USER).query("pips.versionGroup",
                    "versiongroupid,infoids", "", "");
            if (query.optInt("returncode")== 1) {
                JSONArray array = query.optJSONArray("result");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        String verGroupId = array.optJSONObject(i).optString("versiongroupid");
                        String infoids = array.optJSONObject(i).optString("infoids");
                        // Members come in createdate order. A null result means no members or a
                        // failed query.
                        JSONArray arrrayInfoid = getInfoIdsByVersionGroupid(verGroupId);
                        if(arrrayInfoid!=null && arrrayInfoid.length() != 0){
                            if(infoids.isEmpty()){
                                if(arrrayInfoid!=null && arrrayInfoid.length()>1){
                                    log.error("2/3-find error data-there has infos in versiongroup but table pips.versionGroup's infoids is empty,versiongroupid"+verGroupId);
                                    log.info("2/3-handle error data-update pips.versionGroup's infoids.");
                                    JSONObject upddata = new JSONObject();
                                    upddata.put("infoids", getStrByJSONArray(arrrayInfoid));
                                    // Writes the member list, joined in createdate order, into the
                                    // empty infoids column.
                                    JSONObject update = SQLStorageFactory.getService(DataBaseType.USER).update("pips.versionGroup", upddata, "versiongroupid='"+verGroupId+"'");
                                    if(update.optInt("returncode")!= 1){
                                        log.info("handleWrongData-update VersionGroup failed.");
                                    }
                                }else{
                                    // A version group with an empty stored list and exactly one
                                    // member is deleted, and the member is not changed.
                                    log.info("2/3-handleWrongData-delete empty VersionGroup."+verGroupId);
                                    SQLStorageFactory.getService(DataBaseType.USER).delete("pips.versionGroup","versiongroupid='"+verGroupId+"'");
                                }
                            }else{
                                List<String> listInfoid = new ArrayList<String>();
                                String[] split = infoids.split(",");
                                listInfoid.addAll(Arrays.asList(split));
                                // The same reconciliation as for serial groups: the stored order
                                // is kept and missing members are appended.
                                List<String> filtGroupInfoids = filtGroupInfoids(listInfoid,arrrayInfoid);
                                if(filtGroupInfoids == null || filtGroupInfoids.isEmpty()){ //delete VersionGroup
                                    log.info("2/3-handleWrongData-delete empty VersionGroup."+ verGroupId);
                                    SQLStorageFactory.getService(DataBaseType.USER).delete("pips.versionGroup","versiongroupid='"+ verGroupId+"'");
                                }else{
                                    // A single-member version group is deleted, and its member's
                                    // version and versionName are set to "" and its versiongroupid
                                    // cleared.
                                    if(filtGroupInfoids.size() == 1){ //update info's version to null and delete VersionGroup
                                        SQLStorageFactory.getService(DataBaseType.USER).delete("pips.versionGroup","versiongroupid='"+ verGroupId+"'");
                                        String updIsid = filtGroupInfoids.get(0);
                                        // The remaining member is re-read before its version
                                        // fields are emptied.
                                        JSONObject queryInfo = SQLStorageFactory.getService(DataBaseType.USER).query("pips.infopiece", "infoid,fullpathlist,modifydate,structedData,property", "infoid='"+updIsid+"'", "");
                                        if (queryInfo.optInt("returncode") == 1) {
                                            JSONArray arrayInfo = queryInfo.optJSONArray("result");
                                            if (arrayInfo != null && arrayInfo.length() > 0) {
                                                JSONObject json = arrayInfo.optJSONObject(0);
                                                JSONObject jsonStruct = new JSONObject(json.optString("structeddata"));
                                                JSONObject jsonproperty = new JSONObject(json.optString("property"));
                                                JSONObject upddata = new JSONObject();
                                                // version in both JSON objects, the versionName
                                                // column and versiongroupid are emptied together in
                                                // one update.
                                                jsonStruct.put("version","");
                                                jsonproperty.put("version","");
                                                upddata.put("versionName", "");
                                                upddata.put("infoid", json.optString("infoid"));
                                                upddata.put("modifydate", json.optString("modifydate"));
                                                upddata.put("structeddata", jsonStruct.toString());
                                                upddata.put("property", jsonproperty.toString());
                                                upddata.put("versiongroupid", "");
                                                JSONObject update = update("pips.infopiece", upddata, "infoid='"+json.optString("infoid")+"'");
                                                if(update.optInt("returncode")!= 1){
                                                    log.error("handleWrongData-update info failed."+update.optString("returnmsg"));
                                                }
                                            }
                                        }
                                    }
                                    if (!filtGroupInfoids.equals(listInfoid)){
                                        JSONObject upddata = new JSONObject();
                                        upddata.put("infoids", getStrByList(filtGroupInfoids,','));
                                        // Rewrites the stored member list when reconciliation
                                        // changed it.
                                        JSONObject update = SQLStorageFactory.getService(DataBaseType.USER).update("pips.versionGroup", upddata, "versiongroupid='"+ verGroupId+"'");
                                        if(update.optInt("returncode")!= 1){
                                            log.info("handleWrongData-update VersionGroup failed.");
                                        }
                                    }
                                }
                            }
                        }else{
                            // Memberless version groups are deleted.
                            log.info("2/3-handleWrongData-delete empty VersionGroup."+verGroupId);
                            SQLStorageFactory.getService(DataBaseType.USER).delete("pips.versionGroup","versiongroupid='"+verGroupId+"'");
                        }
                    }
                }
            }else{
                log.error("handleWrongData-select VersionGroup failed!"+query.optString("returnmsg"));
            }
            // Logged after both group passes, whether or not their queries succeeded.
            log.info("3/3-handleWrongData-refresh info cache.");
            // clear is called on ExplorerDataCache itself rather than on an instance, and only
            // after both passes have written.
            ExplorerDataCache.clear();
            log.info("2.4.2 Explorer handleWrongData over.");
        }catch(Exception e) {
            log.error(OriLog.logStack(e));
        }
    }

    /**
     * Rebuilds a group's member list. Stored ids that still belong to the group are kept in stored
     * order, then members not listed are appended in query order. Example: stored [a,b,x] with
     * members [b,c,a] gives [a,b,c]. Duplicates in the stored list survive: stored [a,a] with
     * member [a] gives [a,a]. A null or empty array gives an empty list.
     */
    private List<String> filtGroupInfoids(List<String> infoids,JSONArray array){
        // The result is built fresh, so the caller's stored list is never modified.
        List<String> ret = new ArrayList<String>();
        if(array==null || array.length()==0){
            return ret;
        }
        // Member ids in the order the group lookup returned them.
        List<String> arrayList = new ArrayList<>();
        String infoid = "";
        for (int i = 0; i < array.length(); i++) {
            infoid = array.optJSONObject(i).optString("infoid");
            arrayList.add(infoid);
        }
        for(int i=0;i<infoids.size();i++){
            // List.contains is a linear scan, so the rebuild takes time proportional to stored
            // size times member count.
            if(arrayList.contains(infoids.get(i))){ //剔除不存在的信息片段
                ret.add(infoids.get(i));
            }
        }

        for(int i=0;i<arrayList.size();i++){ //将infopiece表中的联动信息 补充到联动组表中
            // ret.contains also keeps a member that was already kept from the stored list from
            // being appended a second time.
            if(!ret.contains(arrayList.get(i))){
                ret.add(arrayList.get(i));
            }
        }

        return ret;
    }

    /**
     * Upgrade for 2.4.0, in three steps. Step 1 unwraps binary(...) personphoto values in [2002]
     * infos outside [1025]. Step 2 does the same for [2011] infos that are also under [1580].
     */
    private void handleWrongData20200130(){
        try{
            log.info("1/3-handleWrongData-update contact info personphoto escape binary().");
            // Reads every [2002] info with its path, modifydate and structeddata. Those also under
            // [1025] are skipped in the loop.
            JSONObject query = SQLStorageFactory.getService(DataBaseType.USER).query("pips.infopiece", "infoid,fullpathlist,modifydate,structedData", "fullpathlist like '%[2002]%'", "");
            if (query.optInt("returncode")== 1) {
                JSONArray array = query.optJSONArray("result");
                if(array!=null&&array.length()>0){
                    for(int i=0;i<array.length();i++){
                        JSONObject json = array.optJSONObject(i);
                        String fullpathlist = json.optString("fullpathlist");
                        if(fullpathlist.contains("[1025]")){
                            continue;
                        }
                        JSONObject jsonStruct = new JSONObject(json.optString("structeddata"));
                        // An info without personphoto is left alone.
                        if(!jsonStruct.isNull("personphoto")){
                            String personphoto = jsonStruct.optString("personphoto");
                            // Only non-empty values that PatternUtils.isBinary accepts are
                            // rewritten, so a second run changes nothing.
                            if(personphoto.isEmpty() || !PatternUtils.isBinary(personphoto)){
                                continue;
                            }
                            // The stored value is replaced with the text
                            // PatternUtils.getMatchedString returns for the pattern binary( … )
                            // anchored at the end of the value.
                            String newstr = PatternUtils.getMatchedString("(binary\\()(.+)(\\)$)", personphoto);
                            jsonStruct.put("personphoto", newstr);
                            JSONObject upddata = new JSONObject();
                            upddata.put("infoid",json.optString("infoid"));
                            upddata.put("modifydate",json.optString("modifydate"));
                            upddata.put("structeddata",jsonStruct.toString());
                            // modifydate goes back exactly as read, and only structeddata changes.
                            JSONObject update = update("pips.infopiece", upddata, "infoid='"+json.optString("infoid")+"'");
                            if(update.optInt("returncode")!=1){
                                log.error("1/3-handleWrongData-update info failed:"+update.optString("returnmsg"));
                            }
                        }
                    }
                }
            }else{
                log.error("1/3-handleWrongData-select [2002] info failed:"+query.optString("returnmsg"));
            }

            log.info("2/3-handleWrongData-update vcard info personphoto escape binary().");
            // Step 2 reads [2011] infos. Unlike step 1, an info is processed only when its path
            // also contains [1580].
            query = SQLStorageFactory.getService(DataBaseType.USER).query("pips.infopiece", "infoid,fullpathlist,modifydate,structedData", "fullpathlist like '%[2011]%'", "");
            if (query.optInt("returncode")== 1) {
                JSONArray array = query.optJSONArray("result");
                if(array!=null&&array.length()>0){
                    for(int i=0;i<array.length();i++){
                        JSONObject json = array.optJSONObject(i);
                        String fullpathlist = json.optString("fullpathlist");
                        if(fullpathlist.contains("[1580]")){
                            JSONObject jsonStruct = new JSONObject(json.optString("structeddata"));
                            if(!jsonStruct.isNull("personphoto")){
                                String personphoto = jsonStruct.optString("personphoto");
                                if(personphoto.isEmpty() || !PatternUtils.isBinary(personphoto)){
                                    continue;
                                }
                                // The same extraction as in step 1 is applied to the vcard photo.
                                String newstr = PatternUtils.getMatchedString("(binary\\()(.+)(\\)$)", personphoto);
                                jsonStruct.put("personphoto", newstr);
                                JSONObject upddata = new JSONObject();
                                upddata.put("infoid",json.optString("infoid"));
                                upddata.put("modifydate",json.optString("modifydate"));
                                upddata.put("structeddata",jsonStruct.toString());
                                JSONObject update = update("pips.infopiece", upddata, "infoid='"+json.optString("infoid")+"'");
                                if(update.optInt("returncode")!=1){
                                    log.error("2/3-handleWrongData-update info failed:"+update.optString("returnmsg"));
                                }
                            }
                        }
                    }
                }
            }else{
                log.error("2/3-handleWrongData-select [2011] info failed:"+query.optString("returnmsg"));
            }

            log.info("3/3-handleWrongData-update all info's createdtime if it is null.");
            // Step 3 loads all infos. One whose property lacks createdtime gets the earliest
            // archivedtime found in its travelrecord, in both property and structeddata. Infos
            // with no archivedtime are only logged.
            query = SQLStorageFactory.getService(DataBaseType.USER).query("pips.infopiece", "infoid,structeddata,property,travelrecord", "", "");
            if (query.optInt("returncode")== 1) {
                JSONArray array = query.optJSONArray("result");
                if (array == null || array.length() < 1) {
                    log.info("3/3-handleWrongData-over,there is no info.");
                    // On an empty table the method returns here and skips the closing log.
                    return;
                } else {
                    JSONObject jsonInfo = null;
                    int count = 0;
                    for (int i = 0; i < array.length(); i++) {
                        jsonInfo = array.optJSONObject(i);
                        JSONObject property = new JSONObject(jsonInfo.optString("property"));
                        // An info that already has a non-empty createdtime reaches the continue in
                        // the else branch and is not changed.
                        if (property.isNull("createdtime") || property.optString("createdtime").isEmpty()) {
                            log.info("3/3-handleWrongData-meet createdtime is null info:"+jsonInfo.optString("infoid"));
                        } else {
                            continue;
                        }
                        // travelrecord must parse as a JSON array. Otherwise the exception ends
                        // the whole method in the outer catch.
                        JSONArray travelrecord = new JSONArray(jsonInfo.optString("travelrecord"));
                        String archivedtime = "";
                        String archivedtimeB = "";
                        // An empty travelrecord leaves archivedtime empty, which leads to the
                        // logged skip below.
                        if (travelrecord.length() > 0) {
                            for (int j = 0; j < travelrecord.length(); j++) {
                                archivedtimeB = travelrecord.optJSONObject(j).optString("archivedtime");
                                // The first entry seeds the minimum even if its archivedtime is
                                // empty; later entries replace it only when strictly earlier.
                                if (archivedtime.isEmpty()) {
                                    archivedtime = archivedtimeB;
                                } else {
                                    // Both times are parsed with DataStoreUtil before comparison.
                                    // Example: a seed of 10:00 and a later entry of 09:30 leave
                                    // 09:30.
                                    if (DataStoreUtil.getDateFromString(archivedtimeB).before(DataStoreUtil.getDateFromString(archivedtime))) {
                                        archivedtime = archivedtimeB;
                                    }
                                }
                            }
                        }
                        // With no usable archivedtime the whole row is logged as an error and left
                        // unchanged.
                        if (archivedtime.isEmpty()) {
                            log.error("3/3-handleWrongData-meet info travelrecord archivedtime is null info:"+jsonInfo.toString());
                            continue;
                        } else {
                            // The same earliest time goes into property and structeddata, and
                            // modifydate is not part of this update.
                            property.put("createdtime",archivedtime);
                            JSONObject structeddata = new JSONObject(jsonInfo.optString("structeddata"));
                            structeddata.put("createdtime",archivedtime);
                            JSONObject requestdata=new JSONObject();
                            requestdata.put("property",property.toString());
                            requestdata.put("structeddata",structeddata.toString());
                            JSONObject update = update("pips.infopiece", requestdata, "infoid='"+jsonInfo.optString("infoid")+"'");
                            // count is raised before the returncode check, so it counts attempts,
                            // failed ones included.
                            count++;
                            if (update.optInt("returncode") != 1) {
                                log.info("3/3-handleWrongData-over,update info failed:" + requestdata.toString());
                            }
                        }
                    }
                    log.info("3/3-handleWrongData-over,update info count:" + count);
                }
            }
            // Reached only when step 3's query does not return early on an empty table.
            log.info("2.4.0 Explorer handleWrongData over.");
        }catch(Exception e) {
            log.error(OriLog.logStack(e));
        }
    }
    /**
     * Upgrade for 2.3.6. Fills empty infoids of serial and version groups from their members,
     * deletes groups without members, then drops annotation entries with an empty key. A group
     * whose infoids is already set is only logged.
     */
    private void handleWrongData20191130(){
        try{
            //去除旧版中错误的联动组和版本组数据
            log.info("1/3-handleWrongData-update SerialGroup's infoids.");
            // Every serial group is read. Only those with an empty infoids column are changed.
            JSONObject query = SQLStorageFactory.getService(DataBaseType.USER).query("pips.serialGroup",
                    "serialgroupid,infoids", "", "");
            if (query.optInt("returncode")== 1) {
                JSONArray array = query.optJSONArray("result");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        String serGroupId = array.optJSONObject(i).optString("serialgroupid");
                        String infoids = array.optJSONObject(i).optString("infoids");
                        if(!infoids.isEmpty()){
                            // A non-empty infoids is taken to mean the group was already handled,
                            // and it is only logged.
                            log.error("handleWrongData-RE execute error,infoids is not empty."+serGroupId);
                        }else{
                            // Members come in serialno order for serial groups, and in createdate
                            // order for version groups (see the two lookups below).
                            JSONArray arrrayInfoid = getInfoIdsBySerialGroupid(serGroupId);
                            if(arrrayInfoid==null){
                                //delete SerialGroup if is empty
                                SQLStorageFactory.getService(DataBaseType.USER).delete("pips.serialGroup","serialgroupid='"+serGroupId+"'");
                            }else{
                                JSONObject upddata = new JSONObject();
                                // The column takes the member ids joined with commas.
                                upddata.put("infoids", getStrByJSONArray(arrrayInfoid));
                                JSONObject update = SQLStorageFactory.getService(DataBaseType.USER).update("pips.serialGroup", upddata, "serialgroupid='"+serGroupId+"'");
                                if(update.optInt("returncode")!= 1){
                                    log.info("handleWrongData-update SerialGroup failed.");
                                }
                            }
                        }
                    }
                }
            }else{
                log.error("handleWrongData-select SerialGroup failed!"+query.optString("returnmsg"));
            }
            log.info("2/3-handleWrongData-update VersionGroup's infoids.");
            query = SQLStorageFactory.getService(DataBaseType.USER).query("pips.versionGroup",
                    "versiongroupid,infoids", "", "");
            if (query.optInt("returncode")== 1) {
                JSONArray array = query.optJSONArray("result");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        String verGroupId = array.optJSONObject(i).optString("versiongroupid");
                        // Version groups follow the same rule as serial groups, with members in
                        // createdate order.
                        String infoids = array.optJSONObject(i).optString("infoids");
                        if(!infoids.isEmpty()){
                            log.error("handleWrongData-RE execute error,infoids is not empty."+verGroupId);
                        }else{
                            JSONArray versionGroupNameByInfo = getInfoIdsByVersionGroupid(verGroupId);
                            if(versionGroupNameByInfo==null){
                                // A version group with no members is deleted.
                                SQLStorageFactory.getService(DataBaseType.USER).delete("pips.versionGroup","versiongroupid='"+verGroupId+"'");
                            }else{
                                JSONObject upddata = new JSONObject();
                                upddata.put("infoids", getStrByJSONArray(versionGroupNameByInfo));
                                JSONObject update = SQLStorageFactory.getService(DataBaseType.USER).update("pips.versionGroup", upddata, "versiongroupid='"+verGroupId+"'");
                                if(update.optInt("returncode")!= 1){
                                    log.info("handleWrongData-update VersionGroup failed.");
                                }
                            }
                        }
                    }
                }
            }else{
                log.error("handleWrongData-select VersionGroup failed!"+query.optString("returnmsg"));
            }
            // The cache is cleared after both group passes and before the annotation pass, so any
            // cached info read later comes from the rewritten rows.
            ExplorerDataCache.clear();
            log.info("3/3-handleWrongData-update annootation infos,where val is empty.");
            // Reads annotation view rows with an empty or null value. One info can appear in
            // several such rows.
            query = SQLStorageFactory.getService(DataBaseType.USER).query("pips.annotationrecordview", "infoid,name,type", "val is null or val=''", "");
            if (query.optInt("returncode")== 1) {
                JSONArray array = query.optJSONArray("result");
                if(array!=null&&array.length()>0){
                    List<String> listInfoid = new ArrayList<String>();
                    for(int i=0;i<array.length();i++) {
                        String infoid = array.optJSONObject(i).optString("infoid");
                        if(listInfoid.contains(infoid)){
                            continue;
                        }
                        // Each info is rewritten once, however many empty-valued annotation rows
                        // it has. An info whose row cannot be loaded is not recorded, so its next
                        // row tries again.
                        JSONObject infoAnnoById = getInfoAnnoById(infoid);
                        if(infoAnnoById!=null){
                            JSONObject upddata = new JSONObject();
                            // The annotation column holds a JSON object, which is parsed before
                            // the two empty keys are removed.
                            String stranno = infoAnnoById.optString("annotation");
                            JSONObject jsonAnno = new JSONObject(stranno);
                            // Removes the empty-string key from both the system and user objects.
                            // An annotation lacking either object throws, and the outer catch ends
                            // the method.
                            jsonAnno.optJSONObject("system").remove("");
                            jsonAnno.optJSONObject("user").remove("");
                            // The annotation is written back pretty-printed with a 4-space indent,
                            // together with modifydate as read.
                            upddata.put("annotation", jsonAnno.toString(4));
                            upddata.put("modifydate", infoAnnoById.optString("modifydate"));
                            JSONObject update = update("pips.infopiece", upddata, "infoid='" + infoid + "'");
                            if (update.optInt("returncode") != 1) {
                                log.info("handleWrongData-update infopiece annotation failed.");
                            }
                            // The info is recorded only after its update call, whatever the
                            // returncode, so its later rows are skipped.
                            listInfoid.add(infoid);
                        }
                    }
                    // The empty-valued view rows are deleted even when some info updates failed.
                    SQLStorageFactory.getService(DataBaseType.USER).delete("pips.annotationrecordview", "val is null or val=''");
                }
            }else{
                log.error("handleWrongData-select annotationrecordview failed!"+query.optString("returnmsg"));
            }
            log.info("2.3.6 Explorer handleWrongData over.");
        }catch(Exception e) {
            log.error(OriLog.logStack(e));
        }
    }

    /**
     * The info's annotation row, or null when it is not found or the query fails.
     */
    private JSONObject getInfoAnnoById(String id){
        // The id is quoted into the condition. Only the first matching row is returned.
        JSONObject query = SQLStorageFactory.getService(DataBaseType.USER).query("pips.infopiece",
                "infoid,annotation,modifydate", "infoid= '" + id + "'", "");
        if (query.optInt("returncode")== 1) {
            JSONArray array = query.optJSONArray("result");
            if(array!=null&&array.length()>0){
                // infoid, annotation and modifydate are the only columns in the returned object.
                return array.optJSONObject(0);
            }
        }else{
            log.error("handleWrongData-infoid select failed."+query.optString("returnmsg"));
        }
        return null;
    }
    /**
     * Joins the infoid of each element with commas, for example [{infoid:a},{infoid:b}] gives
     * "a,b". Null or empty gives "".
     */
    private String getStrByJSONArray(JSONArray array){
        String ret = "";
        if(array==null || array.length()==0){
            return ret;
        }
        // A builder avoids repeated string concatenation across the array.
        StringBuilder sb = new StringBuilder();
        for(int i=0;i<array.length();i++){
            sb.append(array.optJSONObject(i).optString("infoid"));
            // The comma is appended only between elements, so a single element gives no separator.
            if(i<array.length()-1){
                sb.append(",");
            }
        }
        ret=sb.toString();
        return ret;
    }

    /**
     * Joins the list with the separator, for example [a,b] with ',' gives "a,b". Null or empty
     * gives "".
     */
    private String getStrByList(List<String> list,char c){
        String ret = "";
        if(list==null || list.isEmpty()){
            return ret;
        }
        StringBuilder sb = new StringBuilder();
        // The same rule as the JSON variant: the separator goes between elements and never after
        // the last one.
        for(int i=0;i<list.size();i++){
            sb.append(list.get(i));
            if(i<list.size()-1){
                sb.append(c);
            }
        }
        ret=sb.toString();
        return ret;
    }
    
    /**
     * Members of a serial group ordered by serialno. null means either no members or a failed
     * query; callers treat both as an empty group.
     */
    private JSONArray getInfoIdsBySerialGroupid(String sergroupid){
        // The order clause is appended to the condition string, since the order argument is passed
        // empty.
        JSONObject query = SQLStorageFactory.getService(DataBaseType.USER).query("pips.infopiece",
                "infoid", "serialgroupid= '" + sergroupid + "' order by serialno asc","");
        if (query.optInt("returncode")== 1) {
            JSONArray array = query.optJSONArray("result");
            // An empty result is folded into null, the same value a failed query gives.
            if(array!=null&&array.length()>0){
                return array;
            }
        }else{
            log.error("handleWrongData-ser infoids select failed."+query.optString("returnmsg"));
        }
        return null;
    }

    /**
     * Members of a version group ordered by createdate. null means either no members or a failed
     * query.
     */
    private JSONArray getInfoIdsByVersionGroupid(String vergroupid){
        // Also orders within the condition string, by createdate ascending.
        JSONObject query = SQLStorageFactory.getService(DataBaseType.USER).query("pips.infopiece",
                "infoid", "versiongroupid= '" + vergroupid + "' order by createdate asc","");
        if (query.optInt("returncode")== 1) {
            JSONArray array = query.optJSONArray("result");
            if(array!=null&&array.length()>0){
                return array;
            }
        }else{
            log.error("handleWrongData-ver infoids select failed."+query.optString("returnmsg"));
        }
        return null;
    }

    /**
     * Upgrade in six steps. It names unnamed groups, moves orititle into localtitle for serial and
     * version infos, defaults serialno and version, then clears the info cache.
     */
    private void handleWrongData20190920(){
        try{
            log.info("1/6-handleWrongData-update SerialGroup's updatedtime and groupname.");
            // Every serial group is read with its name. Only groups whose name is empty are
            // changed.
            JSONObject query = SQLStorageFactory.getService(DataBaseType.USER).query("pips.serialGroup",
                    "serialgroupid,serialgroupname", "", "");
            if (query.optInt("returncode")== 1) {
                JSONArray array = query.optJSONArray("result");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        String serGroupId = array.optJSONObject(i).optString("serialgroupid");
                        String serGroupname = array.optJSONObject(i).optString("serialgroupname");
                        // A serial group with an empty name takes the localtitle and modifydate of
                        // its most recently modified member. A group with no members is deleted.
                        if(serGroupname.isEmpty()){
                            JSONObject serialGroupNameByInfo = getSerialGroupNameByInfo(serGroupId);
                            if(serialGroupNameByInfo==null){
                                //delete SerialGroup if is empty
                                SQLStorageFactory.getService(DataBaseType.USER).delete("pips.serialGroup","serialgroupid='"+serGroupId+"'");
                            }else{
                                String serGroupName = serialGroupNameByInfo.optString("localtitle");
                                String modifydate = serialGroupNameByInfo.optString("modifydate");
                                JSONObject upddata = new JSONObject();
                                upddata.put("serialGroupName", serGroupName);
                                // The group's updatedtime takes the member's modifydate as text.
                                upddata.put("updatedtime", modifydate);
                                JSONObject update = SQLStorageFactory.getService(DataBaseType.USER).update("pips.serialGroup", upddata, "serialgroupid='"+serGroupId+"'");
                                if(update.optInt("returncode")!= 1){
                                    log.info("handleWrongData-update SerialGroup failed.");
                                }
                            }
                        }
                    }
                }
            }else{
                log.error("handleWrongData-select SerialGroup failed!"+query.optString("returnmsg"));
            }
            log.info("2/6-handleWrongData-update VersionGroup's updatedtime and groupname.");
            query = SQLStorageFactory.getService(DataBaseType.USER).query("pips.versionGroup",
                    "versiongroupid,versiongroupname", "", "");
            if (query.optInt("returncode")== 1) {
                JSONArray array = query.optJSONArray("result");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        String verGroupId = array.optJSONObject(i).optString("versiongroupid");
                        String verGroupname = array.optJSONObject(i).optString("versiongroupname");
                        // Unnamed version groups get the same treatment through
                        // getVersionGroupNameByInfo, and memberless ones are deleted.
                        if(verGroupname.isEmpty()){
                            JSONObject versionGroupNameByInfo = getVersionGroupNameByInfo(verGroupId);
                            if(versionGroupNameByInfo==null){
                                SQLStorageFactory.getService(DataBaseType.USER).delete("pips.versionGroup","versiongroupid='"+verGroupId+"'");
                            }else{
                                String verGroupName = versionGroupNameByInfo.optString("localtitle");
                                String modifydate = versionGroupNameByInfo.optString("modifydate");
                                JSONObject upddata = new JSONObject();
                                upddata.put("versionGroupName", verGroupName);
                                upddata.put("updatedtime", modifydate);
                                JSONObject update = SQLStorageFactory.getService(DataBaseType.USER).update("pips.versionGroup", upddata, "versiongroupid='"+verGroupId+"'");
                                if(update.optInt("returncode")!= 1){
                                    log.info("handleWrongData-update SerialGroup failed.");
                                }
                            }
                        }
                    }
                }
            }else{
                log.error("handleWrongData-select VersionGroup failed!"+query.optString("returnmsg"));
            }
            //处理联动和版本信息orititle重名问题，将联动、版本信息的orititle批量加到localtile里，如果重名依次加-副本（1）
            log.info("3/6-handleWrongData-update Serial info's localtitle by it's orititle.");
            query = SQLStorageFactory.getService(DataBaseType.USER).query("pips.infopiece",
                    "infoid,serialgroupid,nodeid,modifydate,localtitle,structedData,property", "serialGroupId is not NULL and serialGroupId!=''", "");
            if (query.optInt("returncode")== 1) {
                JSONArray array = query.optJSONArray("result");
                if(array!=null&&array.length()>0){
                    for(int i=0;i<array.length();i++) {
                        JSONObject json = array.optJSONObject(i);
                        String infoid = json.optString("infoid");
                        String sergroupid = json.optString("serialgroupid");
                        String nodeid = json.optString("nodeid");
                        String localtitle = json.optString("localtitle");
                        // Unparsable structeddata throws and ends all remaining steps through the
                        // outer catch.
                        JSONObject jsonStruct = new JSONObject(json.optString("structeddata"));
                        // Only infos whose orititle is set, non-empty and different from
                        // localtitle are processed.
                        if(!jsonStruct.isNull("orititle")){
                            String orititle = jsonStruct.optString("orititle");
                            if(jsonStruct.opt("orititle")==JSONObject.NULL || orititle.isEmpty() || localtitle.equals(orititle)){
                                continue;
                            }else{
                                JSONObject jsonProperty = new JSONObject(json.optString("property"));
                                String newLocaltitle="";
                                // Looks for a title clash: another info in the same node, outside
                                // this group, that already uses orititle as its localtitle. Quotes
                                // in the values are doubled first.
                                JSONObject queryInfo = SQLStorageFactory.getService(DataBaseType.USER).query("pips.infopiece",
                                        "infoid,serialgroupid,nodeid,modifydate,localtitle", "localtitle='" + escapeSqlLiteral(orititle) + "'"
                                                + " and serialGroupId!='" + escapeSqlLiteral(sergroupid) + "' and nodeid='" + escapeSqlLiteral(nodeid) + "' and infoid!='" + escapeSqlLiteral(infoid) + "'", "");
                                if(queryInfo.optInt("returncode")==1){
                                    JSONArray arrayConflictInfo = queryInfo.optJSONArray("result");
                                    // With no clash, orititle becomes the title under the
                                    // template's local-title key and in property, and orititle is
                                    // cleared.
                                    if(arrayConflictInfo==null||arrayConflictInfo.length()<=0){
                                        // The structeddata key holding the local title depends on
                                        // the node's template, so it is looked up from the
                                        // template manager instead of being fixed.
                                        Istemplate istpl = ExplorerTemplateManager.getInstance().getInfoSnippetFormat(nodeid);
                                        jsonStruct.put(InfoSnippetHelper.getLocalTitleKey(istpl), orititle);
                                        // orititle is emptied once its text has moved into the
                                        // local title, so a rerun skips this info.
                                        jsonStruct.put("orititle","");
                                        jsonProperty.put("localtitle", orititle);
                                        newLocaltitle = orititle;
                                    }
                                    else{
                                        // On a clash, a "<title> - 副本（n）" title is chosen that no
                                        // other info in the node outside this group uses.
                                        JSONObject queryInfoNode = SQLStorageFactory.getService(DataBaseType.USER).query("pips.infopiece",
                                                "infoid,serialgroupid,nodeid,localtitle", "serialGroupId!='" + sergroupid + "' and nodeid='" + nodeid + "' and infoid!='" + infoid + "'", "");
                                        // If the node query fails, this info is skipped and
                                        // nothing is written for it.
                                        if(queryInfoNode.optInt("returncode")!=1) {
                                            continue;
                                        }
                                        JSONArray arrayNodeInfo = queryInfoNode.optJSONArray("result");
                                        if(arrayNodeInfo!=null&&arrayNodeInfo.length()>0){
                                            // Numbering starts at 1 and climbs while a candidate
                                            // is taken.
                                            newLocaltitle = getCopyTitle(arrayNodeInfo,orititle,1);
                                            Istemplate istpl = ExplorerTemplateManager.getInstance().getInfoSnippetFormat(nodeid);
                                            jsonStruct.put(InfoSnippetHelper.getLocalTitleKey(istpl), newLocaltitle);
                                            jsonStruct.put("orititle","");
                                            jsonProperty.put("localtitle", newLocaltitle);
                                        }
                                    }
                                    // One update writes the new title into the localtitle column
                                    // and both JSON objects, with modifydate as read.
                                    JSONObject upddata = new JSONObject();
                                    upddata.put("infoid", infoid);
                                    upddata.put("modifydate", json.optString("modifydate"));
                                    upddata.put("localtitle", newLocaltitle);
                                    upddata.put("structeddata", jsonStruct.toString());
                                    upddata.put("property", jsonProperty.toString());
                                    JSONObject update = update("pips.infopiece", upddata, "infoid='"+json.optString("infoid")+"'");
                                    if(update.optInt("returncode")!= 1){
                                        log.error("handleWrongData-update SerialInfo's localtitle by orititle failed."+update.optString("returnmsg"));
                                    }
                                }
                            }
                        }
                    }
                }else{
                    log.info("handleWrongData-no SerialInfo's localtitle need updated.");
                }
            }else{
                log.error("handleWrongData-update SerialInfo's localtitle select failed."+query.optString("returnmsg"));
            }
            log.info("4/6-handleWrongData-update Version info's localtitle by it's orititle.");
            query = SQLStorageFactory.getService(DataBaseType.USER).query("pips.infopiece",
                    "infoid,versiongroupid,nodeid,modifydate,localtitle,structedData,property", "versionGroupId is not NULL and versionGroupId!=''", "");
            if (query.optInt("returncode")== 1) {
                JSONArray array = query.optJSONArray("result");
                if(array!=null&&array.length()>0){
                    for(int i=0;i<array.length();i++) {
                        JSONObject json = array.optJSONObject(i);
                        String infoid = json.optString("infoid");
                        String vergroupid = json.optString("versiongroupid");
                        String nodeid = json.optString("nodeid");
                        String localtitle = json.optString("localtitle");
                        JSONObject jsonStruct = new JSONObject(json.optString("structeddata"));
                        if(!jsonStruct.isNull("orititle")){
                            String orititle = jsonStruct.optString("orititle");
                            if(jsonStruct.opt("orititle")==JSONObject.NULL || orititle.isEmpty() || localtitle.equals(orititle)){
                                continue;
                            }else{
                                JSONObject jsonProperty = new JSONObject(json.optString("property"));
                                String newLocaltitle="";
                                // Same as the serial pass, with the clash check scoped to other
                                // version groups.
                                JSONObject queryInfo = SQLStorageFactory.getService(DataBaseType.USER).query("pips.infopiece",
                                        "infoid,versiongroupid,nodeid,modifydate,localtitle", "localtitle='" + escapeSqlLiteral(orititle) + "'"
                                                + " and versionGroupId!='" + escapeSqlLiteral(vergroupid) + "' and nodeid='" + escapeSqlLiteral(nodeid) + "' and infoid!='" + escapeSqlLiteral(infoid) + "'", "");
                                if(queryInfo.optInt("returncode")==1){
                                    JSONArray arrayConflictInfo = queryInfo.optJSONArray("result");
                                    if(arrayConflictInfo==null||arrayConflictInfo.length()<=0){
                                        Istemplate istpl = ExplorerTemplateManager.getInstance().getInfoSnippetFormat(nodeid);
                                        jsonStruct.put(InfoSnippetHelper.getLocalTitleKey(istpl), orititle);
                                        jsonStruct.put("orititle","");
                                        jsonProperty.put("localtitle", orititle);
                                        newLocaltitle = orititle;
                                    }
                                    else{
                                        JSONObject queryInfoNode = SQLStorageFactory.getService(DataBaseType.USER).query("pips.infopiece",
                                                "infoid,versiongroupid,nodeid,localtitle", "versionGroupId!='" + vergroupid + "' and nodeid='" + nodeid + "' and infoid!='" + infoid + "'", "");
                                        if(queryInfoNode.optInt("returncode")!=1) {
                                            continue;
                                        }
                                        JSONArray arrayNodeInfo = queryInfoNode.optJSONArray("result");
                                        if(arrayNodeInfo!=null&&arrayNodeInfo.length()>0){
                                            // The copy title is chosen against node peers outside
                                            // this version group.
                                            newLocaltitle = getCopyTitle(arrayNodeInfo,orititle,1);
                                            Istemplate istpl = ExplorerTemplateManager.getInstance().getInfoSnippetFormat(nodeid);
                                            jsonStruct.put(InfoSnippetHelper.getLocalTitleKey(istpl), newLocaltitle);
                                            jsonStruct.put("orititle","");
                                            jsonProperty.put("localtitle", newLocaltitle);
                                        }
                                    }
                                    // The same single update as the serial pass writes the title
                                    // columns and JSON.
                                    JSONObject upddata = new JSONObject();
                                    upddata.put("infoid", infoid);
                                    upddata.put("modifydate", json.optString("modifydate"));
                                    upddata.put("localtitle", newLocaltitle);
                                    upddata.put("structeddata", jsonStruct.toString());
                                    upddata.put("property", jsonProperty.toString());
                                    JSONObject update = update("pips.infopiece", upddata, "infoid='"+json.optString("infoid")+"'");
                                    if(update.optInt("returncode")!= 1){
                                        log.error("handleWrongData-update SerialInfo's localtitle by orititle failed."+update.optString("returnmsg"));
                                    }
                                }
                            }
                        }
                    }
                }else{
                    log.info("handleWrongData-no SerialInfo's localtitle need updated.");
                }
            }else{
                log.error("handleWrongData-update SerialInfo's localtitle select failed."+query.optString("returnmsg"));
            }
            log.info("5/6-handleWrongData-update All info's serialno or version if not exist.");
            query = SQLStorageFactory.getService(DataBaseType.USER).query("pips.infopiece",
                    "infoid,modifydate,structedData,property", "1=1", "");
            if (query.optInt("returncode")== 1) {
                JSONArray array = query.optJSONArray("result");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.optJSONObject(i);
                        JSONObject jsonStruct = new JSONObject(json.optString("structeddata"));
                        JSONObject jsonproperty = new JSONObject(json.optString("property"));
                        // Every info lacking serialno gets 0 and every info lacking version gets
                        // "", in structeddata, property and the serialno or versionName column.
                        if(jsonStruct.isNull("serialno")||jsonStruct.isNull("version")){
                            JSONObject upddata = new JSONObject();
                            // serialno and version are checked separately, so an info missing only
                            // one gets only that field.
                            if (jsonStruct.isNull("serialno")) {
                                jsonStruct.put("serialno", 0);
                                jsonproperty.put("serialno", 0);
                                upddata.put("serialno", 0);
                            }
                            if (jsonStruct.isNull("version")) {
                                jsonStruct.put("version", "");
                                jsonproperty.put("version", "");
                                upddata.put("versionName", "");
                            }
                            upddata.put("infoid", json.optString("infoid"));
                            upddata.put("modifydate", json.optString("modifydate"));
                            upddata.put("structeddata", jsonStruct.toString());
                            upddata.put("property", jsonproperty.toString());
                            // modifydate is written back as read.
                            JSONObject update = update("pips.infopiece", upddata, "infoid='" + json.optString("infoid") + "'");
                            if (update.optInt("returncode") != 1) {
                                log.error("handleWrongData-Add serialno or version failed." + update.optString("returnmsg"));
                            }
                        }
                    }
                }
            }else{
                log.error("handleWrongData-Add serialno or version failed."+query.optString("returnmsg"));
            }
            log.info("6/6-handleWrongData-refresh info cache.");
            // The cache is cleared once after all six steps. An exception in an earlier step skips
            // this clear.
            ExplorerDataCache.clear();
            log.info("Explorer handleWrongData over.");
        }catch(Exception e) {
            log.error(OriLog.logStack(e));
        }
    }
    /**
     * Returns the first free copy title, counting up from num. Example: with "Plan - 副本（1）"
     * already in the node, "Plan" gives "Plan - 副本（2）". Each taken suffix adds one recursion level
     * and one more scan of the node's infos.
     */
    private String getCopyTitle(JSONArray arrayNodeInfo,String title,int num){
        //生成与同结点信息不重名的副本标题
        String ret = String.format(title+" - 副本（%d）",num);
        // info is reused for each element of the node array during the scan.
        JSONObject info=null;
        for(int i=0;i<arrayNodeInfo.length();i++){
            info = arrayNodeInfo.optJSONObject(i);
            // The comparison is exact string equality, so a title differing only in spacing or
            // bracket width does not count as taken.
            if(ret.equals(info.optString("localtitle"))) { //如果存在上面的副本名，则递归+1，加上来
                return getCopyTitle(arrayNodeInfo,title,num+1);
            }
        }
        // A candidate that no node peer uses is returned as it is.
        return ret;
    }
    /**
     * Doubles single quotes for use inside a '...' literal, for example it's → it''s. Null becomes
     * "".
     */
    private String escapeSqlLiteral(String value){
        if(value==null){
            return "";
        }
        // Only single quotes are doubled. Other characters go into the literal unchanged.
        return value.replace("'", "''");
    }
    /**
     * The most recently modified member of the serial group, or null.
     */
    private JSONObject getSerialGroupNameByInfo(String sergroupid){
        JSONObject query = SQLStorageFactory.getService(DataBaseType.USER).query("pips.infopiece",
                "infoid,serialgroupid,localtitle,modifydate", "serialgroupid= '" + sergroupid + "' order by modifydate desc","");
        if (query.optInt("returncode")== 1) {
            JSONArray array = query.optJSONArray("result");
            if(array!=null&&array.length()>0){
                // The returned object carries localtitle and modifydate for the group name and
                // time.
                return array.optJSONObject(0);
            }
        }else{
            log.error("handleWrongData-serialgroupname select failed."+query.optString("returnmsg"));
        }
        return null;
    }

    /**
     * The most recently modified member of the version group, or null.
     */
    private JSONObject getVersionGroupNameByInfo(String vergroupid){
        JSONObject query = SQLStorageFactory.getService(DataBaseType.USER).query("pips.infopiece",
                "infoid,versiongroupid,localtitle,modifydate", "versiongroupid= '" + vergroupid + "' order by modifydate desc","");
        if (query.optInt("returncode")== 1) {
            JSONArray array = query.optJSONArray("result");
            if(array!=null&&array.length()>0){
                return array.optJSONObject(0);
            }
        }else{
            log.error("handleWrongData-versiongroupname select failed."+query.optString("returnmsg"));
        }
        return null;
    }

    /**
     * Upgrade for 2.3.1. Extends template 22800 and backfills contact and vcard fields from the
     * contacts tables.
     */
    private void handleWrongData20190730(){
        try{
            //给模板22800添加默认三级顶点
            log.info("handleWrongData-add default percnode ZIRANSHIJIE.");
            // Template 22800's node list is read as text made of bracketed ids.
            JSONObject query = SQLStorageFactory.getService(DataBaseType.USER).query("pips.templatedef",
                    "templateid,nodeidlist", "templateid='22800'", "");
            if (query.optInt("returncode")== 1) {
                JSONArray array = query.optJSONArray("result");
                if(array!=null&&array.length()>0){
                    StringBuilder appendstr = new StringBuilder();
                    JSONObject json = array.optJSONObject(0);
                    String nodeidlist = json.optString("nodeidlist");
                    appendstr.append(nodeidlist);
                    // Only the presence of [1581] is checked, so a rerun never appends the pair
                    // twice.
                    if(!nodeidlist.contains("[1581]")){
                        // Both ids are appended to the end of the existing text, after whatever
                        // ids it already lists.
                        appendstr.append("[1581][1582]");
                        JSONObject upddata = new JSONObject();
                        upddata.put("nodeidlist", appendstr.toString());
                        JSONObject update = SQLStorageFactory.getService(DataBaseType.USER).update("pips.templatedef", upddata, "templateid='22800'");
                        // Success and failure are only logged. The contact steps run either way.
                        if (update.optInt("returncode")==1) {
                            log.info("handleWrongData-add default percnode ZIRANSHIJIE success.");
                        }else{
                            log.error("handleWrongData-add default percnode ZIRANSHIJIE failed.");
                        }
                    }
                }
            }else{
                log.error("handleWrongData-add default percnode ZIRANSHIJIE,select templatedef failed!"+query.optString("returnmsg"));
            }

            log.info("handleWrongData-update CONTACT infos.");
            query = SQLStorageFactory.getService(DataBaseType.USER).query("pips.infopiece",
                    "infoid,modifydate,fullpathlist,structedData", "fullpathlist like '%[2002]%'", "");
            if (query.optInt("returncode")== 1) {
                JSONArray array = query.optJSONArray("result");
                if(array!=null&&array.length()>0){
                    // All contacts rows are read once and matched in memory per info. A failed
                    // query leaves the array null, which getContactByInfoid treats as no rows.
                    JSONObject queryContacts = SQLStorageFactory.getService(DataBaseType.USER).query("contacts.contact", "infoid,department,comwebsite", "", "");
                    JSONArray arrayContact = queryContacts.optJSONArray("result");
                    for(int i=0;i<array.length();i++){
                        JSONObject json = array.optJSONObject(i);
                        String infoid = json.optString("infoid");
                        String fullpathlist = json.optString("fullpathlist");
                        JSONObject jsonStruct = new JSONObject(json.optString("structeddata"));
                        // Infos under [1151], or that already have a department, are skipped.
                        // Others get department and url from contacts.contact, or "" when no row
                        // matches.
                        if(fullpathlist.contains("[1151]") || !jsonStruct.isNull("department")){
                            continue;
                        }
                        JSONObject contact = getContactByInfoid(arrayContact,infoid);
                        // With no matching contact, both department and url become "".
                        jsonStruct.put("department",contact.optString("department"));
                        jsonStruct.put("url",contact.optString("comwebsite"));
                        JSONObject upddata = new JSONObject();
                        upddata.put("infoid",json.optString("infoid"));
                        upddata.put("modifydate",json.optString("modifydate"));
                        upddata.put("structeddata",jsonStruct.toString());
                        // modifydate goes back as read, and only structeddata changes.
                        JSONObject update = update("pips.infopiece", upddata, "infoid='"+json.optString("infoid")+"'");
                        if(update.optInt("returncode")!=1){
                            log.error("handleWrongData-update CONTACT infos failed."+update.optString("returnmsg"));
                        }
                    }
                }else{
                    log.info("handleWrongData-no CONTACT infos need updated.");
                }
            }else{
                log.error("handleWrongData-update CONTACT infos select failed."+query.optString("returnmsg"));
            }

            log.info("handleWrongData-update VCARD infos.");
            query = SQLStorageFactory.getService(DataBaseType.USER).query("pips.infopiece",
                    "infoid,modifydate,fullpathlist,structedData,property", "fullpathlist like '%[1580]%'", "");
            if (query.optInt("returncode")== 1) {
                JSONArray array = query.optJSONArray("result");
                if(array!=null&&array.length()>0){
                    // vcard rows supply the department by infoid through the same matcher as
                    // contacts.
                    JSONObject queryVcards = SQLStorageFactory.getService(DataBaseType.USER).query("contacts.vcard", "infoid,department", "", "");
                    JSONArray arrayVcards = queryVcards.optJSONArray("result");
                    // Work email, work address and phone rows joined to their vcard are read once,
                    // then grouped per info by getVCardByInfoid.
                    JSONObject queryVcardsProperty = SQLStorageFactory.getService(DataBaseType.USER).executeSQL("select infoid, type, value from contacts.vcard INNER JOIN contacts.properties ON contacts.vcard.id=contacts.properties.id and type in ('email.work', 'address.work', 'phone.mobile', 'phone.work')");
                    JSONArray arrayVcardsProperty = queryVcardsProperty.optJSONArray("result");
                    for(int i=0;i<array.length();i++){
                        JSONObject json = array.optJSONObject(i);
                        String infoid = json.optString("infoid");
                        json.optString("fullpathlist");
                        JSONObject jsonStruct = new JSONObject(json.optString("structeddata"));
                        JSONObject jsonProperty = new JSONObject(json.optString("property"));
                        // Only vcard infos without a birthday key are filled. birthday and
                        // commemortime are reset to null and calendartype set to "0". The email,
                        // address and phone objects take the work values, with the second slot
                        // left "".
                        if(jsonStruct.isNull("birthday")){
                            JSONObject contact = getContactByInfoid(arrayVcards,infoid);
                            // Repeated property types arrive comma-joined from getVCardByInfoid,
                            // so several work emails become one text value.
                            JSONObject vcard = getVCardByInfoid(arrayVcardsProperty, infoid);
                            jsonStruct.put("department",contact.optString("department"));
                            // birthday is set to an explicit null, so a later run sees the key and
                            // skips the info.
                            jsonStruct.put("birthday",JSONObject.NULL);
                            jsonStruct.put("calendartype","0");
                            jsonStruct.put("note","");
                            jsonProperty.put("commemortime",JSONObject.NULL);
                            JSONObject jsonEmailbox = new JSONObject();
                            jsonEmailbox.put("work",vcard.optString("email.work"));
                            jsonEmailbox.put("personal","");
                            jsonStruct.put("emailbox",jsonEmailbox);
                            JSONObject jsonAddress = new JSONObject();
                            jsonAddress.put("work",vcard.optString("address.work"));
                            jsonAddress.put("family","");
                            jsonStruct.put("physiaddress",jsonAddress);
                            JSONObject jsonPhone = new JSONObject();
                            jsonPhone.put("work",vcard.optString("phone.work"));
                            jsonPhone.put("family","");
                            jsonStruct.put("telephoneno",jsonPhone);

                            JSONObject upddata = new JSONObject();
                            upddata.put("infoid",json.optString("infoid"));
                            upddata.put("modifydate",json.optString("modifydate"));
                            upddata.put("structeddata",jsonStruct.toString());
                            upddata.put("property",jsonProperty.toString());
                            // structeddata and property are written together, with modifydate as
                            // read.
                            JSONObject update = update("pips.infopiece", upddata, "infoid='"+json.optString("infoid")+"'");
                            if(update.optInt("returncode")!=1){
                                log.error("handleWrongData-update VCARD infos failed."+update.optString("returnmsg"));
                            }
                        }
                    }
                }else{
                    log.info("handleWrongData-no VCARD infos need updated.");
                }
            }else{
                log.error("handleWrongData-update VCARD infos select failed."+query.optString("returnmsg"));
            }
        }catch(Exception e) {
            log.error(OriLog.logStack(e));
        }
    }
    /**
     * Linear scan for the row with this infoid; rows with an empty infoid are skipped. No match,
     * or a null or empty array, gives an empty object, so callers read "" from it.
     */
    private JSONObject getContactByInfoid(JSONArray contacts,String infoid){
        JSONObject contact = null;
        // An empty or absent array returns a new empty object, so callers can read fields from it
        // without a null check.
        if(contacts==null ||contacts==JSONObject.NULL|| contacts.length()<1){
            return new JSONObject();
        }
        for (int i = 0; i < contacts.length(); i++) {
            contact = contacts.optJSONObject(i);
            String id = contact.optString("infoid");
            if(id.isEmpty())
                continue;
            // The first row with a matching infoid is returned, and later duplicates are ignored.
            if (id.equals(infoid)) {
                return contact;
            }
        }
        return new JSONObject();
    }

    /**
     * Collects type to value for one info. Repeated types are comma joined: two phone.work rows
     * "1" and "2" give "1,2". An exception is logged and the partial result returned.
     */
    private JSONObject getVCardByInfoid(JSONArray properties,String infoid) {
        JSONObject ret =new JSONObject();
        try {
            // An empty or absent property list yields the empty object, and every optString on it
            // gives "".
            if (properties == null || properties == JSONObject.NULL || properties.length() < 1) {
                return ret;
            }
            JSONObject pro = null;
            for (int i = 0; i < properties.length(); i++) {
                pro = properties.optJSONObject(i);
                if (pro.optString("infoid").equals(infoid)) {
                    String type = pro.optString("type");
                    // isNull is true for a type not seen yet, so the first value is stored plain
                    // and later ones are appended after a comma.
                    if (ret.isNull(type)) {
                        ret.put(type, pro.optString("value"));
                    } else {
                        String lastType = ret.optString(type);
                        ret.put(type, lastType.concat(",").concat(pro.optString("value")));
                    }
                }
            }
        }catch(Exception e) {
            log.error(OriLog.logStack(e));
        }
        return ret;
    }

    /**
     * Removes duplicate use records, then adds custom-repeat fields to [2005] infos. Use records
     * are read newest first (labeltime desc) and grouped by type plus infoid. A record is marked
     * for deletion when it is strictly earlier than the previous record of its group by less than
     * 2000 ms. Example: labeltimes 10:00:05.0 then 10:00:04.0 differ by 1000 ms, so the second is
     * dropped. A later 10:00:01.0 is 3000 ms from 10:00:04.0 and is kept.
     */
    private void handleWrongData20190430002(){
        try{
            //删除重复的使用记录
            log.info("handleWrongData-delete wrong userecord.");
            // All use records come from the view in one read, with dataid kept for the deletes.
            JSONObject queryUserecord = SQLStorageFactory.getService(DataBaseType.USER).query("pips.userecordview", "dataid,infoid,type,labeltime", "", "labeltime desc");
            if(queryUserecord.optInt("returncode")==1){
                JSONArray array = queryUserecord.optJSONArray("result");
                if(array!=null&&array.length()>0){
                    JSONObject json=null;
                    String infoid="";
                    String type = "";
                    String key = "";
                    // infoid to the records marked for deletion. It feeds both the userecord
                    // rewrite and the view delete.
                    Map<String,List<JSONObject>> mapDel=new HashMap<String, List<JSONObject>>();
                    // Key made of type and infoid, mapped to every record of that group in read
                    // order.
                    Map<String,List<JSONObject>> mapGroup=new HashMap<String,List<JSONObject>>();
                    for(int i=0;i<array.length();i++){
                        json = array.optJSONObject(i);
                        infoid = json.optString("infoid");
                        type = json.optString("type");
                        // Example: type 1 and infoid abc give the key 1-abc.
                        key = type+"-"+infoid;
                        if(mapGroup.containsKey(key)){
                            List<JSONObject> list = mapGroup.get(key);
                            JSONObject lastJson = list.get(list.size()-1);
                            // A labeltime that Utils.getSDF() cannot parse throws. The outer catch
                            // then ends the method, and the [2005] pass below is skipped.
                            Date labeltime = Utils.getSDF().parse(json.opt("labeltime").toString());
                            Date lastLabeltime = Utils.getSDF().parse(lastJson.opt("labeltime").toString());
                            // The comparison is against the last list entry, and that entry may
                            // itself be marked for deletion. So in a chain of records each under 2
                            // s apart, all but the newest are dropped. Equal labeltimes fail
                            // before(), so neither of them is dropped.
                            if(labeltime.before(lastLabeltime)&&(lastLabeltime.getTime()-labeltime.getTime())<2000){
                                // mapDel is keyed by infoid alone, not type plus infoid, so one
                                // info's duplicates of all types are removed in a single rewrite
                                // of its userecord.
                                addToDelMap(infoid,json,mapDel);
                            }
                            list.add(json);
                        }else{
                            List<JSONObject> list=new ArrayList<JSONObject>();
                            list.add(json);
                            mapGroup.put(key, list);
                        }
                    }
                    // An empty map only produces this log line, and the loop below then runs zero
                    // times.
                    if(mapDel.isEmpty()){
                        log.info("handleWrongData-delete wrong userecord over,no wrong userecord!");
                    }
                    Set<Map.Entry<String,List<JSONObject>>> entrySet = mapDel.entrySet();
                    for(Map.Entry<String,List<JSONObject>> entry:entrySet){
                        infoid = entry.getKey();
                        // The info's JSON column is rewritten before its view rows are deleted. A
                        // parse error in delInfoUserecord ends the method in the outer catch and
                        // leaves later infos unprocessed.
                        delInfoUserecord(infoid,entry.getValue());
                        delUserecordView(entry.getValue());
                    }
                }else{
                    log.info("handleWrongData-delete wrong userecord over,no wrong userecord!");
                }
            }
            log.info("执行旧数据处理-待办类信息增加自定义重复字段。");
            // Step two reads [2005] infos with the structeddata that receives the repeat fields.
            JSONObject query = SQLStorageFactory.getService(DataBaseType.USER).query("pips.infopiece", "infoid,modifydate,structedData", "fullpathlist like '%[2005]%'", "");
            if (query.optInt("returncode")== 1) {
                JSONArray array = query.optJSONArray("result");
                if(array!=null&&array.length()>0){
                    for(int i=0;i<array.length();i++){
                        JSONObject json = array.optJSONObject(i);
                        JSONObject jsonStruct = new JSONObject(json.optString("structeddata"));
                        // Infos that already have cycle_unit are left alone, so running this again
                        // changes nothing.
                        if(!jsonStruct.isNull("cycle_unit")){
                            continue;
                        }
                        if(!jsonStruct.isNull("cycle_type")){
                            String cycleType = jsonStruct.optString("cycle_type");
                            // A cycle_type starting with "11" is reset to "1" before the default
                            // cycle_unit and cycle_frequency are added.
                            if(cycleType.startsWith("11")){
                                log.error("遇到从新版本共享到新版本的数据：");
                                jsonStruct.put("cycle_type", "1");
                            }
                        }
                        // Both new fields are set to 0 on every [2005] info that reaches this
                        // point.
                        jsonStruct.put("cycle_unit",0);
                        jsonStruct.put("cycle_frequency",0);
                        JSONObject upddata = new JSONObject();
                        upddata.put("infoid",json.optString("infoid"));
                        upddata.put("modifydate",json.optString("modifydate"));
                        upddata.put("structeddata",jsonStruct.toString());
                        // modifydate goes back as read with the new structeddata.
                        JSONObject update = update("pips.infopiece", upddata, "infoid='"+json.optString("infoid")+"'");
                        if(update.optInt("returncode")!=1){
                            log.error("旧数据处理-待办类信息增加自定义重复失败："+update.optString("returnmsg"));
                        }else{
                            log.info("旧数据处理-待办类信息增加自定义重复成功："+json.optString("infoid"));
                        }
                    }
                }
            }else{
                log.error("旧数据处理-待办类信息增加自定义重复字段-查询信息失败："+query.optString("returnmsg"));
            }
        }catch(Exception e){
            log.error(OriLog.logStack(e));
        }
    }
    /**
     * Appends json to the list stored under key and creates the list on first use. Insertion order
     * is kept, so deletions follow read order.
     */
    private void addToDelMap(String key,JSONObject json,Map<String,List<JSONObject>> map){
        if(map.containsKey(key)){
            map.get(key).add(json);
        }else{
            List<JSONObject> list = new ArrayList<JSONObject>();
            list.add(json);
            map.put(key,list);
        }
    }

    /**
     * Drops the records listed for deletion from both localrecord and sharerecord, matched by
     * dataid. The userecord is written back even if neither array changed. JSON parse errors
     * propagate to the caller.
     */
    private void delInfoUserecord(String infoid,List<JSONObject> jsonDelUserecord) throws Exception{
        
        // Reads the info's userecord JSON text together with modifydate for the write-back.
        JSONObject query = SQLStorageFactory.getService(DataBaseType.USER).query("pips.infopiece", "infoid,modifydate,structedData,userecord", "infoid='"+infoid+"'", "");
        if(query.optInt("returncode") == 1){
            JSONArray array = query.optJSONArray("result");
            if(array!=null && array.length()>0){
                JSONObject json = array.optJSONObject(0);
                // An info with no or empty userecord is left alone, and its view rows are still
                // deleted by the caller.
                if(!json.isNull("userecord")&&!json.optString("userecord").isEmpty()){
                    JSONObject jsonUserecord = new JSONObject(json.optString("userecord"));
                    JSONArray arraylocalrecord = jsonUserecord.optJSONArray("localrecord");
                    if(arraylocalrecord!=null&&arraylocalrecord.length()>0){
                        // localrecord and sharerecord are filtered the same way. A missing or
                        // empty array is left as it was.
                        arraylocalrecord = getUserecordWithoutDel(arraylocalrecord,jsonDelUserecord);
                        jsonUserecord.put("localrecord",arraylocalrecord);
                    }
                    JSONArray arraysharerecord = jsonUserecord.optJSONArray("sharerecord");
                    if(arraysharerecord!=null&&arraysharerecord.length()>0){
                        arraysharerecord = getUserecordWithoutDel(arraysharerecord,jsonDelUserecord);
                        jsonUserecord.put("sharerecord",arraysharerecord);
                    }
                    JSONObject upddata = new JSONObject();
                    upddata.put("infoid",json.optString("infoid"));
                    upddata.put("modifydate",json.optString("modifydate"));
                    upddata.put("userecord",jsonUserecord.toString());
                    // modifydate goes back as read, with the filtered userecord.
                    JSONObject update = update("pips.infopiece", upddata, "infoid='"+json.optString("infoid")+"'");
                    if(update.optInt("returncode")!=1){
                        log.error("handleWrongData-delete wrong userecord from infopiece failed:"+update.optString("returnmsg"));
                    }else{
                        log.info("handleWrongData-delete wrong userecord from infopiece success,infoid"+json.optString("infoid"));
                    }
                }
            }
        }else{
            log.error("handleWrongData-select info error:"+query.optString("returnmsg"));
        }
    }
    /**
     * Keeps the original order and drops entries whose dataid is in the delete list.
     */
    private JSONArray getUserecordWithoutDel(JSONArray userecord,List<JSONObject> jsonDelUserecord) {
        JSONArray ret = new JSONArray();
        boolean needDelUserecord=false;
        for (int i=0;i<userecord.length();i++){
            // Each entry is checked against the whole delete list, so the cost is entries times
            // deletions.
            needDelUserecord = needDelUserecord(userecord.optJSONObject(i), jsonDelUserecord);
            if(needDelUserecord){
                continue;
            }
            ret.put(userecord.optJSONObject(i));
        }
        return ret;
    }
    /**
     * Builds one IN list of quoted dataids, for example ('a','b'). An empty or null list issues
     * nothing.
     */
    private void delUserecordView(List<JSONObject> list) {
        // The statement prefix is built before the empty check, and nothing is sent for an empty
        // list.
        String sql="delete from pips.userecordview where dataid in (";
        if(list==null||list.isEmpty()){
            return;
        }
        StringBuilder dataidDel=new StringBuilder();
        for(int i=0;i<list.size();i++){
            String dataid = list.get(i).optString("dataid");
            dataidDel.append("'");
            // Each dataid goes between single quotes as it is, with no doubling of quotes inside
            // it.
            dataidDel.append(dataid);
            dataidDel.append("'");
            if(i != list.size()-1)
                dataidDel.append(",");
        }
        sql=sql+dataidDel.toString()+");";
        // The count in the log line is the list size, not a figure from the database.
        SQLStorageFactory.getService(DataBaseType.USER).executeSQL(sql);
        log.info("handleWrongData-delete wrong userecord from userecordview success,count："+list.size());
    }

    /**
     * True when the entry's dataid equals any listed dataid. The loop stops at the first hit.
     */
    private boolean needDelUserecord(JSONObject json,List<JSONObject> jsonDelUserecord) {
        boolean ret=false;
        for(int i=0;i<jsonDelUserecord.size();i++){
            String dataidDel = jsonDelUserecord.get(i).optString("dataid");
            String dataid = json.optString("dataid");
            if(dataid.equals(dataidDel)){
                ret=true;
                break;
            }
        }
        return ret;
    }

    /**
     * Every info with deleteflag=1 is deleted with isTrueDel true. A failed delete is logged and
     * the loop goes on.
     */
    private void handleWrongData20190430(){
        //delete false delete info piece
        try{
            log.info("执行旧数据处理-删除假删除的信息片段。");
            // Only infos still flagged deleteflag=1 are read.
            JSONObject query = SQLStorageFactory.getService(DataBaseType.USER).query("pips.infopiece",
                    "infoid", "deleteflag=1", "");
            if (query.optInt("returncode")== 1) {
                JSONArray array = query.optJSONArray("result");
                if(array!=null&&array.length()>0){
                    JSONObject json=null;
                    String infoid="";
                    boolean deleteInfoSnippet=false;
                    for(int i=0;i<array.length();i++){
                        json = array.optJSONObject(i);
                        infoid = json.optString("infoid");
                        // true asks for a real delete, so deleteInfoSnippet adds no fakedelete
                        // parameter.
                        deleteInfoSnippet = deleteInfoSnippet(infoid,true);
                        if(!deleteInfoSnippet){
                            log.error("旧数据处理-假删除信息删除失败："+infoid);
                        }else{
                            log.info("旧数据处理-假删除信息删除成功："+infoid);
                        }
                    }
                }
            }else{
                log.error("旧数据处理-查询假删除信息失败："+query.optString("returnmsg"));
            }
        }catch(Exception e){
            log.error(OriLog.logStack(e));
        }
    }

    //delete info piece
    public boolean deleteInfoSnippet(String isid,boolean isTrueDel){
        try {
            StringBuilder url = new StringBuilder();
            // Builds a relative path of the form /info/<id>?token=<current token> for the remote
            // delete.
            url.append("/info/");
            url.append(isid);
            url.append("?token=");
            url.append(PipsUserManageService.getInstance().getToken());
            // Only a soft delete adds fakedelete=1 to the query string.
            if(isTrueDel==false){
                url.append("&fakedelete=");
                url.append("1");
            }
            PipsResponse response = PipsClientUtil.delete(url.toString());
            // Only return code 200 counts as success. Any other code is logged with its message.
            if (response.getReturnCode() == 200) {
                // After a successful delete, person entries whose sceneId starts with the info id
                // are removed too.
                String condition = "sceneId like '" + isid + "%'";
                ExplorerPersonManager.getInstance().deletePerson(condition);
                return true;
            } else {
                log.error("info delete error:" + response.getReturnMsg());
            }
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
        // Reached after a non-200 response or a logged exception, so the caller sees false in both
        // cases.
        return false;
    }

    /**
     * Three passes: serialno 0 and dformat zip with dsize 0 for [2005], and serialno 0 for [2003]
     * infos that have commemortime. Only infos lacking the field are touched. An exception stops
     * the remaining passes and is logged.
     */
    private void handleWrongData20190130_patch(){
        try{
        	log.info("执行旧数据处理-待办类信息增加serialno字段。");
            // First pass: every [2005] info with both JSON columns, for the serialno default.
            JSONObject query = SQLStorageFactory.getService(DataBaseType.USER).query("pips.infopiece",
                    "infoid,modifydate,structedData,property", "fullpathlist like '%[2005]%'", "");
            if (query.optInt("returncode")== 1) {
                JSONArray array = query.optJSONArray("result");
                if(array!=null&&array.length()>0){
                    for(int i=0;i<array.length();i++){
                    	JSONObject json = array.optJSONObject(i);
                        JSONObject jsonStruct = new JSONObject(json.optString("structeddata"));
                        JSONObject jsonproperty = new JSONObject(json.optString("property"));
                        
                        // Infos that already have serialno are not rewritten.
                        if(jsonStruct.isNull("serialno")){
                        	jsonStruct.put("serialno", 0);
                        	jsonproperty.put("serialno", 0);
                        	
                        	JSONObject upddata = new JSONObject();
                            upddata.put("infoid",json.optString("infoid"));
                            upddata.put("modifydate",json.optString("modifydate"));
                            upddata.put("structeddata",jsonStruct.toString());
                            upddata.put("property",jsonproperty.toString());
                            // serialno is also written to its own column, with the same 0.
                            upddata.put("serialno", 0);
                            
                            JSONObject update = update("pips.infopiece", upddata, "infoid='"+json.optString("infoid")+"'");
                            if(update.optInt("returncode")!=1){
                                log.error("旧数据处理-待办类信息增加序号字段失败："+update.optString("returnmsg"));
                            }else{
                                log.info("旧数据处理-待办类信息增加序号字段成功："+json.optString("infoid"));
                            }
                        }
                    }
                }
            }else{
                log.error("旧数据处理-待办类信息增加序号-查询信息失败："+query.optString("returnmsg"));
            }
            
            log.info("执行旧数据处理-待办类信息增加dformat字段。");
            // The same [2005] infos are read again, so this pass sees the rows as the serialno
            // pass left them.
            query = SQLStorageFactory.getService(DataBaseType.USER).query("pips.infopiece",
                    "infoid,modifydate,structedData,property", "fullpathlist like '%[2005]%'", "");
            if (query.optInt("returncode")== 1) {
                JSONArray array = query.optJSONArray("result");
                if(array!=null&&array.length()>0){
                    for(int i=0;i<array.length();i++){
                        JSONObject json = array.optJSONObject(i);
                        JSONObject jsonStruct = new JSONObject(json.optString("structeddata"));
                        JSONObject jsonproperty = new JSONObject(json.optString("property"));
                        
                        // A missing dformat gets zip and dsize 0 in both JSON objects. An existing
                        // dformat is left alone, along with its dsize.
                        if(jsonStruct.isNull("dformat")){
                            jsonStruct.put("dformat", "zip");
                            jsonStruct.put("dsize", 0);
                            jsonproperty.put("dformat", "zip");
                            jsonproperty.put("dsize", 0);
                            
                            JSONObject upddata = new JSONObject();
                            upddata.put("infoid",json.optString("infoid"));
                            upddata.put("modifydate",json.optString("modifydate"));
                            upddata.put("structeddata",jsonStruct.toString());
                            upddata.put("property",jsonproperty.toString());
                            
                            JSONObject update = update("pips.infopiece", upddata, "infoid='"+json.optString("infoid")+"'");
                            if(update.optInt("returncode")!=1){
                                log.error("旧数据处理-待办类信息增加dformat字段失败："+update.optString("returnmsg"));
                            }else{
                                log.info("旧数据处理-待办类信息增加dformat字段成功："+json.optString("infoid"));
                            }
                        }
                    }
                }
            }else{
                log.error("旧数据处理-待办类信息增加dformat-查询信息失败："+query.optString("returnmsg"));
            }
            
            log.info("执行旧数据处理-纪念日增加serialno字段。");
            // Third pass reads [2003] infos for the serialno default.
            query = SQLStorageFactory.getService(DataBaseType.USER).query("pips.infopiece",
                    "infoid,modifydate,structedData,property", "fullpathlist like '%[2003]%'", "");
            if (query.optInt("returncode")== 1) {
                JSONArray array = query.optJSONArray("result");
                if(array!=null&&array.length()>0){
                    for(int i=0;i<array.length();i++){
                        JSONObject json = array.optJSONObject(i);
                        JSONObject jsonStruct = new JSONObject(json.optString("structeddata"));
                        JSONObject jsonproperty = new JSONObject(json.optString("property"));
                        
                        // Both conditions must hold: commemortime present and serialno absent.
                        if(!jsonStruct.isNull("commemortime") && jsonStruct.isNull("serialno")){
                            jsonStruct.put("serialno", 0);
                            jsonproperty.put("serialno", 0);
                            
                            JSONObject upddata = new JSONObject();
                            upddata.put("infoid",json.optString("infoid"));
                            upddata.put("modifydate",json.optString("modifydate"));
                            upddata.put("structeddata",jsonStruct.toString());
                            upddata.put("property",jsonproperty.toString());
                            upddata.put("serialno", 0);
                            
                            JSONObject update = update("pips.infopiece", upddata, "infoid='"+json.optString("infoid")+"'");
                            if(update.optInt("returncode")!=1){
                                log.error("旧数据处理-纪念日增加序号字段失败："+update.optString("returnmsg"));
                            }else{
                                log.info("旧数据处理-纪念日增加序号字段成功："+json.optString("infoid"));
                            }
                        }
                    }
                }
            }else{
                log.error("旧数据处理-纪念日增加序号-查询信息失败："+query.optString("returnmsg"));
            }
            
        }catch(Exception e){
            log.error(OriLog.logStack(e));
        }
    }
    /**
     * Upgrade for 20181207_patch. It defaults cycle fields for [2005], rewrites mail sender fields
     * for [2001], adds serialno for [2002], then aligns the user's mobile number.
     */
    private void handleWrongData20181207_patch() {
        try {
            log.info("执行旧数据处理-待办事宜类信息增加cycle_type和cycle_endtime字段。");
            // Reads every [2005] info for the cycle-field defaults.
            JSONObject query = SQLStorageFactory.getService(DataBaseType.USER).query("pips.infopiece",
                    "infoid,modifydate,structedData,property", "fullpathlist like '%[2005]%'", "");
            if (query.optInt("returncode")== 1) {
                JSONArray array = query.optJSONArray("result");
                if(array!=null&&array.length()>0){
                    for(int i=0;i<array.length();i++){
                        JSONObject json = array.optJSONObject(i);
                        JSONObject jsonStruct = new JSONObject(json.optString("structeddata"));
                        
                        // cycle_type "1" and an explicit null cycle_endtime are added only when
                        // cycle_type is absent.
                        if(jsonStruct.isNull("cycle_type")){
                            jsonStruct.put("cycle_type", "1");
                            jsonStruct.put("cycle_endtime", JSONObject.NULL);
                            JSONObject upddata = new JSONObject();
                            upddata.put("infoid",json.optString("infoid"));
                            upddata.put("modifydate",json.optString("modifydate"));
                            upddata.put("structeddata",jsonStruct.toString());
                            JSONObject update = update("pips.infopiece", upddata, "infoid='"+json.optString("infoid")+"'");
                            if(update.optInt("returncode")!=1){
                                log.error("旧数据处理-待办增加重复失败："+update.optString("returnmsg"));
                            }else{
                                log.info("旧数据处理-待办增加增加重复字段成功："+json.optString("infoid"));
                            }
                        }
                    }
                }
            }else{
                log.error("旧数据处理-待办增加重复-查询信息失败："+query.optString("returnmsg"));
            }
            
            log.info("执行旧数据处理-邮件类信息发件人字段修改。");
            // The current user is read once before the mail pass. A missing user leaves username
            // as "".
            PipsUser currentUser = PipsUserManageService.getInstance().getCurrentUser();
            String username="";
            if(currentUser!=null){
                username=currentUser.getUserName();
            }
            // Reads every [2001] info for the sender-field rewrite.
            query = SQLStorageFactory.getService(DataBaseType.USER).query("pips.infopiece",
                    "infoid,modifydate,structedData,property", "fullpathlist like '%[2001]%'", "");
            if (query.optInt("returncode")== 1) {
                JSONArray array = query.optJSONArray("result");
                if(array!=null&&array.length()>0){
                    for(int i=0;i<array.length();i++){
                        JSONObject json = array.optJSONObject(i);
                        JSONObject jsonStruct = new JSONObject(json.optString("structeddata"));
                        JSONObject jsonproperty = new JSONObject(json.optString("property"));
                        
                        // Only mail infos without affipersonal are rewritten. affipersonal takes
                        // the old creator, or the current user name when the creator is empty.
                        // creator becomes the current user name, which is "" when there is no
                        // current user. structeddata and property are handled separately.
                        if(jsonStruct.isNull("affipersonal")){
                            if(jsonStruct.opt("creator") != JSONObject.NULL && !jsonStruct.optString("creator").isEmpty()){
                                jsonStruct.put("affipersonal",jsonStruct.optString("creator"));
                            }else{
                                jsonStruct.put("affipersonal",username);
                            }
                            jsonStruct.put("creator", username);
                            
                            // property is handled like structeddata but from its own creator, so
                            // the two objects can end with different affipersonal values.
                            if(jsonproperty.opt("creator") != JSONObject.NULL && !jsonproperty.optString("creator").isEmpty()){
                                jsonproperty.put("affipersonal",jsonproperty.optString("creator"));
                            }else{
                                jsonproperty.put("affipersonal",username);
                            }
                            jsonproperty.put("creator", username);
                            
                            JSONObject upddata = new JSONObject();
                            upddata.put("infoid",json.optString("infoid"));
                            upddata.put("modifydate",json.optString("modifydate"));
                            upddata.put("structeddata",jsonStruct.toString());
                            upddata.put("property",jsonproperty.toString());
                            // structeddata and property are written together, with modifydate as
                            // read.
                            JSONObject update = update("pips.infopiece", upddata, "infoid='"+json.optString("infoid")+"'");
                            if(update.optInt("returncode")!=1){
                                log.error("旧数据处理-邮件类信息发件人字段失败："+update.optString("returnmsg"));
                            }else{
                                log.info("旧数据处理-邮件类信息发件人字段成功："+json.optString("infoid"));
                                // Runs only after the info update succeeded, so the person row is
                                // moved only when the info now has affipersonal.
                                handleExplorerPerson20181207_patch(json.optString("infoid"));
                                
                            }
                        }
                    }
                }
            }else{
                log.error("旧数据处理-邮件类信息发件人-查询信息失败："+query.optString("returnmsg"));
            }
            
            log.info("执行旧数据处理-通讯录类信息增加serialno字段。");
            // Reads every [2002] info for the serialno default.
            query = SQLStorageFactory.getService(DataBaseType.USER).query("pips.infopiece",
                    "infoid,modifydate,structedData,property", "fullpathlist like '%[2002]%'", "");
            if (query.optInt("returncode")== 1) {
                JSONArray array = query.optJSONArray("result");
                if(array!=null&&array.length()>0){
                    for(int i=0;i<array.length();i++){
                        JSONObject json = array.optJSONObject(i);
                        JSONObject jsonStruct = new JSONObject(json.optString("structeddata"));
                        JSONObject jsonproperty = new JSONObject(json.optString("property"));
                        
                        // Only infos lacking serialno get the default in both JSON objects and in
                        // its column.
                        if(jsonStruct.isNull("serialno")){
                            jsonStruct.put("serialno", 0);
                            jsonproperty.put("serialno", 0);
                            JSONObject upddata = new JSONObject();
                            upddata.put("infoid",json.optString("infoid"));
                            upddata.put("modifydate",json.optString("modifydate"));
                            upddata.put("structeddata",jsonStruct.toString());
                            upddata.put("property",jsonproperty.toString());
                            upddata.put("serialno", 0);
                            JSONObject update = update("pips.infopiece", upddata, "infoid='"+json.optString("infoid")+"'");
                            if(update.optInt("returncode")!=1){
                                log.error("旧数据处理-通讯录增加序号字段失败："+update.optString("returnmsg"));
                            }else{
                                log.info("旧数据处理-通讯录增加序号字段成功："+json.optString("infoid"));
                            }
                        }
                    }
                }
            }else{
                log.error("旧数据处理-通讯录增加序号-查询信息失败："+query.optString("returnmsg"));
            }
            // The mobile alignment runs last, and only when no earlier step threw.
            handleMobile20181207_patch();
        } catch (Exception e) {
            log.error(OriLog.logStack(e));
        }
    }
    /**
     * Moves the info's person entry from the creator field to affipersonal, for example
     * "<id>.mainstruct.creator" becomes "<id>.mainstruct.affipersonal". Only the first matching
     * row is changed. replace() changes every "creator" in sceneid, including one inside the id.
     */
    private void handleExplorerPerson20181207_patch(String infoid) {
        try {
            log.info("执行旧数据处理-处理人物字段表里的邮件发件人字段。");
            JSONObject query = SQLStorageFactory.getService(DataBaseType.USER).query("explorer.person",
                    "id,sceneid", "sceneid = '"+infoid+".mainstruct.creator'", "");
            if (query.optInt("returncode")== 1) {
                JSONArray array = query.optJSONArray("result");
                if(array!=null&&array.length()>0){
                    // Only the first returned row is changed, even if the query returned more.
                    JSONObject json =  array.optJSONObject(0);
                    String sceneid = json.optString("sceneid");
                    sceneid= sceneid.replace("creator", "affipersonal");
                    JSONObject upddata = new JSONObject();
                    upddata.put("sceneid", sceneid);
                    // The row is updated by its id, with only sceneid written.
                    JSONObject update = SQLStorageFactory.getService(DataBaseType.USER).update("explorer.person", upddata, "id='"+json.optString("id")+"'");
                    if(update.optInt("returncode")!=1){
                        log.error("旧数据处理-人物字段表邮件发件人字段处理失败："+update.optString("returnmsg"));
                    }else{
                        log.info("旧数据处理-人物字段表邮件发件人字段处理成功："+json.optString("id"));
                    }
                }
            }else{
                log.error("旧数据处理-人物字段表-查询信息失败："+query.optString("returnmsg"));
            }
        } catch (Exception e) {
            log.error(OriLog.logStack(e));
        }
    }
    /**
     * When the cloud user's mobile differs from the local user's, a null local value counting as
     * "", the cloud value is saved to the local user. It is also written to every row of
     * pips.cydowuser, since the condition is empty. A current local user is assumed whenever a
     * cloud user exists.
     */
    private void handleMobile20181207_patch() {
        try {
            // Nothing happens without a current cloud user.
            DordeniaCloudUser cloudUser = CloudUserManageService.getInstance().getCurrentUser();
            if(cloudUser != null){
                PipsUser pipsUser = PipsUserManageService.getInstance().getCurrentUser();
                String sysMobile="";
                if(pipsUser.getMobileNo() != null){
                    sysMobile = pipsUser.getMobileNo();
                }
                // The comparison is exact string equality between the cloud mobile and the local
                // one.
                if(!cloudUser.getMobile().equals(sysMobile)){
                    log.info("执行旧数据处理-处理帐户统一管理升级。");
                    // The local user object is updated through the manager first, then the table.
                    pipsUser.setMobileNo(cloudUser.getMobile());
                    PipsUserManageService.getInstance().updateUser(pipsUser);
                    JSONObject updata = new JSONObject();
                    updata.put("mobileno", cloudUser.getMobile());
                    // The empty condition makes this update apply to every row of pips.cydowuser.
                    JSONObject update = SQLStorageFactory.getService(DataBaseType.USER).update("pips.cydowuser", updata, "");
                    if(update.optInt("returncode")!=1){
                        log.error("旧数据处理-处理帐户统一管理升级失败："+update.optString("returnmsg"));
                    }else{
                        log.info("旧数据处理-处理帐户统一管理升级成功");
                    }
                    
                }
            }
        } catch (Exception e) {
            log.error(OriLog.logStack(e));
        }
    }
    
    /**
     * Adds dformat zip and dsize 0 to [2005] infos lacking dformat, without passing modifydate. It
     * then appends [1133], and the user-defined children of 1133 not yet listed, to template
     * 22800, but only when [1133] is absent.
     */
    private void handleWrongData20180914_patch() {
        try {
            log.error("执行旧数据处理-待办事宜类信息增加dformat和dsize字段。");
            // Reads every [2005] info for the dformat and dsize defaults.
            JSONObject query = SQLStorageFactory.getService(DataBaseType.USER).query("pips.infopiece",
                    "infoid,modifydate,structedData,property", "fullpathlist like '%[2005]%'", "");
            if (query.optInt("returncode")== 1) {
                JSONArray array = query.optJSONArray("result");
                if(array!=null&&array.length()>0){
                    for(int i=0;i<array.length();i++){
                        JSONObject json = array.optJSONObject(i);
                        JSONObject jsonStruct = new JSONObject(json.optString("structeddata"));
                        JSONObject jsonproperty = new JSONObject(json.optString("property"));
                        
                        // Only a missing dformat triggers the write. dformat and dsize go into
                        // both JSON objects.
                        if(jsonStruct.isNull("dformat")){
                            jsonStruct.put("dformat", "zip");
                            jsonStruct.put("dsize", 0);
                            jsonproperty.put("dformat", "zip");
                            jsonproperty.put("dsize", 0);
                            
                            JSONObject upddata = new JSONObject();
                            upddata.put("infoid",json.optString("infoid"));
                            upddata.put("structeddata",jsonStruct.toString());
                            upddata.put("property",jsonproperty.toString());
                            
                            // This update sends infoid and the two JSON columns only.
                            JSONObject update = update("pips.infopiece", upddata, "infoid='"+json.optString("infoid")+"'");
                            if(update.optInt("returncode")!=1){
                                log.error("旧数据处理-待办增加非结构字段失败："+update.optString("returnmsg"));
                            }else{
                                log.error("旧数据处理-待办增加非结构字段成功："+json.optString("infoid"));
                            }
                        }
                    }
                }
            }else{
                log.error("旧数据处理-待办增加非结构数据-查询信息失败："+query.optString("returnmsg"));
            }
            
            //旅游地理三级顶点补充
            query = SQLStorageFactory.getService(DataBaseType.USER).query("pips.templatedef",
                    "templateid,nodeidlist", "templateid='22800'", "");
            if (query.optInt("returncode")== 1) {
                JSONArray array = query.optJSONArray("result");
                if(array!=null&&array.length()>0){
                    StringBuilder appendstr = new StringBuilder();
                    JSONObject json = array.optJSONObject(0);
                    String nodeidlist = json.optString("nodeidlist");
                    appendstr.append(nodeidlist);
                    if(!nodeidlist.contains("[1133]")){
                        appendstr.append("[1133]");
                        // Only children with parentidlist exactly "[1133]" and isuserdefined=1 are
                        // added.
                        List<String> userNewNode = getUserNewNode("1133");
                        if(!userNewNode.isEmpty()){
                            String usernode="";
                            for(int i=0;i<userNewNode.size();i++){
                                usernode = "[" + userNewNode.get(i) + "]";
                                // Checked against the list text as read, so an id already present
                                // is not appended again.
                                if(!nodeidlist.contains(usernode)){
                                    appendstr.append(usernode);
                                }
                            }
                        }
                        JSONObject upddata = new JSONObject();
                        // The whole rebuilt text replaces the column in one update.
                        upddata.put("nodeidlist", appendstr.toString());
                        JSONObject update = SQLStorageFactory.getService(DataBaseType.USER).update("pips.templatedef", upddata, "templateid='22800'");
                        if (update.optInt("returncode")==1) {
                            log.error("旧数据处理-旅游地理三级顶点补充成功！");
                        }else{
                            log.error("旧数据处理-旅游地理三级顶点补充失败！");
                        }
                    }
                }
            }else{
                log.error("旧数据处理-增加历法类型-查询通讯录下的信息失败："+query.optString("returnmsg"));
            }
        } catch (Exception e) {
            log.error(OriLog.logStack(e));
        }
    }
    /**
     * Ids of user-defined nodes whose parentidlist is exactly "[nodeid]". An empty list is
     * returned on failure.
     */
    private List<String> getUserNewNode(String nodeid){
        List<String> ret = new ArrayList<String>();
        JSONObject query = SQLStorageFactory.getService(DataBaseType.USER).query("pips.sensestru",
                "nodeid", "parentidlist='[" + nodeid + "]' and isuserdefined=1", "");
        if (query.optInt("returncode")== 1) {
            JSONArray array = query.optJSONArray("result");
            if(array!=null&&array.length()>0){
                // Ids are added in query order with no deduplication.
                for(int i=0;i<array.length();i++){
                    JSONObject json = array.optJSONObject(i);
                    ret.add(json.optString("nodeid"));
                }
            }
        }else{
            log.error("旧数据处理-增加历法类型-查询通讯录下的信息失败："+query.optString("returnmsg"));
        }
        return ret;
    }
    /**
     * Sets calendartype "0" on [2003] infos with commemortime, on all [2002] infos outside [1025],
     * and on all [2011] infos outside [1580]. The value is overwritten even where it already
     * exists.
     */
    private void handleWrongData20180629_patch() {
        try {
            log.error("执行旧数据处理-生日、纪念日字段增加历法类型字段。");
            JSONObject query = SQLStorageFactory.getService(DataBaseType.USER).query("pips.infopiece",
                    "infoid,modifydate,structedData", "fullpathlist like '%[2003]%'", "");
            if (query.optInt("returncode")== 1) {
                JSONArray array = query.optJSONArray("result");
                if(array!=null&&array.length()>0){
                    for(int i=0;i<array.length();i++){
                        JSONObject json = array.optJSONObject(i);
                        JSONObject jsonStruct = new JSONObject(json.optString("structeddata"));
                        // Only [2003] infos with commemortime get the field.
                        if(!jsonStruct.isNull("commemortime")){
                            jsonStruct.put("calendartype", "0");
                            JSONObject upddata = new JSONObject();
                            upddata.put("infoid",json.optString("infoid"));
                            upddata.put("modifydate",json.optString("modifydate"));
                            upddata.put("structeddata",jsonStruct.toString());
                            JSONObject update = update("pips.infopiece", upddata, "infoid='"+json.optString("infoid")+"'");
                            if(update.optInt("returncode")!=1){
                                log.error("旧数据处理-增加历法类型字段失败："+update.optString("returnmsg"));
                            }
                        }
                    }
                }
            }else{
                log.error("旧数据处理-增加历法类型-查询纪念日下的信息失败："+query.optString("returnmsg"));
            }
            
            query = SQLStorageFactory.getService(DataBaseType.USER).query("pips.infopiece",
                    "infoid,fullpathlist,modifydate,structedData", "fullpathlist like '%[2002]%'", "");
            if (query.optInt("returncode")== 1) {
                JSONArray array = query.optJSONArray("result");
                if(array!=null&&array.length()>0){
                    for(int i=0;i<array.length();i++){
                        JSONObject json = array.optJSONObject(i);
                        String fullpathlist = json.optString("fullpathlist");
                        if(fullpathlist.contains("[1025]")){
                            continue;
                        }
                        JSONObject jsonStruct = new JSONObject(json.optString("structeddata"));
                        // Set without checking for an existing value.
                        jsonStruct.put("calendartype", "0");
                        JSONObject upddata = new JSONObject();
                        upddata.put("infoid",json.optString("infoid"));
                        upddata.put("modifydate",json.optString("modifydate"));
                        upddata.put("structeddata",jsonStruct.toString());
                        JSONObject update = update("pips.infopiece", upddata, "infoid='"+json.optString("infoid")+"'");
                        if(update.optInt("returncode")!=1){
                            log.error("旧数据处理-增加历法类型字段失败："+update.optString("returnmsg"));
                        }
                    }
                }
            }else{
                log.error("旧数据处理-增加历法类型-查询通讯录下的信息失败："+query.optString("returnmsg"));
            }
            
            query = SQLStorageFactory.getService(DataBaseType.USER).query("pips.infopiece",
                    "infoid,fullpathlist,modifydate,structedData", "fullpathlist like '%[2011]%'", "");
            if (query.optInt("returncode")== 1) {
                JSONArray array = query.optJSONArray("result");
                if(array!=null&&array.length()>0){
                    for(int i=0;i<array.length();i++){
                        JSONObject json = array.optJSONObject(i);
                        String fullpathlist = json.optString("fullpathlist");
                        if(fullpathlist.contains("[1580]")){
                            continue;
                        }
                        JSONObject jsonStruct = new JSONObject(json.optString("structeddata"));
                        // Overwrites calendartype in the same way.
                        jsonStruct.put("calendartype", "0");
                        JSONObject upddata = new JSONObject();
                        upddata.put("infoid",json.optString("infoid"));
                        upddata.put("modifydate",json.optString("modifydate"));
                        upddata.put("structeddata",jsonStruct.toString());
                        JSONObject update = update("pips.infopiece", upddata, "infoid='"+json.optString("infoid")+"'");
                        if(update.optInt("returncode")!=1){
                            log.error("旧数据处理-增加历法类型字段失败："+update.optString("returnmsg"));
                        }
                    }
                }
            }else{
                log.error("旧数据处理-增加历法类型-查询人物档案资料下的信息失败："+query.optString("returnmsg"));
            }
        } catch (Exception e) {
            log.error(OriLog.logStack(e));
        }
    }

    /**
     * Sets beforetimelen to 10080 on every [2003] info that has commemortime, overwriting any
     * existing value.
     */
    private void handleWrongData20170715(){
        try{
        	// Reads every [2003] info with its modifydate and structeddata.
        	JSONObject query = SQLStorageFactory.getService(DataBaseType.USER).query("pips.infopiece", "infoid,modifydate,structedData", "fullpathlist like '%[2003]%'", "");
            if(query.optInt("returncode")==1){
                JSONArray array = query.optJSONArray("result");
                if(array!=null&&array.length()>0){
                    for(int i=0;i<array.length();i++){
                        JSONObject json = array.optJSONObject(i);
                        JSONObject jsonStruct = new JSONObject(json.optString("structeddata"));
                        if(!jsonStruct.isNull("commemortime")){
                            // Written as a number, replacing any beforetimelen already present.
                            jsonStruct.put("beforetimelen", 10080);
                            JSONObject upddata = new JSONObject();
                            upddata.put("infoid",json.optString("infoid"));
                            upddata.put("modifydate",json.optString("modifydate"));
                            upddata.put("structeddata",jsonStruct.toString());
                            // modifydate goes back as read with the new structeddata.
                            JSONObject update = update("pips.infopiece", upddata, "infoid='"+json.optString("infoid")+"'");
                            if(update.optInt("returncode")!=1){
                                log.error("旧数据处理-纪念日增加提醒时长失败："+update.optString("returnmsg"));
                            }
                        }
                    }
                }
            }else{
            	log.error("旧数据处理-纪念日增加提醒时长失败："+query.optString("returnmsg"));
            }
        }catch(Exception e) 
        {
        	log.error(OriLog.logStack(e));
        }
    }
    /**
     * Thin wrapper over the USER update. Callers treat returncode 1 as success.
     */
    public JSONObject update(String tablePath,JSONObject data,String cond) throws Exception{
        // Each pips.infopiece row write in this class goes through here, except the JDBC batch in
        // the 3.0.6 upgrade. Group, template, person and user tables are updated through the
        // service directly.
        return SQLStorageFactory.getService(DataBaseType.USER).update(tablePath, data, cond);
    }
    /**
     * Upgrade for 2.1.091. The empty sql means no condition, so step 1 reads every info. Each step
     * returns early on an empty result, which skips the later steps and the total-time log.
     */
    private void handleWrongData20170908(){
        try{
            // Starts empty, which query() takes as no condition. It is reassigned per step below.
            String sql = "";
            long currentTimeMillis = System.currentTimeMillis();
            log.info("2.1.091_Release_20170908版本旧数据处理(1)...使信息片段的modifydate字段与其个体属性里的updatedtime字段值相同。");
            // Step one reads every info's modifydate and property to compare the two times.
            JSONObject query = SQLStorageFactory.getService(DataBaseType.USER).query("pips.infopiece", "infoid,modifydate,property", sql, "");
            if(query.optInt("returncode")==1){
                JSONArray array = query.optJSONArray("result");
                if(array==null||array.length()<1){
                    log.info("旧数据处理(1)完成，没有搜索到信息片段。");
                    return;
                }
                JSONObject jsonInfo = null;
                int count = 0;
                for(int i =0;i<array.length();i++){
                    jsonInfo = array.optJSONObject(i);
                    JSONObject property = new JSONObject(jsonInfo.optString("property"));
                    String updatedtime = property.optString("updatedtime");
                    String modifydate = jsonInfo.optString("modifydate");
                    // Compared as strings, so the same instant written in two formats still counts
                    // as different and is rewritten.
                    if(updatedtime.equals(modifydate)){
                        continue;
                    }
                    JSONObject requestdata=new JSONObject();
                    // Only modifydate is written, copied from property.updatedtime. count counts
                    // the attempted updates whatever their returncode.
                    requestdata.put("modifydate", updatedtime);
                    update("pips.infopiece",requestdata,"infoid='"+jsonInfo.optString("infoid")+"'");
                    count++;
                }
                log.info("旧数据处理(1)完成，总共更新了"+count+"个信息片段。");
            }
            log.info("2.1.091_Release_20170908版本旧数据处理(2)...电子名片和通讯录信息的使用记录添加到同步更新表。");
            sql="fullpathlist like '%[1580]%' or fullpathlist like '%[2002]%'";
            // Step two reads the infoids of [1580] and [2002] infos.
            query = SQLStorageFactory.getService(DataBaseType.USER).query("pips.infopiece","infoid", sql, "");
            if(query.optInt("returncode")==1){
                JSONArray array = query.optJSONArray("result");
                if(array==null||array.length()<1){
                    return;
                }
                JSONObject jsonInfo = null;
                for(int i =0;i<array.length();i++){
                    jsonInfo = array.optJSONObject(i);
                    String infoid = jsonInfo.optString("infoid");
                    // Each info's use records are queued for cloud sync by addSyscRecord4Contact.
                    addSyscRecord4Contact(infoid);
                }
                log.info("旧数据处理(2)完成。");
            }
            log.info("2.1.091_Release_20170908版本旧数据处理(3)...处理信息片段主体结构内保存的头像字段的值。");
            sql="fullpathlist like '%[2002]%'";
            // Step three reads [2002] infos with structeddata for the photo and note cleanup.
            query = SQLStorageFactory.getService(DataBaseType.USER).query("pips.infopiece","infoid,structeddata", sql, "");
            if(query.optInt("returncode")==1){
                JSONArray array = query.optJSONArray("result");
                if(array==null||array.length()<1){
                    return;
                }
                JSONObject jsonInfo = null;
                for(int i =0;i<array.length();i++){
                    jsonInfo = array.optJSONObject(i);
                    String infoid = jsonInfo.optString("infoid");
                    String structeddata = jsonInfo.optString("structeddata");
                    // An info with empty structeddata is skipped before parsing.
                    if(structeddata==null||structeddata.isEmpty()){
                        continue;
                    }
                    JSONObject jsonStructedData = new JSONObject(structeddata);
                    boolean flag = false;
                    // A missing personphoto becomes an explicit null, as do byte arrays of length
                    // 0 or 1. A note holding the text "(null)" also becomes null. Only infos with
                    // such a change are written.
                    if(jsonStructedData.isNull("personphoto")){
                        flag = true;
                        jsonStructedData.put("personphoto", JSONObject.NULL);
                    }else{
                        Object objPhoto = jsonStructedData.opt("personphoto");
                        // Only a byte[] value is inspected further, and a string photo is left
                        // alone.
                        if(objPhoto!=null && objPhoto!=JSONObject.NULL&&objPhoto instanceof byte[]){
                            byte[] bytes = (byte[])objPhoto;
                            if(bytes!=null && bytes.length<=1){
                                jsonStructedData.put("personphoto", JSONObject.NULL);
                                flag = true;
                            }
                        }
                    }
                    Object objNote = jsonStructedData.opt("note");
                    // The note's text form is compared with "(null)", so a non-string note still
                    // matches through toString.
                    if(objNote!=null && objNote!=JSONObject.NULL&&objNote.toString().equals("(null)")){
                        jsonStructedData.put("note", JSONObject.NULL);
                        flag = true;
                    }
                    if(flag){
                        log.info("旧数据处理(3)正在处理信息片段："+infoid);
                        JSONObject requestdata=new JSONObject();
                        requestdata.put("structeddata", jsonStructedData.toString());
                        // Only structeddata is written, and modifydate is left unchanged.
                        update("pips.infopiece",requestdata,"infoid='"+infoid+"'");
                    }
                }
                log.info("旧数据处理(3)完成。");
            }
            log.info("旧数据处理完成，总共耗时："+(System.currentTimeMillis()-currentTimeMillis)+"ms.");
        }catch(Exception e){
            log.error(OriLog.logStack(e));
        }
    }
    /**
     * Records each of the info's use records as an update for the module id. Type "1" is sent as
     * "6" and type "2" as "7"; other types are ignored.
     */
    private void addSyscRecord4Contact(String infoid){
        String sql="infoid='"+infoid+"'";
        // Use records of the info are read from the view by infoid, with dataid and type.
        JSONObject query = SQLStorageFactory.getService(DataBaseType.USER).query("pips.userecordview","dataid,type", sql, "");
        if(query.optInt("returncode")==1){
            JSONArray array = query.optJSONArray("result");
            if(array==null||array.length()<1){
                return;
            }
            // The same module id goes with every recordUpdate call here.
            String moduleId = "d5a7e559-9e1c-4337-8ce7-00cac629cb2c";
            JSONObject jsonInfo = null;
            for(int i =0;i<array.length();i++){
                jsonInfo = array.optJSONObject(i);
                String dataid = jsonInfo.optString("dataid");
                String type = jsonInfo.optString("type");
                if(type.equals("1")){
                    // Each matching record is reported separately with its dataid. The second
                    // argument is 1 for both types.
                    CloudDataSyncService.getInstance().recordUpdate(moduleId, 1, dataid, "6");
                }else if(type.equals("2")){
                    CloudDataSyncService.getInstance().recordUpdate(moduleId, 1, dataid, "7");
                }
            }
        }
    }
}
