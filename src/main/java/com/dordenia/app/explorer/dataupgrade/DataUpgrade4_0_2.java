/*
 * Repairs info pieces whose nodeid no longer exists in pips.sensestru by moving each one to the
 * node named in its latest node sync record. handleDataUpgrade must run first, because it sets
 * serviceUser, which every query here uses. For each broken info, the code derives the new node
 * id, looks up that node's full path and queues two statements: one rewrites the infopiece row and
 * one resets its sync records. All queued statements run in one batch. Each repaired info is then
 * passed to postSaveIsData. Infos that have no node record go to deleteInfoSnippet instead.
 */
package com.dordenia.app.explorer.dataupgrade;

import com.dordenia.app.explorer.business.ExplorerPipsManager;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.sync.handle.SyncDataUtils;
import com.dordenia.app.explorer.sync.model.DataType;
import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class DataUpgrade4_0_2 {

	private Logger logger = OriLog.getLogger(DataUpgrade4_0_2.class);
	private SQLStorageService serviceUser; 

	public void handleDataUpgrade(){
		logger.info("OriExplorerService start handle 4.0.2 DataUpgrade");
		serviceUser = SQLStorageFactory.getService(DataBaseType.USER);
		handleErrorInfo();
	}
	
	
	/**
	 * Returns the "result" array only when the service reports returncode 1, otherwise null.
	 */
	public JSONArray getArray(String sql) {
		
		JSONObject ret = serviceUser.executeSQL(sql);
        JSONArray arr = null;
        if (ret.optInt("returncode") == 1) {
            arr = ret.optJSONArray("result");
        }
        return arr;
    }
	
	/**
	 * 处理nodeid错误的info：
	 * 找到这些info的正确nodeid，并重新同步
	 */
	private void handleErrorInfo() {
		
		 // Picks non-deleted infos whose nodeid has no matching row in pips.sensestru.
		 String sql = "select infoid,nodeid,structeddata from pips.infopiece where deleteflag=0 and nodeid not in(select nodeid from pips.sensestru)";
        JSONArray arrayInfo = getArray(sql);
        // A null array means the query itself failed, so nothing is touched.
        if (arrayInfo == null) {
            return;
        }
        logger.info("Has "+arrayInfo.length()+" ErrorInfos Need Handle.");
        if(arrayInfo.length()==0) return;
        List<String> sucInfoidList = new ArrayList<String>();
        List<String> sqlList = new ArrayList<String>();
        JSONObject infoData = null;
        JSONObject mainstruct =null;
        String infoid = null;
        JSONObject infoLastNodeRecord = null;
        for(int i = 0; i < arrayInfo.length();i++){
        	try {
        		infoData = arrayInfo.getJSONObject(i);
        		infoid = infoData.optString("infoid");
        		if(infoid.isEmpty()) continue;
        		infoLastNodeRecord = this.getInfoLastNodeRecord(infoid);
        		if(infoLastNodeRecord==null){
        			logger.error("getInfoLastNodeRecord is Null, infoid:"+infoid);
        			ExplorerPipsManager.getInstance().deleteInfoSnippet(infoid, false, "", false,null);
        			continue;
        		}
        		String dataid = infoLastNodeRecord.optString("dataid");
        		// The new node id is parsed out of the record's dataid as an INFO_NODE id.
        		String nodeidNew = SyncDataUtils.getNodeIdFromDataId(dataid, DataType.INFO_NODE);
        		String nodeFullpathlist = getNodeFullpathlist(nodeidNew);
        		// An info whose new node has no row in sensestru is logged and left unchanged.
        		if(nodeFullpathlist ==null){
        			logger.error("getNodeFullpathlist is Null, nodeid:"+nodeidNew+", infoid:"+infoid);
        			continue;
        		}
        		// nodeidlist holds the single id in brackets, so node 42 becomes "[42]".
        		String nodeIdlist = "["+nodeidNew+"]";
        		// The full path is split on "}" and turned into a category path, which is stored
        		// in structeddata as infocat wrapped in braces.
        		String infoCatPath = PercNodeHelper.getInfoCatPath(PercNodeHelper.parseNodePathList(nodeFullpathlist, "}"));
        		mainstruct = new JSONObject(infoData.optString("structeddata"));
        		mainstruct.put("infocat", "{"+infoCatPath+"}");
        		// 单引号转义，避免文本内容破坏SQL
        		sql = "update pips.infopiece set nodeid='"+nodeidNew+"',nodeidlist='"+nodeIdlist+"',fullpathlist='"+nodeFullpathlist.replace("'", "''")+"',structeddata='"+mainstruct.toString().replace("'", "''")+"' where infoid='"+infoid+"';";
        		sqlList.add(sql);
        		// Resets sync records of type 2 or 10 whose dataid starts with the infoid to
        		// handlestate 0, and moves their recordtime forward one second.
        		sql = "update explorer.sync_updrecord set handlestate=0,recordtime=recordtime + interval '1 sec' where dataid like '"+infoid+"%' and datatype in ('2','10') and recordtype in(1,2);";
        		sqlList.add(sql);
        		sucInfoidList.add(infoid);
			} catch (Exception e) {
				logger.error("handleErrorInfo fialed:\n"+arrayInfo.opt(i).toString(),e);
			}
        }
        logger.info("handleErrorInfo executeBatchSQLs size "+sqlList.size());
        serviceUser.executeBatchSQLs(sqlList, true);
        //重新同步文件数据
        if(!sucInfoidList.isEmpty()){
        	// Re-saves run only after the batch has been submitted.
        	for(int i = 0;i < sucInfoidList.size();i++){
        		ExplorerPipsManager.getInstance().postSaveIsData(sucInfoidList.get(i));
        	}
        }
	}
	
	public JSONObject getInfoLastNodeRecord(String infoId){
		// Takes the newest record by recordtime whose dataid begins with the infoid followed by
		// "_node_". In LIKE, "_" matches any single character.
		JSONArray array = getArray("select dataid,fullpathlist,recordtime from explorer.sync_updrecord where recordtype in(1,2) and dataid like '"+infoId+"_node_%' order by recordtime desc limit 1");
		if(array.length()>0){
			return array.optJSONObject(0);
		}else{
			return null;
		}
	}
	
	private String getNodeFullpathlist(String nodeid){
		// Returns the fullpathlist of the first matching node, or null when the node does not
		// exist.
		JSONArray array = getArray("select nodeid,fullpathlist from pips.sensestru where nodeid= '"+nodeid+"'");
		if(array.length()>0){
			return array.optJSONObject(0).optString("fullpathlist");
		}else{
			return null;
		}
	}
}
