/*
 * Provides a liveness probe that subclasses use before deciding whether to restart the database.
 */
package com.dordenia.framework.datastore.sql;

import com.dordenia.framework.datastore.util.LocalDBUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.util.log.OriLog;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

public class BaseStorageAdapter {
    private Logger logger = OriLog.getLogger(getClass());

    public BaseStorageAdapter() {
    }

    /**
     * Reads userid from public.cydowuser over the shared SYS connection. Returns true only when
     * the query succeeds and yields at least one row, so an empty table counts as inaccessible;
     * any error, including a null connection, gives false. Only the statement is closed here; the
     * SYS connection stays cached in LocalDataSourceManager.
     */
    protected boolean isDbAccessible() {
        boolean ret = false;
        JSONArray array = null;
        Statement statement = null;

        try {
            Connection conn = LocalDataSourceManager.getInstance().getConnection(DataBaseType.SYS.getCode());
            statement = conn.createStatement();
            ResultSet resultSet = statement.executeQuery("SELECT userid FROM public.cydowuser");
            if (resultSet != null) {
                array = LocalDBUtil.parseResultSet(resultSet);
                resultSet.close();
                if (array != null && array.length() > 0) {
                    ret = true;
                }
            }
        } catch (Throwable ex) {
            logger.error(OriLog.logStack(ex));
        } finally {
            if (statement != null) {
                try {
                    statement.close();
                } catch (SQLException ex) {
                    logger.error(OriLog.logStack(ex));
                }
            }
        }
        return ret;
    }

}
