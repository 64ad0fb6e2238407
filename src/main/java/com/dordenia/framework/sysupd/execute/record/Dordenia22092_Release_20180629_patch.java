/*
 * Applies one patch from its constructor. It first runs a bundled SQL script against the user
 * database unless the contacts.contact table already has a calendartype column. It then asks the
 * explorer service, over the service bus, to handle wrong data and passes the patch code. The
 * column check makes the SQL step skip on a rerun, and a failed service call is only logged.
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
 * 2.2.092_Release_20180629
 */
public class Dordenia22092_Release_20180629_patch {

    private static final Logger logger = OriLog.getLogger(Dordenia22092_Release_20180629_patch.class);
    private SQLStorageService sqlService = SQLStorageFactory.getService(DataBaseType.USER);
    /**
     * Path of the SQL script, matching this class's package path and name.
     */
    private static final String sqlPath = "/com/dordenia/framework/sysupd/execute/record/Dordenia22092_Release_20180629_patch.sql";


    public Dordenia22092_Release_20180629_patch(){

        // 执行补丁sql
        executeSql();

        // explorer处理错误数据
        oriExplorerUpdate("2.2.092_Release_20180629_patch");

     }

    /**
     * 执行补丁的sql
     */
    private void executeSql(){
        // 先查询表字段是否存在，如果该字段已经存在，则不再执行sql语句
        boolean exist = sqlService.checkTableColumnExists("contacts.contact", "calendartype");
        if(exist){
            logger.info("tablecolumn exists, need not to execute sql");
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
            logger.info("DORDENIA_PATCH_NO : " + code);
            JSONObject Info = new JSONObject();
            Info.put("DORDENIA_PATCH_NO", code);

            // Anything thrown here is caught below and logged, so the constructor still finishes
            // when the service call fails.
            Service.execute("OriExplorerService.handleWrongData", Info, true);

        } catch (Exception ex) {
            logger.error(ex);
        }
    }

}
