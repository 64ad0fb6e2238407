/*
 * Shared string constants: the element names read from the manifest XML, a set of type labels, and
 * the schema and table names under which install records are stored.
 */
package com.dordenia.framework.version.constants;

public class VersionConstants {


    public static final String MANIFEST_FIELD_BUILD = "build";
    public static final String MANIFEST_FIELD_EDITION = "edition";
    public static final String MANIFEST_FIELD_LANGUAGE = "language";
    public static final String MANIFEST_FIELD_DATE = "date";
    public static final String MANIFEST_FIELD_VERSION = "version";
    public static final String MANIFEST_FIELD_UPGRADE = "upgrade";
    public static final String MANIFEST_FIELD_PATCH = "patch";

    public static final String Type_DEV = "Dev";
    public static final String TYPE_INT = "Int";
    public static final String TYPE_RELEASE = "Release";
    public static final String TYPE_PRE = "Pre";



    /**
     * Prefixed to the table name only when inserting; the select in VersionManageDb uses the bare
     * table name.
     */
    public static final String DB = "user";
    public static final String DB_COL_INSTALL = "fw_install";

}
