/*
 * Patch record that, on construction, runs its user script against the user database and then its
 * template script against the template database, in that order.
 */
package com.dordenia.framework.sysupd.execute.record;

import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.sysupd.execute.util.UpdExecuteUtil;

public class Dordenia300001 extends BaseRecord {
    //sql
    private static final String userSqlPath = "/com/dordenia/framework/sysupd/execute/record/Dordenia300001_user.sql";
    private static final String templateSqlPath = "/com/dordenia/framework/sysupd/execute/record/Dordenia300001_template.sql";

    public Dordenia300001() {
        executeSql();
    }

    private void executeSql() {
        // Each call here targets a single database type.
        UpdExecuteUtil.executeSql(userSqlPath, DataBaseType.USER);
        UpdExecuteUtil.executeSql(templateSqlPath, DataBaseType.TEMPLATE);
    }
}
