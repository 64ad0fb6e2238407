/*
 * Fixed names for version handling: build type labels, the database and install table names, and
 * the element names that VersionManager matches against the children of the manifest root to fill
 * its version fields.
 */
package com.dordenia.framework.version.constants;

/**
 * 版本信息的常量
 */
public class VersionConstants {
	/**
	 * 构建类型 Dev：开发版本；Int：交付版本
	 */
	public static final String Type_DEV = "Dev";
	/**
	 * 构建类型 Dev：开发版本；Int：交付版本
	 */
	public static final String TYPE_INT = "Int";
	/**
	 * Two more build type labels with no note of their own, alongside Dev and Int.
	 */
	public static final String TYPE_RELEASE = "Release";
	public static final String TYPE_PRE = "Pre";
	/**
	 * 数据库名称
	 */
	public static final String DB = "user";
	/**
	 * 安装记录对应的表名称
	 */
	public static final String DB_COL_INSTALL = "fw_install";
	/**
	 * 构建编号
	 */
	public static final String MANIFEST_FIELD_BUILD = "build";
	/**
	 * 版本版次
	 */
	public static final String MANIFEST_FIELD_EDITION = "edition";
	/**
	 * 开发语言
	 */
	public static final String MANIFEST_FIELD_LANGUAGE = "language";
	/**
	 * 构建日期
	 */
	public static final String MANIFEST_FIELD_DATE = "date";
	/**
	 * 大版本构建时的版本号
	 */
	public static final String MANIFEST_FIELD_VERSION = "version";
	/**
	 * 补丁包版本
	 */
	public static final String MANIFEST_FIELD_PATCH = "patch";
}
