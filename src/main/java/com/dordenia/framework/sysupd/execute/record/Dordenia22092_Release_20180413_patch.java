/*
 * Runs a bundled SQL script when the contacts.group table does not yet exist, and does nothing
 * else. Because executeSql has no try block, an exception from the table check or the script
 * leaves the constructor, and UpdExecute then logs it and leaves the entry unrecorded so the next
 * run tries it again.
 */
package com.dordenia.framework.sysupd.execute.record;

import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.sysupd.execute.util.UpdExecuteUtil;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

public class Dordenia22092_Release_20180413_patch {
    private static final Logger logger = OriLog.getLogger(Dordenia22092_Release_20180413_patch.class);

    private SQLStorageService sqlService = SQLStorageFactory.getService(DataBaseType.USER);

    private static final String sqlPath = "/com/dordenia/framework/sysupd/execute/record/Dordenia22092_Release_20180413_patch.sql";

    /**
     * Construct one.
     */
    public Dordenia22092_Release_20180413_patch() {
        this.executeSql();
    }

    /**
     * execute sql.
     */
    private void executeSql() {
        boolean exist = sqlService.checkTableExists("contacts.group");
        if(exist) {
            logger.info("table exists, need not to execute sql");
            return ;
        }
        UpdExecuteUtil.executeSql(sqlPath);
    }


}
