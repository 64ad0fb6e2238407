/*
 * Applies this patch when constructed. It runs the bundled SQL script unless the calendartype
 * column already exists in user.contacts_contact. Then it asks the explorer service on the service
 * bus to handle wrong data, passing the patch code. The marker here is a single column rather than
 * a table, so the script is skipped as soon as that column exists. Failures of the bus call are
 * only logged; those of the SQL step are not caught.
 */
package com.dordenia.framework.sysupd.execute.record;

import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.sysupd.execute.util.UpdExecuteUtil;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

/****************************************************************************************
 * C:2.2.092_Release_20180629_patch
 * 1.执行sql
 * 2.OriExplorer模块处理程序
 ****************************************************************************************/
public class Dordenia22092_Release_20180629_patch {
    private static final Logger logger = OriLog.getLogger(Dordenia22092_Release_20180629_patch.class);
    private SQLStorageService sqlService = SQLStorageService.getInstance();
    private static final String sqlPath = "/com/dordenia/framework/sysupd/execute/record/Dordenia22092_Release_20180629_patch.sql";


    public Dordenia22092_Release_20180629_patch(){
        executeSql();
        oriExplorerUpdate("2.2.092_Release_20180629_patch");
    }

    /**
     * 1.执行sql语句
     */
    private void executeSql(){
        boolean exist = sqlService.checkTableColumnExists("user.contacts_contact","calendartype");
        if(exist){// 若字段存在,则说明已经执行过,不用再执行
            logger.info("tablecolumn exists, need not to execute sql");
            return;
        }

        UpdExecuteUtil.executeSql(sqlPath);
    }


    /**
     * 2.OriExplorer模块处理程序
     */
    private void oriExplorerUpdate(String code){
        // Any exception from the bus call is logged and swallowed, so construction finishes even
        // when the explorer handling fails.
        try{
            logger.info("DORDENIA_PATCH_NO : " + code);
            JSONObject Info = new JSONObject();
            Info.put("DORDENIA_PATCH_NO",code);
            // The explorer service gets this patch number under DORDENIA_PATCH_NO.
            Service.execute("OriExplorerService.handleWrongData",Info,true);
        }catch (Exception ex){
            logger.error(ex);
        }
    }
}
