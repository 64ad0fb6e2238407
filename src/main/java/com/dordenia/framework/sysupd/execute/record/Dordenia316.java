/*
 * Upgrade record for 3.1.6 that runs three SQL scripts in turn: a combined one on template and
 * user, then a template-only script, then a user-only script. It then triggers
 * OriExplorerService.handleWrongData for patch 3.1.4.001. The bus call is skipped when
 * UpdExecuteUtil reports that code as already executed.
 */
package com.dordenia.framework.sysupd.execute.record;

import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.sysupd.execute.util.UpdExecuteUtil;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

public class Dordenia316 extends BaseRecord{
	private Logger logger = OriLog.getLogger(Dordenia316.class);
	/**
	 * The explorer step is keyed by this patch code rather than by the 3.1.6 version.
	 */
	private final String patch = "3.1.4.001";
	private final String version = "3.1.6";

	private final String tuSqlPath = "/com/dordenia/framework/sysupd/execute/record/Dordenia316_template&user.sql";
	private final String templateSqlPath = "/com/dordenia/framework/sysupd/execute/record/Dordenia316_template.sql";
	private final String userSqlPath = "/com/dordenia/framework/sysupd/execute/record/Dordenia316_user.sql";

	public Dordenia316(){
		//升级流程
		executeSql();
		//资源浏览器处理数据
		oriExplorerUpdateForPatch(patch);
	}

	private void executeSql() {
		// template & user sql
		UpdExecuteUtil.executeSql(tuSqlPath, DataBaseType.TEMPLATE, DataBaseType.USER);
		UpdExecuteUtil.executeSql(templateSqlPath, DataBaseType.TEMPLATE);
		UpdExecuteUtil.executeSql(userSqlPath,DataBaseType.USER);

	}

	private void oriExplorerUpdateForPatch(String code){
		// The already-executed check sits outside the try, so an exception from it is not caught
		// here and ends the constructor.
		if (UpdExecuteUtil.hasBeenExecuted(code)){
			logger.info("code " + code + " has been executed");
			return;
		}
		try {
			logger.info("DORDENIA_PATCH_NO : " + code);
			JSONObject Info = new JSONObject();
			Info.put("DORDENIA_PATCH_NO", code);
			Service.execute("OriExplorerService.handleWrongData", Info,true);
		} catch (Exception ex) {
			logger.error(ex);
		}
	}
}
