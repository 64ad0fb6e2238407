/*
 * String constants for version types and the database and table names that the version install
 * records are stored under.
 */
package com.dordenia.framework.version.constants;

public class VersionConstants {

    //各种版本类型的常量
    public static final String Type_DEV = "Dev";
    public static final String TYPE_INT = "Int";
    public static final String TYPE_RELEASE = "Release";
    public static final String TYPE_PRE = "Pre";
    public static final String DB = "user";
    public static final String DB_COL_INSTALL = "fw_install";
}
