/*
 * Upgrade record for 3.1.7: the constructor runs a combined template-and-user script and then a
 * user-only script. Next it calls OriExplorerService.handleWrongData for this version unless
 * UpdExecuteUtil reports it as already executed. Finally it restarts pips through PipsUtil.
 */
package com.dordenia.framework.sysupd.execute.record;

import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.pips.util.PipsUtil;
import com.dordenia.framework.sysupd.execute.util.UpdExecuteUtil;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

public class Dordenia317 extends BaseRecord{
	private Logger logger = OriLog.getLogger(Dordenia317.class);
	private final String version = "3.1.7";
	private final String tuSqlPath = "/com/dordenia/framework/sysupd/execute/record/Dordenia317_template&user.sql";
	private final String userSqlPath = "/com/dordenia/framework/sysupd/execute/record/Dordenia317_user.sql";

	/**
	 * The restart comes last and still runs when the explorer step was skipped or failed, because
	 * that method returns normally in both cases.
	 */
	public Dordenia317(){
		//升级流程
		executeSql();
		//资源浏览器处理数据
		oriExplorerUpdateForPatch(version);
		//重启pips
		PipsUtil.restartPips();
	}
	
	private void executeSql() {
		// template & user sql
		UpdExecuteUtil.executeSql(tuSqlPath, DataBaseType.TEMPLATE, DataBaseType.USER);
		UpdExecuteUtil.executeSql(userSqlPath, DataBaseType.USER);

	}

	/**
	 * Here the version string is both the executed-check code and the DORDENIA_PATCH_NO value.
	 */
	private void oriExplorerUpdateForPatch(String code){
		// A true result returns before any payload is built, so a repeated run does not call the
		// explorer service again.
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
