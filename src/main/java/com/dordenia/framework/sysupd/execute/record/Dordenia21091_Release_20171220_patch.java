/*
 * Runs a bundled SQL script unless contacts.properties already exists, then passes the patch
 * string to the contacts service's dataUpgrade. The table check and script run are outside any try
 * block, so an exception there leaves the constructor before the service call, and UpdExecute
 * leaves the entry unrecorded.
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

public class Dordenia21091_Release_20171220_patch {
    private static final Logger logger = OriLog.getLogger(Dordenia21091_Release_20171220_patch.class);

    private SQLStorageService sqlService = SQLStorageFactory.getService(DataBaseType.USER);

    private static final String sqlPath = "/com/dordenia/framework/sysupd/execute/record/Dordenia21091_Release_20171220_patch.sql";

    /**
     * Construct one.
     */
    public Dordenia21091_Release_20171220_patch() {
        this.executeSql();
        // This patch sends DORDENIA_PATCH_NO rather than DORDENIA_VESION_NO to the contacts service.
        this.oriContactsUpdate("2.1.091_Release_20171220_patch");
    }

    /**
     * execute sql.
     */
    private void executeSql() {
        // An existing contacts.properties table marks the script as already applied; the service
        // call in the constructor is made either way.
        boolean exist = sqlService.checkTableExists("contacts.properties");
        if(exist) {
            logger.info("table exists, need not to execute sql");
            return ;
        }
        UpdExecuteUtil.executeSql(sqlPath);
    }

    /**
     * oricontacts update.
     * @param code
     */
    private void oriContactsUpdate(String code) {
        try {
            logger.info("DORDENIA_PATCH_NO : " + code);
            JSONObject Info = new JSONObject();
            Info.put("DORDENIA_PATCH_NO", code);
            Service.execute("OriContactsService.dataUpgrade", Info, true);
        }
        catch (Exception ex) {
            // Logs the exception object itself rather than its formatted stack.
            logger.error(ex);
        }
    }
}
