/*
 * Applies this patch when constructed, in four steps run in order. First it runs the bundled SQL
 * script, skipped when user.channel_useraccount already exists. Second it clears the temporary
 * data directory. Third comes the explorer service's wrong-data handling, and fourth the channel
 * service's data upgrade. The last two are service-bus calls that each get the same patch code and
 * log their failures instead of throwing, so one failing does not stop the other. The SQL and
 * directory steps are not wrapped, so an exception there stops the constructor before the service
 * calls.
 */
package com.dordenia.framework.sysupd.execute.record;

import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.sysupd.execute.util.UpdExecuteUtil;
import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.FileUtils;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

/****************************************************************************************
 * C:2.2.092_Release_20180914_patch
 * 1.执行sql
 * 2.清除临时文件
 * 3.更新OriExplorer的错误数据
 * 4.OriChannel的数据更新
 ****************************************************************************************/
public class Dordenia22092_Release_20180914_patch {
    private static final Logger logger = OriLog.getLogger(Dordenia22092_Release_20180914_patch.class);
    private SQLStorageService sqlService = SQLStorageService.getInstance();
    private static final String sqlPath = "/com/dordenia/framework/sysupd/execute/record/Dordenia22092_Release_20180914_patch.sql";


    public Dordenia22092_Release_20180914_patch(){
        executeSql();
        // The clearing comes after the SQL step and before both service calls, so those calls run
        // only after the directory has been cleared.
        clearTempFiles();
        oriExplorerUpdate("2.2.092_Release_20180914_patch");
        oriChannelUpdate("2.2.092_Release_20180914_patch");
    }

    /**
     * 1.执行sql语句
     */
    private void executeSql(){
        boolean exist = sqlService.checkTableExists("user.channel_useraccount");
        if(exist){// 若表存在,则说明已经执行过,不用再执行
            logger.info("table exists, need not to execute sql");
            return;
        }

        UpdExecuteUtil.executeSql(sqlPath);
    }


    /**
     * 2.删除临时目录下的文件
     */
    private void clearTempFiles(){
        // This step has no marker check, so it runs on every construction of the patch.
        String filePath = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA;
        FileUtils.clearDirectory(filePath);
    }

    /**
     * 3.更新OriExplorer的错误数据
     */
    private void oriExplorerUpdate(String code){
        try{
            logger.info("DORDENIA_PATCH_NO : " + code);
            JSONObject Info = new JSONObject();
            Info.put("DORDENIA_PATCH_NO",code);
            // This call and the channel upgrade below get the same patch number under
            // DORDENIA_PATCH_NO.
            Service.execute("OriExplorerService.handleWrongData",Info,true);
        }catch (Exception ex){
            logger.error(ex);
        }
    }

    /**
     * 4.OriChannel的数据更新
     */
    private void oriChannelUpdate(String code){
        try{
            logger.info("DORDENIA_PATCH_NO : " + code);
            JSONObject Info = new JSONObject();
            Info.put("DORDENIA_PATCH_NO",code);
            Service.execute("OriChannelService.dataUpgrade",Info,true);
        }catch (Exception ex){
            logger.error(ex);
        }
    }

}
