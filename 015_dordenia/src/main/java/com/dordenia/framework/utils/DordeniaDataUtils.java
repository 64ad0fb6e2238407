package com.dordenia.framework.utils;

import java.io.File;

/**
 * 框架中用到的静态参数或数据
 */
public class DordeniaDataUtils {
	/**
	 * 操作系统文件分隔符
	 */
	public static String FILE_SEPARATOR = System.getProperty("file.separator");
	/**
	 * 系统临时目录的上级目录下的Cydow目录
	 */
	public static String DIR_DORDENIA;
	/**
	 * Every folder below ends with the separator, so a file name can be appended directly.
	 */
	public static String DIR_DORDENIA_TEMP;
	public static String DIR_DORDENIA_APPS;
	public static String DIR_DORDENIA_DATABASES;
	public static String DIR_DORDENIA_FRAMEWORK;
	public static String DIR_DORDENIA_BACKUP_ISDATA;
	public static String DIR_DORDENIA_TEMP_ISDATA;
	public static String DIR_DORDENIA_TEMP_ISDATA_UNSAVED;

	public static String KEY = "cydowis";

	static {
		File file = new File(System.getProperty("java.io.tmpdir"));
		// The Dordenia folder sits beside the temp directory, not inside it: a tmpdir of C:\Temp\tmp
		// gives C:\Temp\Cydow\. If tmpdir has no parent, getParentFile() returns null and class
		// initialization fails.
		DIR_DORDENIA = file.getParentFile().getPath() + FILE_SEPARATOR + "Dordenia"
				+ FILE_SEPARATOR;
		DIR_DORDENIA_TEMP = DIR_DORDENIA + "temp" + FILE_SEPARATOR;
		DIR_DORDENIA_APPS = DIR_DORDENIA + "apps" + FILE_SEPARATOR;
		DIR_DORDENIA_DATABASES = DIR_DORDENIA + "databases" + FILE_SEPARATOR;
		DIR_DORDENIA_FRAMEWORK = DIR_DORDENIA + "framework" + FILE_SEPARATOR;
		// The isdata backup folder is kept under apps, while the other isdata folder is under
		// temp.
		DIR_DORDENIA_BACKUP_ISDATA = DIR_DORDENIA_APPS + "isdata" + FILE_SEPARATOR
				+ "backup" + FILE_SEPARATOR;
		DIR_DORDENIA_TEMP_ISDATA = DIR_DORDENIA_TEMP + "isdata" + FILE_SEPARATOR;
		DIR_DORDENIA_TEMP_ISDATA_UNSAVED = DIR_DORDENIA_TEMP_ISDATA + "unsaved"
				+ FILE_SEPARATOR;
	}

}
