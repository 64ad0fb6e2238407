/*
 * Patch record whose constructor runs one SQL script resource against the user database only,
 * through UpdExecuteUtil, and does no other data handling.
 */
package com.dordenia.framework.sysupd.execute.record;

import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.sysupd.execute.util.UpdExecuteUtil;

public class Dordenia300002 extends BaseRecord {
    //sql
    private static final String userSqlPath = "/com/dordenia/framework/sysupd/execute/record/Dordenia300002_user.sql";

    public Dordenia300002() {
        executeSql();
    }

    private void executeSql() {
        UpdExecuteUtil.executeSql(userSqlPath, DataBaseType.USER);
    }
}
