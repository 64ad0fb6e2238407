/*
 * Applies the 4.0.4 upgrade when constructed. It runs the bundled SQL scripts, performs the 4.0.4
 * Ori timeflow data handling, then restarts PipsUtil so that it works from the updated data.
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
 * 4.0.4版本更新
 */
public class Dordenia404 extends BaseRecord {

	private Logger logger = OriLog.getLogger(Dordenia404.class);

	private final String version = "4.0.4";
	private final String templateSqlPath = "/com/dordenia/framework/sysupd/execute/record/Dordenia404_template.sql";
	private final String tuSqlPath = "/com/dordenia/framework/sysupd/execute/record/Dordenia404_template&user.sql";
	private final String userSqlPath = "/com/dordenia/framework/sysupd/execute/record/Dordenia404_user.sql";
	private SQLStorageService sqlService = SQLStorageFactory.getService(DataBaseType.USER);

	/**
	 * All work happens in the constructor, so creating an instance is what applies the upgrade,
	 * with the steps run in the order written.
	 */
	public Dordenia404() {
		// 执行升级
		executeSql();

		// 执行Ori数据处理
		UpdExecuteUtil.oriTimeflowUpdate(version);

		// 重新加载PipsUtil
		PipsUtil.restartPips();
	}

	private void executeSql() {
		// Only the shared template-and-user script and the user script run here; no template-only
		// script is passed in.
		UpdExecuteUtil.executeSql(tuSqlPath, DataBaseType.TEMPLATE, DataBaseType.USER);
		UpdExecuteUtil.executeSql(userSqlPath, DataBaseType.USER);
	}
}
