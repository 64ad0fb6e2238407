/*
 * Applies one upgrade step when constructed. The constructor first runs the bundled SQL script,
 * unless user.contacts_properties already exists, and then asks the contacts service on the
 * service bus to upgrade its data, passing the patch code. Both steps run in that fixed order, so
 * the data upgrade comes after any script run. Failures of the service call are logged, not
 * thrown. An exception from the SQL step is not caught here and ends the constructor.
 */
package com.dordenia.framework.sysupd.execute.record;

import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.sysupd.execute.util.UpdExecuteUtil;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

/****************************************************************************************
 * C:2.1.091_Release_20171220_patch
 * 1.执行sql
 * 2.oriContacts的数据处理
 ****************************************************************************************/
public class Dordenia21091_Release_20171220_patch {
    private static final Logger logger = OriLog.getLogger(Dordenia21091_Release_20171220_patch.class);
    private SQLStorageService sqlService = SQLStorageService.getInstance();
    private static final String sqlPath = "/com/dordenia/framework/sysupd/execute/record/Dordenia21091_Release_20171220_patch.sql";


    public Dordenia21091_Release_20171220_patch(){
        executeSql();
        oriContactsUpdate("2.1.091_Release_20171220_patch");
    }

    /**
     * 1.执行sql语句
     */
    private void executeSql(){
        // The table's presence is the only marker that the script has run. If it is missing, the
        // whole script runs again on the next construction.
        boolean exist = sqlService.checkTableExists("user.contacts_properties");
        if(exist){// 若表存在,则说明已经执行过,不用再执行
            logger.info("table exists, need not to execute sql");
            return;
        }

        UpdExecuteUtil.executeSql(sqlPath);
    }


    /**
     * 2.oriContacts数据处理
     */
    private void oriContactsUpdate(String code){
        try {
            logger.info("DORDENIA_PATCH_NO : " + code);
            JSONObject Info = new JSONObject();
            Info.put("DORDENIA_PATCH_NO",code);
            // The upgrade is called with the patch number under the key DORDENIA_PATCH_NO.
            Service.execute("OriContactsService.dataUpgrade",Info,true);
        } catch (Exception ex) {
            logger.error(ex);
        }
    }

}
