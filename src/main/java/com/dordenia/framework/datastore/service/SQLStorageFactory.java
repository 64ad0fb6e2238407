/*
 * Maps a DataBaseType to a new SQL storage service: SYS and TEMPLATE get their own services, and
 * any other type gets USER; a null type throws.
 */
package com.dordenia.framework.datastore.service;

import com.dordenia.framework.datastore.sql.DataBaseType;

public class SQLStorageFactory {

    public static SQLStorageService getService(DataBaseType dbType) {
        if (dbType.equals(DataBaseType.SYS))
            return SQLStorageServiceSys.getInstance();
        if (dbType.equals(DataBaseType.TEMPLATE))
            return SQLStorageServiceTemplate.getInstance();
        return SQLStorageServiceUser.getInstance();
    }
}
