/*
 * Applies one patch from its constructor in four steps. It runs the bundled SQL script unless the
 * channel.useraccount table already exists, then clears the temporary data directory named by
 * DordeniaDataUtils. Last come two service-bus calls, to the explorer and channel services, each
 * carrying the patch code under DORDENIA_PATCH_NO. The SQL and clearing steps are not wrapped, so
 * anything they throw leaves the constructor and skips the later steps, while each service call
 * catches and logs its own failure.
 */
package com.dordenia.framework.sysupd.execute.record;

import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.sysupd.execute.util.UpdExecuteUtil;
import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.FileUtils;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

/**
 * 升级涉及到的sql及文件处理通过这个类实现
 * 2.2.092_Release_20180914
 */
public class Dordenia22092_Release_20180914_patch {

    private static final Logger logger = OriLog.getLogger(Dordenia22092_Release_20180914_patch.class);
    private SQLStorageService sqlService = SQLStorageFactory.getService(DataBaseType.USER);
    private static final String sqlPath = "/com/dordenia/framework/sysupd/execute/record/Dordenia22092_Release_20180914_patch.sql";


    public Dordenia22092_Release_20180914_patch(){

        // 执行创建表语句
        executeSql();

        // 清理一些杂文件 - 主要是临时文件
        clearTempFiles();

        // explorer和channel数据升级
        oriExplorerUpdate("2.2.092_Release_20180914_patch");
        // Runs after the explorer call whatever its outcome, since a failure there is caught
        // inside oriExplorerUpdate.
        oriChannelUpdate("2.2.092_Release_20180914_patch");

     }

    /**
     * 执行补丁的sql
     */
    private void executeSql(){
        // 先查询表是否存在，如果该表已经存在，则不再执行sql语句
        boolean exist = sqlService.checkTableExists("channel.useraccount");
        // An existing channel.useraccount table is taken to mean the script has already run, so a
        // rerun skips it.
        if(exist){
            logger.info("table exists, need not to execute sql");
            return;
        }
        UpdExecuteUtil.executeSql(sqlPath);
    }

    /**
     * 清理一些跟升级相关杂的文件
     */
    private void clearTempFiles(){
        // 清理数据保存临时文件夹
        String filePath = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA;
        FileUtils.clearDirectory(filePath);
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

            Service.execute("OriExplorerService.handleWrongData", Info, true);

        } catch (Exception ex) {
            logger.error(ex);
        }
    }
    /**
     * dordenia channel相关的数据升级
     */
    private void oriChannelUpdate(String code){
        try {
            logger.info("DORDENIA_PATCH_NO : " + code);
            JSONObject Info = new JSONObject();
            Info.put("DORDENIA_PATCH_NO", code);

            // Same payload as the explorer call; only the service name differs.
            Service.execute("OriChannelService.dataUpgrade", Info, true);

        } catch (Exception ex) {
            logger.error(ex);
        }
    }
}
