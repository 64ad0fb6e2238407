package com.dordenia.framework.sysupd.execute.record;

import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.sysupd.execute.util.UpdExecuteUtil;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

/**
 * Patch record: applies its combined script, then asks the explorer service to fix data for this
 * patch.
 */
public class Dordenia308001 extends BaseRecord {
	private static final org.apache.log4j.Logger logger = OriLog.getLogger(Dordenia308001.class);
	private final static String patch = "3.0.8.001";
	private final static String tuSqlPath = "/com/dordenia/framework/sysupd/execute/record/Dordenia308001_template&user.sql";	
	public Dordenia308001(){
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
	 * Sends the patch number under DORDENIA_PATCH_NO instead of a version key. Errors are logged, not
	 * thrown.
	 */
	private void oriExplorerUpdate(){
		
		try {
			logger.info("DORDENIA_PATCH_NO : " + patch);
			JSONObject Info = new JSONObject();
			Info.put("DORDENIA_PATCH_NO", patch);
			Service.execute("OriExplorerService.handleWrongData", Info,true);
		} catch (Exception ex) {
			logger.error(ex);
		}
	}
}
