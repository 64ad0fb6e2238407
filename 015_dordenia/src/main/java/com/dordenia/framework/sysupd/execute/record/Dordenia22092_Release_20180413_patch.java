/*
 * Runs the bundled SQL script once when constructed, taking the existence of user.contacts_group
 * as the sign that it already ran. The check goes through the shared SQL storage singleton and the
 * script through UpdExecuteUtil. Nothing is caught here, so an exception from either leaves the
 * constructor.
 */
package com.dordenia.framework.sysupd.execute.record;

import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.sysupd.execute.util.UpdExecuteUtil;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

/****************************************************************************************
 * C:2.2.092_Release_20180413_patch
 * 1.执行sql
 ****************************************************************************************/
public class Dordenia22092_Release_20180413_patch {
    private static final Logger logger = OriLog.getLogger(Dordenia22092_Release_20180413_patch.class);
    private SQLStorageService sqlService = SQLStorageService.getInstance();
    private static final String sqlPath = "/com/dordenia/framework/sysupd/execute/record/Dordenia22092_Release_20180413_patch.sql";


    public Dordenia22092_Release_20180413_patch(){
        executeSql();
    }

    /**
     * 1.执行sql语句
     */
    private void executeSql(){
        // If contacts_group is still missing, the next construction runs the whole script again.
        boolean exist = sqlService.checkTableExists("user.contacts_group");
        if(exist){// 若表存在,则说明已经执行过,不用再执行
            logger.info("table exists, need not to execute sql");
            return;
        }

        UpdExecuteUtil.executeSql(sqlPath);
    }

}
