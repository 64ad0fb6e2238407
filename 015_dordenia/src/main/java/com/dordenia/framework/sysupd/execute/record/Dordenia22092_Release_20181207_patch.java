/*
 * Applies this patch when constructed. It runs the bundled SQL script, then asks the explorer
 * service to handle wrong data and the timeflow timer service to handle old data, each over the
 * service bus with the patch code. executeSql here has no existence check, so every construction
 * runs the script again. The two service calls log their own failures and do not stop each other.
 * A failure in the SQL step is not caught and stops both calls.
 */
package com.dordenia.framework.sysupd.execute.record;

import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.sysupd.execute.util.UpdExecuteUtil;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

/****************************************************************************************
 * C:2.2.092_Release_20181207_patch
 * 1.执行sql
 * 2.OriExplorer的数据更新
 * 3.TimeFlow旧数据处理
 ****************************************************************************************/
public class Dordenia22092_Release_20181207_patch {
    private static final Logger logger = OriLog.getLogger(Dordenia22092_Release_20181207_patch.class);
    private SQLStorageService sqlService = SQLStorageService.getInstance();
    private static final String sqlPath = "/com/dordenia/framework/sysupd/execute/record/Dordenia22092_Release_20181207_patch.sql";


    public Dordenia22092_Release_20181207_patch(){
        executeSql();
        oriExplorerUpdate("2.2.092_Release_20181207_patch");
        oriTimeFlowUpdate("2.2.092_Release_20181207_patch");
    }

    /**
     * 1.执行sql语句
     */
    private void executeSql(){
        UpdExecuteUtil.executeSql(sqlPath);
    }

    /**
     * 2.更新OriExplorer的错误数据
     */
    private void oriExplorerUpdate(String code){
        try{
            logger.info("DORDENIA_PATCH_NO : " + code);
            JSONObject Info = new JSONObject();
            Info.put("DORDENIA_PATCH_NO",code);
            Service.execute("OriExplorerService.handleWrongData",Info,true);
        }catch (Exception ex){
            logger.error(ex);
        }
    }

    /**
     * 3.处理TimeFlow的旧数据
     */
    private void oriTimeFlowUpdate(String code){
        // Runs after the explorer step. The timer service gets the same patch code under
        // DORDENIA_PATCH_NO, and a failure is only logged.
        try{
            logger.info("DORDENIA_PATCH_NO : " + code);
            JSONObject Info = new JSONObject();
            Info.put("DORDENIA_PATCH_NO",code);
            Service.execute("TimeFlowTimerService.handleOldData",Info,true);
        }catch (Exception ex){
            logger.error(ex);
        }
    }
}
