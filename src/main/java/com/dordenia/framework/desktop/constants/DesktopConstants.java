/*
 * Holds shared desktop constants: the area names and their slot indexes in the area configuration,
 * a layout path template whose %s is filled by a format call, app IDs, and temp-folder paths under
 * DordeniaDataUtils.DIR_DORDENIA_TEMP. APP_PIPS_ID has the same value as CloudDataSyncUtil's
 * GLOBAL_SYNC_MODULE_ID.
 */
package com.dordenia.framework.desktop.constants;

import com.dordenia.framework.utils.DordeniaDataUtils;

import java.io.File;

/**
 * 桌面常量
 */
public class DesktopConstants  {

	/**
	 * There are three area names, matching DESKTOP_AREA_NUM = 3. Their configuration indexes do
	 * not follow this declaration order: support is 0, other is 1 and core is 2.
	 */
	public static final String DESKTOP_AREA_SUPPORT = "support";
	public static final String DESKTOP_AREA_CORE = "core";
	public static final String DESKTOP_AREA_OTHER = "other";

	/**
	 * 桌面区域的个数
	 */
	public static final int DESKTOP_AREA_NUM=3;
	
	/**
	 * 桌面区域配置文件中支持域的信息
	 */
	public static final int DESKTOP_AREA_SUPPORT_INDEX=0;
	
	/**
	 * 桌面区域配置文件中核心域的信息
	 */
	public static final int DESKTOP_AREA_CORE_INDEX=2;
	
	/**
	 * 桌面区域配置文件中其他域的信息
	 */
	public static final int DESKTOP_AREA_OTHER_INDEX=1;
	
	/**
	 * 桌面区域配置文件所在的路径
	 */
    public static final String RES_DESKTOPPATH = "/res/framework/layout/%s/desktop.xml";
    
    /**
     * 主框架的key
     */
    public static final String DESKTOP_MAINFRAME_KEY = "mainframe";
    
    /**
     * pips应用ID
     */
    public static final String APP_PIPS_ID = "a3447940-3682-1350-c354-47e751050";
    
    /**
     * pips电子鉴章应用ID
     */
    public static final String APP_PIPS_SENSESTRU_ID = "76c295a8-c1e7-406f-8842-05149d4867af";

    /**
     * 电子鉴章生成器应用ID
     */
    public static final String APP_TF_ID = "a3447940-3682-1350-c354-47e751052";

    /**
     * 电子鉴章证书存放应用ID
     */
    public static final String APP_CP_ID = "d5a7e559-9e1c-4337-8ce7-00cac629cb2c";

    /**
     * 桌面系统桌面缓存文件夹key值
     */
    public static final String DESKTOP_TEMPDIR_NAME = "desktop";
    
    /**
     * 桌面系统桌面缓存文件夹路径
     */
    public static final String DESKTOP_TEMPDIR = DordeniaDataUtils.DIR_DORDENIA_TEMP + DESKTOP_TEMPDIR_NAME;
    
    /*
     * 桌面注册文件
     */
    public static final String DESKTOP_REGLOCKFILE_NAME = "register.lock";
    /**
     * A separator is added here between the folder and the file name, but DESKTOP_TEMPDIR relies
     * on DIR_DORDENIA_TEMP already ending with one.
     */
    public static final String DESKTOP_REGLOCKFILE = DESKTOP_TEMPDIR + File.separator + DESKTOP_REGLOCKFILE_NAME;

}
