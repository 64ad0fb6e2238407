/*
 * Upgrades to version 2.2.13 from the constructor. It runs the bundled SQL script unless the
 * explorer.toolimport table already exists, then calls the explorer and time-flow services over
 * the service bus with the version code. Each service call catches and logs its own exception,
 * while anything thrown by the SQL step leaves the constructor before those calls.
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
 * 升级涉及到的sql及文件处理通过这个类实现
 * 2.2.13
 */
public class Dordenia2213 {

    private static final Logger logger = OriLog.getLogger(Dordenia2213.class);
    private SQLStorageService sqlService = SQLStorageFactory.getService(DataBaseType.USER);
    private static final String sqlPath = "/com/dordenia/framework/sysupd/execute/record/Dordenia2213.sql";


    public Dordenia2213(){

        // 执行创建表语句
        executeSql();

        // explorer和timeflow数据升级
       oriExplorerUpdate("2.2.13");

       // Runs after the explorer step even if that step failed, since the failure is caught inside
       // it.
       oriTimeFlowUpdate("2.2.13");

     }

    /**
     * 执行补丁的sql
     */
    private void executeSql(){
        // 先查询表是否存在，如果该表已经存在，则不再执行sql语句
        boolean exist = sqlService.checkTableExists("explorer.toolimport");
        // An existing explorer.toolimport table is taken as proof that the script already ran.
        if(exist){
            logger.info("table exists, need not to execute sql");
            return;
        }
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
            // Version classes send the code under DORDENIA_VESION_NO, patch classes under
            // DORDENIA_PATCH_NO. The service receives whichever key is put here.
            Info.put("DORDENIA_VESION_NO", code);

            Service.execute("OriExplorerService.handleWrongData", Info, true);

        } catch (Exception ex) {
            // The explorer failure is logged through logStack, while oriTimeFlowUpdate below logs
            // the exception object itself.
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
            logger.error(ex);
        }
    }

}
