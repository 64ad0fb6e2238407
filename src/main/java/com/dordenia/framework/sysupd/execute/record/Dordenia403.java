/*
 * Applies the 4.0.3 upgrade as soon as an instance is constructed. SQL scripts bundled on the
 * classpath run against the template and user databases, then the versioned Ori timeflow data
 * handling runs, and PipsUtil is reloaded last, after the data has changed.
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
 * 4.0.3版本更新
 */
public class Dordenia403 extends BaseRecord {

	private Logger logger = OriLog.getLogger(Dordenia403.class);

	private final String version = "4.0.3";
	private final String templateSqlPath = "/com/dordenia/framework/sysupd/execute/record/Dordenia403_template.sql";
	private final String tuSqlPath = "/com/dordenia/framework/sysupd/execute/record/Dordenia403_template&user.sql";
	private final String userSqlPath = "/com/dordenia/framework/sysupd/execute/record/Dordenia403_user.sql";
	private SQLStorageService sqlService = SQLStorageFactory.getService(DataBaseType.USER);

	/**
	 * The constructor performs the whole upgrade, so every new instance runs all the steps again
	 * in this order.
	 */
	public Dordenia403() {
		//执行升级
		executeSql();

		//执行Ori数据处理
		UpdExecuteUtil.oriTimeflowUpdate(version);

		//重新加载PipsUtil
		PipsUtil.restartPips();
	}

	private void executeSql() {
		// The shared script goes first and to both database types; the template-only and user-only
		// scripts follow.
		UpdExecuteUtil.executeSql(tuSqlPath, DataBaseType.TEMPLATE, DataBaseType.USER);
		UpdExecuteUtil.executeSql(templateSqlPath, DataBaseType.TEMPLATE);
		UpdExecuteUtil.executeSql(userSqlPath, DataBaseType.USER);
	}
}
