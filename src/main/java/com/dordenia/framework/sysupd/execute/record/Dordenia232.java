/*
 * Upgrades to version 2.3.2 from the constructor. It runs the bundled SQL script unless
 * channel.property already exists, then calls the explorer and time-flow services over the service
 * bus with the version code under DORDENIA_VESION_NO. The two service calls catch and log their
 * own exceptions, while one thrown from the SQL step leaves the constructor before them.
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
 * 2.3.2
 */
public class Dordenia232 {

    private static final Logger logger = OriLog.getLogger(Dordenia232.class);
    private SQLStorageService sqlService = SQLStorageFactory.getService(DataBaseType.USER);
    /**
     * Script path follows this class's package and name.
     */
    private static final String sqlPath = "/com/dordenia/framework/sysupd/execute/record/Dordenia232.sql";


    public Dordenia232(){

        // 执行创建表语句
        executeSql();

        // explorer和timeflow数据升级
       oriExplorerUpdate("2.3.2");

       // Attempted even if the explorer call failed, because that failure is caught inside
       // oriExplorerUpdate.
       oriTimeFlowUpdate("2.3.2");

     }

    /**
     * 执行补丁的sql
     */
    private void executeSql(){
        // 先查询表是否存在，如果该表已经存在，则不再执行sql语句
        boolean exist = sqlService.checkTableExists("channel.property");
        // An existing channel.property table marks the script as applied, so a rerun only repeats
        // the two service calls.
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
            logger.error(ex);
        }
    }

}
