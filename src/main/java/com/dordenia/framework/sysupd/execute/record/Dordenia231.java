/*
 * Upgrades to version 2.3.1 from the constructor. It runs the bundled SQL script unless
 * query.record already exists, then sends the version code to the explorer, time-flow and contacts
 * services over the service bus, in that order. Each service call catches its own exception, so
 * all three are tried even if earlier ones fail, while an exception from the SQL step ends the
 * constructor before any of them.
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
 * 2.3.1
 */
public class Dordenia231 {

    private static final Logger logger = OriLog.getLogger(Dordenia231.class);
    /**
     * User-database storage service, used only for the table check before the script.
     */
    private SQLStorageService sqlService = SQLStorageFactory.getService(DataBaseType.USER);
    private static final String sqlPath = "/com/dordenia/framework/sysupd/execute/record/Dordenia231.sql";


    public Dordenia231(){

        // 执行创建表语句
        executeSql();

        // explorer、timeflow和contacts数据升级
       oriExplorerUpdate("2.3.1");

       oriTimeFlowUpdate("2.3.1");

       // Reached regardless of the outcome of the two previous calls.
       oriContactsUpdate("2.3.1");

     }

    /**
     * 执行补丁的sql
     */
    private void executeSql(){
        // 先查询表是否存在，如果该表已经存在，则不再执行sql语句
        boolean exist = sqlService.checkTableExists("query.record");
        // An existing query.record is read as the script having run before, so a rerun of the
        // upgrade skips the SQL.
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
            // Explorer failures are logged through logStack, unlike the time-flow call below.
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

    /**
     * dordenia contacts 相关的数据升级
     * @param code 补丁代码
     */
    private void oriContactsUpdate(String code){
        try {
            logger.info("DORDENIA_VESION_NO : " + code);
            JSONObject Info = new JSONObject();
            Info.put("DORDENIA_VESION_NO", code);

            // Sends the same DORDENIA_VESION_NO payload as the other calls. A failure is logged as
            // text only, without a stack trace.
            Service.execute("OriContactsService.dataUpgrade", Info, true);

        } catch (Exception ex) {
            logger.error(ex);
        }
    }

}
