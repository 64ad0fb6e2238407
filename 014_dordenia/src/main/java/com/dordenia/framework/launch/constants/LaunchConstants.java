/*
 * Builds the fixed path of closed.lock inside a "launch" folder under the temp directory, and
 * LaunchUtils creates that file. No separator is added after DIR_DORDENIA_TEMP, so that constant
 * must end in one for the folder to sit inside it.
 */
package com.dordenia.framework.launch.constants;

import com.dordenia.framework.utils.DordeniaDataUtils;

import java.io.File;

public class LaunchConstants {

	// 用来判断之前是否成功关闭的文件夹名
	public static final String LAUNCH_TEMPDIR_NAME = "launch";
	// 用来判断之前是否成功关闭的文件夹
	public static final String LAUNCH_TEMPDIR = DordeniaDataUtils.DIR_DORDENIA_TEMP
			+ LAUNCH_TEMPDIR_NAME;
	// 用来判断之前是否成功关闭的文件名
	public static final String LAUNCH_LOCKFILE_NAME = "closed.lock";
	// 用来判断之前是否成功关闭的文件路径
	public static final String LAUNCH_LOCKFILE = LAUNCH_TEMPDIR + File.separator
			+ LAUNCH_LOCKFILE_NAME;
}
