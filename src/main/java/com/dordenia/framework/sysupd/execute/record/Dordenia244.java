/*
 * Applies the 2.4.4 upgrade purely as SQL: constructing the class runs a user-database script and
 * then a template-database script, with no service call.
 */
package com.dordenia.framework.sysupd.execute.record;

import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.sysupd.execute.util.UpdExecuteUtil;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

/**
 *2.4.4升级辅助类 <br>
 */
public class Dordenia244 extends BaseRecord {

    private static final Logger logger = OriLog.getLogger(Dordenia244.class);
    private static final String userSqlPath = "/com/dordenia/framework/sysupd/execute/record/Dordenia244_user.sql";
    private static final String templateSqlPath = "/com/dordenia/framework/sysupd/execute/record/Dordenia244_template.sql";
    private static final String version = "2.4.4";

    public Dordenia244() {
        // No existence check guards the scripts, so every construction runs them again.
        this.executeSql();
    }

    /**
     * 执行更新sql语句等需要执行的更新动作
     */
    private void executeSql() {
        // 只执行一次的判断可在此处加入
        UpdExecuteUtil.executeSql(userSqlPath, DataBaseType.USER);
        // Starts only after the user-database script call returns.
        UpdExecuteUtil.executeSql(templateSqlPath, DataBaseType.TEMPLATE);
    }

}
