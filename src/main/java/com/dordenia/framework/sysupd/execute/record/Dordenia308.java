/*
 * Upgrade record for 3.0.8: the constructor runs one combined SQL script against the template and
 * user databases, then asks OriExplorerService.handleWrongData over the service bus to process
 * data for this version. Any exception from the bus call is logged and swallowed, so construction
 * completes even when that call fails.
 */
package com.dordenia.framework.sysupd.execute.record;

import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.sysupd.execute.util.UpdExecuteUtil;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

public class Dordenia308 extends BaseRecord {
	private static final org.apache.log4j.Logger logger = OriLog.getLogger(Dordenia308.class);
	//版本号
	private final static String version = "3.0.8";
	private SQLStorageService sqlService = SQLStorageFactory.getService(DataBaseType.USER);
	private final static String tuSqlPath = "/com/dordenia/framework/sysupd/execute/record/Dordenia308_template&user.sql";	
	public Dordenia308(){
		//升级流程
		executeTemplateAndUserSql();
		//资源浏览器处理数据
		oriExplorerUpdate();
	}
	
	private void executeTemplateAndUserSql() {
		// template & user sql
		UpdExecuteUtil.executeSql(tuSqlPath, DataBaseType.TEMPLATE, DataBaseType.USER);
	}


	/**
	 * Keyed by version as DORDENIA_VESION_NO, unlike the patch records, which send DORDENIA_PATCH_NO.
	 */
	private void oriExplorerUpdate(){
		
		try {
			logger.info("DORDENIA_VESION_NO : " + version);
			JSONObject Info = new JSONObject();
			// The payload carries only this one key, and its value comes from the static version
			// constant rather than from a parameter.
			Info.put("DORDENIA_VESION_NO", version);
			Service.execute("OriExplorerService.handleWrongData", Info,true);
		} catch (Exception ex) {
			logger.error(ex);
		}
	}
}
