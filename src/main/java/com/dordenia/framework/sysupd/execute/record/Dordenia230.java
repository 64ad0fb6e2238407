/*
 * Upgrades to version 2.3.0 from the constructor: it runs the bundled SQL script, then calls the
 * explorer and time-flow services over the service bus with the version code under
 * DORDENIA_VESION_NO.
 */
package com.dordenia.framework.sysupd.execute.record;

import com.dordenia.framework.sysupd.execute.util.UpdExecuteUtil;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

public class Dordenia230 {

    private static final Logger logger = OriLog.getLogger(Dordenia230.class);
    private static final String sqlPath = "/com/dordenia/framework/sysupd/execute/record/Dordenia230.sql";


    public Dordenia230(){

        // 执行补丁sql
        executeSql();

        // explorer数据升级
        oriExplorerUpdate("2.3.0");

        // timeflow数据升级
        oriTimeFlowUpdate("2.3.0");
     }

    /**
     * 执行补丁的sql
     */
    private void executeSql(){
        // Runs unconditionally, with no table check, so the script runs again each time the class
        // is constructed; an exception from it leaves the constructor before the service calls.
        UpdExecuteUtil.executeSql(sqlPath);
    }


    /**
     * dordenia explorer 相关的数据升级
     * @param code 补丁代码
     */
    private void oriExplorerUpdate(String code){
        try {
            logger.info("DORDENIA_VESION_NO : " + code);
            JSONObject Info = new JSONObject();
            Info.put("DORDENIA_VESION_NO", code);

            Service.execute("OriExplorerService.handleWrongData", Info, true);

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * dordenia timeflow 相关的数据升级
     * @param code 补丁代码
     */
    private void oriTimeFlowUpdate(String code){
        try {
            logger.info("DORDENIA_VESION_NO : " + code);
            JSONObject Info = new JSONObject();
            Info.put("DORDENIA_VESION_NO", code);
            Service.execute("OriTimeFlowService.handleOldData", Info, true);
        } catch (Exception ex){
            // Logs the exception object, not the logStack output used for the explorer call.
            logger.error(ex);
        }
    }

}
