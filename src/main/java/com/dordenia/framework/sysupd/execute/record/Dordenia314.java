/*
 * Upgrade record for 3.1.4: the constructor runs a combined template-and-user script, then a
 * user-only script, then passes the version to OriExplorerService.handleWrongData over the service
 * bus under DORDENIA_VESION_NO.
 */
package com.dordenia.framework.sysupd.execute.record;

import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.sysupd.execute.util.UpdExecuteUtil;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

public class Dordenia314 extends BaseRecord {
	private Logger logger = OriLog.getLogger(Dordenia314.class);
	private final String version = "3.1.4";
	private final String tuSqlPath = "/com/dordenia/framework/sysupd/execute/record/Dordenia314_template&user.sql";
	private final String userSqlPath = "/com/dordenia/framework/sysupd/execute/record/Dordenia314_user.sql";

	public Dordenia314(){
		//升级流程
		executeSql();
		//资源浏览器处理数据
		oriExplorerUpdate(version);
	}
	
	private void executeSql() {
		// template & user sql
		UpdExecuteUtil.executeSql(tuSqlPath, DataBaseType.TEMPLATE, DataBaseType.USER);
        UpdExecuteUtil.executeSql(userSqlPath,DataBaseType.USER);
	}

	/**
	 * Takes the code as a parameter and logs it before the call; any exception from building the
	 * payload or from the bus is logged and not rethrown.
	 */
	private void oriExplorerUpdate(String code){
		
		try {
			logger.info("DORDENIA_VESION_NO : " + code);
			JSONObject Info = new JSONObject();
			Info.put("DORDENIA_VESION_NO", code);
			Service.execute("OriExplorerService.handleWrongData", Info,true);
		} catch (Exception ex) {
			logger.error(ex);
		}
	}
}
