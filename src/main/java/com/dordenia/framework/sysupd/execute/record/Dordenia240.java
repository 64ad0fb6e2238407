/*
 * Applies the 2.4.0 upgrade when constructed: two SQL scripts run, one against the user database
 * and one against the template database, then an explorer service call receives the version code.
 */
package com.dordenia.framework.sysupd.execute.record;

import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.sysupd.execute.util.UpdExecuteUtil;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

/**
 * 2.4.0升级辅助类 <br>
 *
 */

public class Dordenia240 extends BaseRecord {

    private static final Logger logger = OriLog.getLogger(Dordenia240.class);

    private static final String userSqlPath = "/com/dordenia/framework/sysupd/execute/record/Dordenia240_user.sql";
    private static final String templateSqlPath = "/com/dordenia/framework/sysupd/execute/record/Dordenia240_template.sql";
    private static final String version = "2.4.0";

    public Dordenia240() {
        // Neither script is guarded by an existence check, so each construction runs both.
        this.executeSql();
        this.oriExplorerUpdate();
    }

    /**
     * 执行更新sql语句等需要执行的更新动作
     */
    private void executeSql() {
        // 只执行一次的判断可在此处加入
        UpdExecuteUtil.executeSql(userSqlPath,
                DataBaseType.USER);
        // Runs after the user script call returns; each script goes to the database type passed
        // with it.
        UpdExecuteUtil.executeSql(templateSqlPath,
                DataBaseType.TEMPLATE);
    }

    /**
     * 将OriExplorer对应版本号录进系统
     *
     */
    private void oriExplorerUpdate() {
        try {
            logger.info("DORDENIA_VESION_NO : " + version);
            JSONObject Info = new JSONObject();
            Info.put("DORDENIA_VESION_NO", version);
            Service.execute("OriExplorerService.handleWrongData", Info, true);
        } catch (Exception ex) {
            // A failure in the service call is logged and swallowed, and the construction still
            // succeeds.
            logger.error(ex);
        }
    }

}
