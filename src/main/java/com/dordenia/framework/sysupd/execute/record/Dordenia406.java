/*
 * Applies the 4.0.6 upgrade when constructed. It runs one SQL script on both databases, then the
 * 4.0.6 Ori explorer and timeflow data handling, and finally restarts PipsUtil.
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
 * 4.0.6版本更新
 */
public class Dordenia406 extends BaseRecord {

	private Logger logger = OriLog.getLogger(Dordenia406.class);

	private final String version = "4.0.6";
	private final String templateSqlPath = "/com/dordenia/framework/sysupd/execute/record/Dordenia406_template.sql";
	private final String tuSqlPath = "/com/dordenia/framework/sysupd/execute/record/Dordenia406_template&user.sql";
	private final String userSqlPath = "/com/dordenia/framework/sysupd/execute/record/Dordenia406_user.sql";
	private SQLStorageService sqlService = SQLStorageFactory.getService(DataBaseType.USER);

	/**
	 * Creating an instance applies the upgrade, and PipsUtil restarts only after both Ori steps
	 * have finished.
	 */
	public Dordenia406() {
		//执行升级
		executeSql();

		//执行Ori数据处理
		UpdExecuteUtil.oriExplorerUpdate(version);
		// Both Ori steps receive the same version string, with the explorer pass running before
		// the timeflow pass.
		UpdExecuteUtil.oriTimeflowUpdate(version);

		//重新加载PipsUtil
		PipsUtil.restartPips();
	}

	/**
	 * Only the shared script runs, and it is passed both the TEMPLATE and USER database types.
	 */
	private void executeSql() {
		UpdExecuteUtil.executeSql(tuSqlPath, DataBaseType.TEMPLATE, DataBaseType.USER);
	}
}
