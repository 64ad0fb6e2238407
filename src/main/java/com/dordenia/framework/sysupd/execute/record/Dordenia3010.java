/*
 * Upgrade record for 3.0.10 that runs its combined script against the template and user databases,
 * then sends the version to OriTimeFlowService.handleOldData over the service bus.
 */
package com.dordenia.framework.sysupd.execute.record;

import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.sysupd.execute.util.UpdExecuteUtil;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

public class Dordenia3010 extends BaseRecord {
	private static final Logger logger = OriLog.getLogger(Dordenia3010.class);
	private static final String tuSqlPath = "/com/dordenia/framework/sysupd/execute/record/Dordenia3010_template&user.sql";
	//版本号
	private final static String version = "3.0.10";
	public Dordenia3010(){
		//先执行sql，然后根据版本再处理数据
		UpdExecuteUtil.executeSql(tuSqlPath, DataBaseType.TEMPLATE,DataBaseType.USER);
		oriTimeFlowUpdate(version);
	}
	
	/**
	 * Sends the version under DORDENIA_VESION_NO, the same key the other records send to
	 * OriTimeFlowService.
	 */
	private void oriTimeFlowUpdate(String code){
		try {
			logger.info("DORDENIA_VESION_NO : " + code);
			JSONObject Info = new JSONObject();
			Info.put("DORDENIA_VESION_NO", code);
			Service.execute("OriTimeFlowService.handleOldData", Info,true);
		} catch (Exception ex) {
			logger.error(ex);
		}
	}
}
