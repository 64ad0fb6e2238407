/*
 * Upgrades to 4.0.2 as soon as the class is constructed. It runs a script on both databases and a
 * template-only script. It then passes version 4.0.2 to the explorer and contacts upgrade helpers
 * in UpdExecuteUtil, and restarts PIPS last.
 */
package com.dordenia.framework.sysupd.execute.record;

import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.pips.util.PipsUtil;
import com.dordenia.framework.sysupd.execute.util.UpdExecuteUtil;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

/**
 * 4.0.2
 * 
 * 适用机器人：
 *  a、执行sql脚本：Dordenia402_template&user / Dordenia402_template
 *  b、oriexplorer 升级
 *  c、oricontacts 原创联系人升级
 *  d、重启PIPS
 */
public class Dordenia402 extends BaseRecord {

	private Logger logger = OriLog.getLogger(Dordenia402.class);

	private final String version = "4.0.2";
	private final String templateSqlPath = "/com/dordenia/framework/sysupd/execute/record/Dordenia402_template.sql";
	private final String tuSqlPath = "/com/dordenia/framework/sysupd/execute/record/Dordenia402_template&user.sql";

	private SQLStorageService sqlService = SQLStorageFactory.getService(DataBaseType.USER);

	public Dordenia402() {
		//执行sql脚本
		this.executeSql();
		//执行oriexplorer机器人升级
		UpdExecuteUtil.oriExplorerUpdate(version);
		//执行原创联系人升级
		UpdExecuteUtil.oriContactUpdate(version);
		//重启Pips
		PipsUtil.restartPips();
	}

	/**
	 * 执行SQL文件
	 */
	private void executeSql() {

		// The combined script runs against TEMPLATE and USER first, then the template-only script.
		UpdExecuteUtil.executeSql(tuSqlPath, DataBaseType.TEMPLATE, DataBaseType.USER);
		UpdExecuteUtil.executeSql(templateSqlPath, DataBaseType.TEMPLATE);

	}

}
