/*
 * Static helpers for the local file system, used to find the drive letter of the working directory
 * and to judge whether a root is a local disk. The disk check compares Swing's type description
 * for the root against a configured global string. Errors are logged, and a default value is
 * returned instead.
 */
package com.dordenia.framework.os.fs;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;

import java.io.File;

import javax.swing.filechooser.FileSystemView;

import org.apache.log4j.Logger;

/**
 * 文件系统操作封装工具类.
 */
public class FileSystemUtils
{
	private static Logger               logger = OriLog.getLogger(FileSystemUtils.class);
	private static UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
	
	
	/**
	 * 获取当前工作目录所在的磁盘分区(盘符:D、C、E,注意返回大写字母)
	 */
	public static String  getCurrentDiskPartition()
	{
		String ret = "";
		try
		{
			String diskPart = System.getProperty("user.dir");
			// Takes the first character of user.dir in upper case, so "d:\work" gives "D"; an
			// empty path throws here and "" is returned.
			ret = diskPart.substring(0, 1).toUpperCase();
		}
		catch (Exception ex)
		{
			logger.error(OriLog.logStack(ex));
		}
		return ret;
	}
	
	/**
	 * 判断是否为系统内置磁盘.
	 * @param rootFile - windows系统根目录(如C、D、E等)File对象
	 * @return           true|false
	 */
	public static boolean isLocalDisk(File rootFile)
	{
		// The result starts as true, so an exception in the check below still reports the root as
		// local.
		boolean ret = true;
		try
		{
			String typeDes = adapterUtil.getGlobalString("FileSystem_Root_TypeDescription");
			String type = FileSystemView.getFileSystemView().getSystemTypeDescription(rootFile);
			// The configured string can hold several descriptions; the root counts as local when
			// its type description appears anywhere inside that string.
			if (! typeDes.contains(type))
				ret = false;
		}
		catch (Exception ex)
		{
			logger.error(OriLog.logStack(ex));
		}
		return ret;
	}
}
