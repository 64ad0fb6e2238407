/*
 * Applies the 2.3.6 upgrade when constructed: a guarded SQL script runs first, then three service
 * calls each receive a JSON object holding the same version code under one key. Each service call
 * catches and logs its own exceptions, so one failing call neither stops the others nor aborts
 * construction; the SQL step has no such catch.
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

/**
 * 执行有创建表格的更新
 *
 */
public class Dordenia236 extends BaseRecord {

    private static final Logger logger = OriLog.getLogger(Dordenia236.class);

    /**
     * Initialized before the constructor body, so executeSql can use it.
     */
    private SQLStorageService sqlService = SQLStorageFactory
            .getService(DataBaseType.USER);

    private static final String sqlPath = "/com/dordenia/framework/sysupd/execute/record/Dordenia236.sql";

    public Dordenia236() {
        // The script runs before any service call, so the services see the schema as the script
        // leaves it, whether it ran now or earlier.
        this.executeSql();
        this.oriExplorerUpdate("2.3.6");
        this.oriTimeFlowUpdate("2.3.6");
        this.oriContactsUpdate("2.3.6");
    }

    /**
     * 执行更新sql语句等需要执行的更新动作
     */
    private void executeSql() {
        // 只执行一次的判断可在此处加入
        boolean exist = sqlService.checkTableExists("fw.commu_room");
        // The presence of this table marks the script as already applied; without this check a
        // second construction would run the script again.
        if (exist) {//如果变更表存在则不执行脚本
            logger.info("table exists, need not to execute sql");
            return;
        }
        UpdExecuteUtil.executeSql(sqlPath);
    }

    /**
     * 将OriExplorer对应版本号录进系统
     *
     * @param code
     */
    private void oriExplorerUpdate(String code) {
        try {
            logger.info("DORDENIA_VESION_NO : " + code);
            JSONObject Info = new JSONObject();
            Info.put("DORDENIA_VESION_NO", code);
            Service.execute("OriExplorerService.handleWrongData", Info, true);
        } catch (Exception ex) {
            logger.error(ex);
        }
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
            Service.execute("OriTimeFlowService.handleOldData", Info, true);
        } catch (Exception ex) {
            logger.error(ex);
        }
    }

    /**
     * 通讯录更新
     *
     * @param code
     */
    private void oriContactsUpdate(String code) {
        try {
            logger.info("DORDENIA_VESION_NO : " + code);
            JSONObject Info = new JSONObject();
            Info.put("DORDENIA_VESION_NO", code);
            Service.execute("OriContactsService.dataUpgrade", Info, true);
        } catch (Exception ex) {
            // Unlike the other two calls, this one logs the formatted stack from OriLog.logStack
            // rather than the exception object.
            logger.error(OriLog.logStack(ex));
        }
    }

}
