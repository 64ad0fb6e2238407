/*
 * Holds names shared by the backup and restore code: config file names, the data directory, the
 * backup record table, and the temp file that carries the backup record across a restore.
 */
package com.dordenia.framework.sysmanage.constants;

import java.io.File;

/**
 * 备份恢复常量类。
 */
public class BackupAndRestoreConstants {

	public static final String MODULE_ID = "System_BackupAndRestore";
	
	public static final String CONFIG_BACKUP = "backup_config.txt";
	public static final String CONFIG_RESTORE = "restore_config.txt";
	public static final String DIR_DATASRC = "data";
	
	public static final String PROPERTIES_CYBAK = "cybak.properties";

	// 备份恢复相关
	public static final String DB_TABLE_BAKRECORD = "fw.bandr_bakrecord";
	public static final String FILE_BAKRECORD_NAME = "dordenia_bakrecord.properties";
	/**
	 * Built once at class load from the java.io.tmpdir system property, a separator and the file
	 * name.
	 */
	public static final String FILE_BAKRECORD_PATH = System
			.getProperty("java.io.tmpdir") + File.separator
			+ FILE_BAKRECORD_NAME;

}
