/*
 * Applies the 2.4.2 upgrade on construction: a user-database script and a template-database script
 * run in that order, then the explorer service receives the version constant in a JSON object.
 */
package com.dordenia.framework.sysupd.execute.record;

import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.sysupd.execute.util.UpdExecuteUtil;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

/**
 *2.4.2升级辅助类 <br>
 */
public class Dordenia242 extends BaseRecord {

    private static final Logger logger = OriLog.getLogger(Dordenia242.class);
    private static final String userSqlPath = "/com/dordenia/framework/sysupd/execute/record/Dordenia242_user.sql";
    private static final String templateSqlPath = "/com/dordenia/framework/sysupd/execute/record/Dordenia242_template.sql";
    private static final String version = "2.4.2";

    public Dordenia242() {
        // Both scripts run before the service call, and no table check skips them on a repeated
        // construction.
        this.executeSql();
        this.oriExplorerUpdate();
    }

    /**
     * 执行更新sql语句等需要执行的更新动作
     */
    private void executeSql() {
        // 只执行一次的判断可在此处加入
        UpdExecuteUtil.executeSql(userSqlPath, DataBaseType.USER);
        // Passing DataBaseType.TEMPLATE sends this script's statements to the template database
        // rather than the user one.
        UpdExecuteUtil.executeSql(templateSqlPath, DataBaseType.TEMPLATE);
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
            // The version constant is the only payload; an exception here is logged and not
            // rethrown.
            Service.execute("OriExplorerService.handleWrongData", Info, true);
        } catch (Exception ex) {
            logger.error(ex);
        }
    }

}
