/*
 * Upgrades to 4.0.0 as soon as the class is constructed. It runs three SQL scripts, then asks the
 * timeflow service and the contacts service through Service.execute to upgrade their data for
 * version 4.0.0, and finally restarts PIPS. Each service call logs its own exception, so the later
 * steps and the restart still run.
 */
package com.dordenia.framework.sysupd.execute.record;

import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.pips.util.PipsUtil;
import com.dordenia.framework.sysupd.execute.util.UpdExecuteUtil;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

/**
 * 4.0.0
 * 
 * 适用机器人：
 *  a、执行sql脚本：Dordenia400_template&user / Dordenia400_template / Dordenia400_user
 *  b、timeflow 调用 OriTimeFlowService.handleOldData 处理旧数据
 *  c、oricontacts 调用 OriContactsService.dataUpgrade 升级联系人数据
 *  d、重启PIPS
 */
public class Dordenia400 extends BaseRecord {

	private Logger logger = OriLog.getLogger(Dordenia400.class);

	private final String version = "4.0.0";
	private final String templateSqlPath = "/com/dordenia/framework/sysupd/execute/record/Dordenia400_template.sql";
	private final String tuSqlPath = "/com/dordenia/framework/sysupd/execute/record/Dordenia400_template&user.sql";
	private final String userSqlPath = "/com/dordenia/framework/sysupd/execute/record/Dordenia400_user.sql";

	private SQLStorageService sqlService = SQLStorageFactory.getService(DataBaseType.USER);

	public Dordenia400() {
		//执行sql脚本
		this.executeSql();
		//升级时间流业务数据格式
		this.oriTimeflowUpdate(version);
		//升级原创联系人
		this.oriContactUpdate(version);
		//重启Pips
		PipsUtil.restartPips();
	}

	/**
	 * 执行SQL文件
	 */
	private void executeSql() {

		// The combined script is applied to both the TEMPLATE and USER databases. It runs before
		// the template-only and user-only scripts.
		UpdExecuteUtil.executeSql(tuSqlPath, DataBaseType.TEMPLATE, DataBaseType.USER);
		UpdExecuteUtil.executeSql(templateSqlPath, DataBaseType.TEMPLATE);
		UpdExecuteUtil.executeSql(userSqlPath, DataBaseType.USER);

	}

	/**
	 * 原创联系人数据升级
	 * @param code
	 */
	private void oriContactUpdate(String code) {
		try {
			logger.info("DORDENIA_VESION_NO : " + code);
			JSONObject Info = new JSONObject();
			// The version is passed under the key DORDENIA_VESION_NO, spelled as it stands.
			Info.put("DORDENIA_VESION_NO",code);
			// Any exception from the contacts upgrade is only logged, so the constructor goes on
			// to restart PIPS.
			Service.execute("OriContactsService.dataUpgrade",
					Info, true);
		} catch (Exception ex) {
			logger.error(ex);
		}
	}

	/**
	 * 执行时间流数据升级
	 * @param code
	 */
	private void oriTimeflowUpdate(String code) {
		try {

			logger.info("DORDENIA_VESION_NO : " + code);
			JSONObject Info = new JSONObject();
			Info.put("DORDENIA_VESION_NO",code);
			// Timeflow data is upgraded before contacts, as ordered in the constructor.
			Service.execute("OriTimeFlowService.handleOldData",
					Info, true);

		} catch (Exception ex) {
			logger.error(ex);
		}
	}
}
