/*
 * Applies version 2.2.13 when constructed. It runs the bundled SQL script unless
 * user.explorer_toolimport already exists, then makes two service-bus calls in order: the explorer
 * service's wrong-data handling and the timeflow timer service's old-data handling. Both calls
 * pass the code 2.2.13 under DORDENIA_VESION_NO. Each call logs its own failure, so one failing
 * does not skip the other. An exception from the SQL step is not caught and ends the constructor
 * before either call.
 */
package com.dordenia.framework.sysupd.execute.record;

import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.sysupd.execute.util.UpdExecuteUtil;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

/****************************************************************************************
 * C:2.2.13
 * 1.执行sql
 * 2.OriExplorer模块处理程序
 * 3.TimeFlow旧数据处理
 ****************************************************************************************/
public class Dordenia2213 {
    private static final Logger logger = OriLog.getLogger(Dordenia2213.class);
    private SQLStorageService sqlService = SQLStorageService.getInstance();
    private static final String sqlPath = "/com/dordenia/framework/sysupd/execute/record/Dordenia2213.sql";


    public Dordenia2213(){
        executeSql();
        oriExplorerUpdate("2.2.13");
        oriTimeFlowUpdate("2.2.13");
    }

    /**
     * 1.执行sql语句
     */
    private void executeSql(){
        // If the table is missing, the whole script runs again on the next construction.
        boolean exist = sqlService.checkTableExists("user.explorer_toolimport");
        if(exist){// 若表存在,则说明已经执行过,不用再执行
            logger.info("table exists, need not to execute sql");
            return;
        }

        UpdExecuteUtil.executeSql(sqlPath);
    }


    /**
     * 2.OriExplorer模块处理程序
     */
    private void oriExplorerUpdate(String code){
        try{
            logger.info("DORDENIA_VESION_NO : " + code);
            JSONObject Info = new JSONObject();
            // This patch passes its code under the key DORDENIA_VESION_NO, not DORDENIA_PATCH_NO. The
            // receiving service reads it under this exact key.
            Info.put("DORDENIA_VESION_NO",code);
            Service.execute("OriExplorerService.handleWrongData",Info,true);
        }catch (Exception ex){
            // This catch logs the full stack through OriLog.logStack, while the timeflow call
            // below logs only the exception object.
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * 3.处理TimeFlow的旧数据
     */
    private void oriTimeFlowUpdate(String code){
        try{
            logger.info("DORDENIA_VESION_NO : " + code);
            JSONObject Info = new JSONObject();
            Info.put("DORDENIA_VESION_NO",code);
            Service.execute("TimeFlowTimerService.handleOldData",Info,true);
        }catch (Exception ex){
            logger.error(ex);
        }
    }
}
