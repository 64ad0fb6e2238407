/*
 * Collects fixed settings for the data store: date formats, a record table name, byte-size units,
 * database paths and connection details, integer codes for JDBC and file operation kinds, a buffer
 * size and a temp-file location.
 */
package com.dordenia.framework.datastore.constants;

import java.io.File;

public class DataStoreConstants
{
    /**
     * A single shared object that holds no state; any code that synchronizes on it shares one
     * monitor across the process.
     */
    public static final Object Clock = new Object();

    public static final String DATEFORMAT_LONG = "yyyy-MM-dd HH:mm:ss.SSS";
    public static final String DATEFORMAT_SIMPLE = "yyyy-MM-dd HH:mm:ss";
    public static final String DB_TABLE_CLRECORD = "fw.dstore_clrecord";

    /**
     * Binary units: 1024 bytes per Kb, 1024 Kb per Mb (1048576) and 1024 Mb per Gb (1073741824).
     */
    public static final long sizeOfGb = 1073741824;
    public static final long sizeOfMb = 1048576;
    public static final long sizeOfKb = 1024;

    /**
     * Relative paths joined with File.separator, so they follow the host platform, e.g. data/base
     * on Unix and data\base on Windows. The data folder is the database server's own (the setting
     * dordenia.db.data, which bin/dordenia points at the server's data_directory), else data.
     */
    public static final String DB_DATA_PATH = System.getProperty("dordenia.db.data", "data");
    public static final String DB_DATA_BASE_PATH = DB_DATA_PATH + File.separator + "base";
    public static final String DB_PID_PATH = DB_DATA_PATH + File.separator + "postmaster.pid";
    public static final String DB_BIN_PATH = "db" + File.separator + "pgsql" + File.separator + "bin";
    public static final String DB_SYS = "ci_sys";
    public static final String DB_TEMPLATE = "ci_user";
    public static final String USER_NAME = "cypgsu";
    public static final String USER_PASS = "<DB_PASSWORD>";
    public static final String HOST = "127.0.0.1";
    public static final int PORT = 5432;

    /**
     * These codes and the file operation codes below are distinct within each group, so any new
     * kind needs an unused value there.
     */
    public static final int JDBC_TYPE_EXECUTE = 1;
    public static final int JDBC_TYPE_QUERY = 2;
    public static final int JDBC_TYPE_UPDATE = 3;

    public static final int FILE_OPER_TYPE_BYTE_GET = 1;
    public static final int FILE_OPER_TYPE_BYTE_PUT = 2;
    public static final int FILE_OPER_TYPE_BYTE_DELETE = 3;
    public static final int FILE_OPER_TYPE_OID_GET = 4;
    public static final int FILE_OPER_TYPE_OID_PUT = 5;
    public static final int FILE_OPER_TYPE_OID_DELETE = 6;

    public static final int BUFFER_SIZE = 8192;

    public static final String FILE_CLRECORD_NAME = "dordenia_clrecord.properties";
    /**
     * Resolved once when the class loads, from java.io.tmpdir, e.g.
     * /tmp/dordenia_clrecord.properties on a Unix host; later changes to that property are not
     * seen.
     */
    public static final String FILE_CLRECORD_PATH = System.getProperty("java.io.tmpdir") + File.separator + DataStoreConstants.FILE_CLRECORD_NAME;
}
