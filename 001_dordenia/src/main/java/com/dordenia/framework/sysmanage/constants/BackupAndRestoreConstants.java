package com.dordenia.framework.sysmanage.constants;

/**
 * 系统备份与恢复功能 - 常量管理类 <br>
 * 
 * 
 */
public class BackupAndRestoreConstants {
    /**
     * 备份配置文件
     */
    public static final String CONFIG_BACKUP = "backup_config.txt";

    /**
     * 恢复配置文件
     */
    public static final String CONFIG_RESTORE = "restore_config.txt";

    /**
     * 备份与恢复功能对应的数据源目录
     */
    public static final String DIR_DATASRC = "pips\\data";

    /**
     * 备份与恢复功能对应的properties文件名
     */
    public static final String PROPERTIES_CYBAK = "cybak.properties";

    /**
     * 备份生成的备份文件扩展名
     */
    public static final String BACKUP_EXTENTION_NAME = ".cybak";
}
