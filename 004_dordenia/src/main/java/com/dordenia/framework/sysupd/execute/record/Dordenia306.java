/*
 * Upgrade record for 3.0.6 whose constructor does all the work in a fixed order. It runs one
 * combined script against the template and user databases, then sets HasShownUserDeviceRole to
 * "true" when that parameter is absent and the 3.0.0 install check passes. It then asks
 * OriTimeFlowService and OriExplorerService over the service bus to process data for this version.
 * Each of the last three steps catches and logs its own exceptions, so a failure in one still lets
 * the next run. The SQL step has no such guard here.
 */
package com.dordenia.framework.sysupd.execute.record;

import com.dordenia.framework.config.data.ParamConfig;
import com.dordenia.framework.config.service.ParamConfigService;
import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.sysupd.execute.util.UpdExecuteUtil;
import com.dordenia.framework.version.service.VersionManageService;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

public class Dordenia306 extends BaseRecord {
	private static final org.apache.log4j.Logger logger = OriLog.getLogger(Dordenia300.class);
	private SQLStorageService sqlService = SQLStorageFactory.getService(DataBaseType.USER);
	private final static String tuSqlPath = "/com/dordenia/framework/sysupd/execute/record/Dordenia306_template&user.sql";
	//版本号
	private final static String version = "3.0.6";
	public Dordenia306(){
		//升级流程
		executeTemplateAndUserSql();
		//前台初始流程
		framewordUpdate();
		oriTimeFlowUpdate();
		//资源浏览器处理数据
		oriExplorerUpdate();
	}
	
	private void executeTemplateAndUserSql() {
		// template & user sql
		UpdExecuteUtil.executeSql(tuSqlPath, DataBaseType.TEMPLATE, DataBaseType.USER);
	}	

	private void framewordUpdate(){
		try {
			// Only a missing parameter is written; an existing value is left as it is, so running
			// the record again does not overwrite it.
			ParamConfig config = ParamConfigService.getInstance().getParamConfig("HasShownUserDeviceRole");
			if(config == null ){
				//3.0以上版本判断存在再更新
				if(VersionManageService.getInstance().checkInstalled("3.0.0")){
					ParamConfigService.getInstance().addParamConfigValue("HasShownUserDeviceRole", "true");
				}
				
			}
		} catch (Exception ex) {
			logger.error(ex);
		}
	}
	
	private void oriTimeFlowUpdate(){
		try {
			logger.info("DORDENIA_VESION_NO : " + version);
			// Both bus calls send the same one-key payload and differ only in the target service
			// name.
			JSONObject Info = new JSONObject();
			Info.put("DORDENIA_VESION_NO", version);
			Service.execute("OriTimeFlowService.handleOldData", Info,true);
		} catch (Exception ex) {
			logger.error(ex);
		}
	}
	
	private void oriExplorerUpdate(){
		try {
			logger.info("DORDENIA_VESION_NO : " + version);
			JSONObject Info = new JSONObject();
			Info.put("DORDENIA_VESION_NO", version);
			Service.execute("OriExplorerService.handleWrongData", Info,true);
		} catch (Exception ex) {
			logger.error(ex);
		} 
	}
	
}
