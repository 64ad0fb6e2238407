/*
 * Applies one patch from its constructor. It runs the bundled SQL script, then asks the explorer
 * service to handle wrong data and the time-flow service to handle old data, both with the patch
 * code under DORDENIA_PATCH_NO. The script has no existence check before it, so repeating the
 * patch repeats the script.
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
 * 2.2.092_Release_20181207_patch
 */
public class Dordenia22092_Release_20181207_patch {

    private static final Logger logger = OriLog.getLogger(Dordenia22092_Release_20181207_patch.class);
    private SQLStorageService sqlService = SQLStorageFactory.getService(DataBaseType.USER);
    private static final String sqlPath = "/com/dordenia/framework/sysupd/execute/record/Dordenia22092_Release_20181207_patch.sql";


    public Dordenia22092_Release_20181207_patch(){

        // 执行补丁sql
        executeSql();

        // explorer和timeflow数据升级
        oriExplorerUpdate("2.2.092_Release_20181207_patch");

        // Runs after the explorer call whatever its outcome, since that call catches its own
        // exceptions.
        oriTimeFlowUpdate("2.2.092_Release_20181207_patch");

     }

    /**
     * 执行补丁的sql
     */
    private void executeSql(){
        // No guard: the whole script runs each time this constructor runs, and anything it throws
        // leaves the constructor before either service call.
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

            Service.execute("OriExplorerService.handleWrongData", Info, true);

        } catch (Exception ex) {
            logger.error(ex);
        }
    }

    /**
     * dordenia timeflow 相关的数据升级
     * @param code 补丁代码
     */
    private void oriTimeFlowUpdate(String code){
        try {
            logger.info("DORDENIA_PATCH_NO : " + code);
            JSONObject Info = new JSONObject();
            Info.put("DORDENIA_PATCH_NO", code);

            Service.execute("OriTimeFlowService.handleOldData", Info, true);
        } catch (Exception ex){
            logger.error(ex);
        }
    }

}
