/*
 * Applies the 2.3.4 upgrade as a side effect of construction: the constructor first runs a
 * classpath SQL script unless a marker table already exists, then sends the version code to a
 * time-flow service call in a JSON object.
 */
package com.dordenia.framework.sysupd.execute.record;

import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.sysupd.execute.util.UpdExecuteUtil;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

public class Dordenia234 {

    private static final Logger logger = OriLog.getLogger(Dordenia234.class);

    /**
     * Set by its field initializer before the constructor body runs, so it is ready when
     * executeSql checks for the table.
     */
    private SQLStorageService sqlService = SQLStorageFactory
            .getService(DataBaseType.USER);

    private static final String sqlPath = "/com/dordenia/framework/sysupd/execute/record/Dordenia234.sql";

    public Dordenia234() {
        executeSql();
        // 执行完毕需更改系统对应的版本号
        oriTimeFlowUpdate("2.3.4");
    }

    /**
     * 执行更新sql语句等需要执行的更新动作
     */
    private void executeSql() {
        // 只执行一次的判断可在此处加入
        boolean exist = sqlService.checkTableExists("fw.dsync_cl_syncinfo");
        // An existing table is taken as proof that the script already ran, so the script is
        // skipped rather than applied twice.
        if (exist) {//如果变更表存在则不执行脚本
            logger.info("table exists, need not to execute sql");
            return;
        }
        UpdExecuteUtil.executeSql(sqlPath);
    }

    /**
     * 将OriTimeFlow对应版本号录进系统
     *
     * @param code
     */
    private void oriTimeFlowUpdate(String code) {
        try {
            logger.info("DORDENIA_VESION_NO : " + code);
            JSONObject Info = new JSONObject();
            Info.put("DORDENIA_VESION_NO", code);
            // Any failure here is caught and only logged, so construction still completes.
            Service.execute("OriTimeFlowService.handleOldData", Info, true);
        } catch (Exception ex) {
            logger.error(ex);
        }
    }

}
