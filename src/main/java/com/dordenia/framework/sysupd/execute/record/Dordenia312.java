/*
 * Upgrade record for 3.1.2 whose constructor runs a combined template-and-user script and then a
 * user-only script. It then has CloudUserManageService create client info, and finally sends the
 * version to OriTimeFlowService.handleOldData over the service bus.
 */
package com.dordenia.framework.sysupd.execute.record;

import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.sysupd.execute.util.UpdExecuteUtil;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

public class Dordenia312 extends BaseRecord {
	private Logger logger = OriLog.getLogger(Dordenia312.class);
	private final String version = "3.1.2";
	private final String tuSqlPath = "/com/dordenia/framework/sysupd/execute/record/Dordenia312_template&user.sql";
	private final String userSqlPath = "/com/dordenia/framework/sysupd/execute/record/Dordenia312_user.sql";

	public Dordenia312(){
		//升级流程
		executeSql();
		initClientInfo();
		//前台初始流程
        oriTimeFlowUpdate(version);
	}
	
	private void executeSql() {
		// template & user sql
		UpdExecuteUtil.executeSql(tuSqlPath, DataBaseType.TEMPLATE, DataBaseType.USER);
        UpdExecuteUtil.executeSql(userSqlPath,DataBaseType.USER);
	}

	private void initClientInfo(){
		// Unlike the bus call, this has no try/catch, so an exception here ends the constructor
		// before oriTimeFlowUpdate runs.
		CloudUserManageService.getInstance().createClientInfo();
	}

	private void oriTimeFlowUpdate(String code){
		try {
			logger.info("DORDENIA_VESION_NO : " + code);
			JSONObject Info = new JSONObject();
			Info.put("DORDENIA_VESION_NO", code);
			// A failure here is only logged, so the record is still constructed.
			Service.execute("OriTimeFlowService.handleOldData", Info,true);
		} catch (Exception ex) {
			logger.error(ex);
		}
	}
}
