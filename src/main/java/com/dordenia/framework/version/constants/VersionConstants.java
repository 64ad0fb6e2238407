/*
 * Holds string constants for the version module: manifest attribute names, build type labels, and
 * the name of the table where VersionManageDb stores installation records.
 */
package com.dordenia.framework.version.constants;

/**
 * Class for common String constants used in this package.
 */
public class VersionConstants {

  public final static String MANIFEST_FIELD_BUILD = "build";
  public final static String MANIFEST_FIELD_EDITION = "edition";
  public final static String MANIFEST_FIELD_LANGUAGE = "language";
  public final static String MANIFEST_FIELD_DATE = "date";
  public final static String MANIFEST_FIELD_VERSION = "version";
  public final static String MANIFEST_FIELD_UPGRADE = "upgrade";
  public final static String MANIFEST_FIELD_PATCH = "patch";

  public final static String Type_DEV = "Dev";
  public final static String TYPE_INT = "Int";
  public final static String TYPE_RELEASE = "Release";
  public final static String TYPE_PRE = "Pre";
  
  /**
   * VersionManageDb concatenates this name directly into its SQL text and insert calls.
   */
  public final static String DB_TABLE_INSTALL = "fw.install";
}
