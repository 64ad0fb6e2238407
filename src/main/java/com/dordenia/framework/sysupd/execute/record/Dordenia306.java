/*
 * Applies the 3.0.6 update in three steps, all run from the constructor. A SQL script is run
 * against the template and user databases, then two platform service calls each receive the
 * version number. Each service call catches and logs its own exception, so a failure in the first
 * does not stop the second. The SQL step has no such catch here.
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
 * Loaded by name from code "3.0.6" and built through its public no-arg constructor, which performs
 * the whole update after BaseRecord's cleanup.
 */
public class Dordenia306 extends BaseRecord {
    private static final Logger logger = OriLog.getLogger(Dordenia306.class);
    private SQLStorageService sqlService = SQLStorageFactory.getService(DataBaseType.USER);

    /**
     * Classpath resource run by executeTemplateAndUserSql on both the template and the user
     * database.
     */
    private static final String tuSqlPath =  "/com/dordenia/framework/sysupd/execute/record/Dordenia306_template&user.sql";

    private static final String version = "3.0.6";


    /**
     * The SQL script is applied before either service call is made.
     */
    public Dordenia306() {
        this.executeTemplateAndUserSql();
        this.oriTimeFlowUpdate();
        this.oriExplorerUpdate();
    }

    private void executeTemplateAndUserSql() {
        UpdExecuteUtil.executeSql(tuSqlPath, DataBaseType.TEMPLATE, DataBaseType.USER);
    }

    private void oriTimeFlowUpdate() {
        try {
            logger.info("DORDENIA_VESION_NO : " + version);
            JSONObject Info = new JSONObject();
            Info.put("DORDENIA_VESION_NO", version);
            // Info holds only the version, under the key DORDENIA_VESION_NO; any exception from
            // this call is logged and dropped.
            Service.execute("OriTimeFlowService.handleOldData",Info,true);
        } catch (Exception ex) {
            logger.error(ex);
        }
    }
    
    private void oriExplorerUpdate() {
    	 try {
             logger.info("DORDENIA_VESION_NO : " + version);
             JSONObject Info = new JSONObject();
             Info.put("DORDENIA_VESION_NO", version);
             // Sends the same request shape as oriTimeFlowUpdate, addressed to a different service
             // method.
             Service.execute("OriExplorerService.handleWrongData",Info,true);
         } catch (Exception ex) {
             logger.error(ex);
         }
    }
}
