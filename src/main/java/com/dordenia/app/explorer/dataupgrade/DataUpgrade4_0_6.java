/*
 * Copies dformat and dsize from each info's structeddata into its property JSON when property
 * lacks dformat. Only info pieces that sit under a selected group of sense-structure nodes are
 * checked. handleDataUpgrade sets serviceUser before handleInfoPropertyDformat uses it for
 * updates. Each row is updated on its own. After a successful update, that info's "_unstruct" sync
 * record is reset to handlestate 0.
 */
package com.dordenia.app.explorer.dataupgrade;

import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

public class DataUpgrade4_0_6 {

	private Logger log = OriLog.getLogger(DataUpgrade4_0_6.class);
	private SQLStorageService serviceUser; 
	public final String VERSION = "4.0.6";
	
	public void handleDataUpgrade(){
		log.info("OriExplorerService start handleDataUpgrade");
		serviceUser = SQLStorageFactory.getService(DataBaseType.USER);
		handleInfoPropertyDformat();
	}
	
	/**
	 * 将structeddata中的dformat和dsize补充到缺少dformat的property中
	 */
	public void handleInfoPropertyDformat(){
		try {
			// Selects infos whose node's parentidlist is exactly "[id]" for some node whose own
			// parentidlist contains both [1001] and [2007].
			String sql = "SELECT infoid,structedData,property FROM pips.infopiece WHERE nodeid in(SELECT nodeid FROM pips.sensestru WHERE parentidlist in (SELECT '['||nodeid||']' FROM pips.sensestru where parentidlist like '%[1001]%' and parentidlist like '%[2007]%'));";
			JSONObject queryInfo = SQLStorageFactory.getService(DataBaseType.USER).executeSQL(sql);
			if (queryInfo.optInt("returncode") == 1) {
				JSONArray arrayInfo = queryInfo.optJSONArray("result");
				if (arrayInfo != null && arrayInfo.length() > 0) {
					String infoid = null;
					for (int i = 0; i < arrayInfo.length(); i++) {
						JSONObject json = arrayInfo.optJSONObject(i);
						JSONObject jsonStruct;
						JSONObject jsonproperty;
						// A row whose structeddata or property is not valid JSON is logged and
						// skipped.
						try {
							jsonStruct = new JSONObject(json.optString("structeddata"));
							jsonproperty = new JSONObject(json.optString("property"));
						} catch (Exception ex) {
							log.error("parse info failed:"+json.optString("infoid")+" "+OriLog.logStack(ex));
							continue;
						}
						// Rows are skipped when structeddata has no dformat or when property
						// already has one, so rerunning changes nothing already filled.
						if(jsonStruct.isNull("dformat")) continue;
						// dsize defaults to 0. For example, structeddata {"dformat":"x"} yields
						// property dformat "x" with dsize 0.
						int dsize = 0;
						if(!jsonStruct.isNull("dsize")){
							dsize = jsonStruct.optInt("dsize");
						}
						if(!jsonproperty.isNull("dformat")) continue;
						infoid = json.optString("infoid");
						JSONObject upddata = new JSONObject();
						jsonproperty.put("dformat", jsonStruct.optString("dformat"));
						jsonproperty.put("dsize", dsize);
						upddata.put("property", jsonproperty.toString());
						JSONObject update = serviceUser.update("pips.infopiece", upddata,"infoid='"+infoid+"'");
						// The sync record is reset only when the update returns code 1.
						if(update.optInt("returncode") != 1){
							log.error("update info failed:"+update.optString("returnmsg"));
						}else{
							//修改成功后，重置同步记录的处理状态
							serviceUser.executeSQL("UPDATE explorer.sync_updrecord SET handlestate=0 WHERE dataid='"+infoid+"_unstruct';");
						}
					}
				}else{
					log.info("no data handle.");
				}
			}
			log.info("Explorer data upgrade over.");
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
		}
	}
	
}
