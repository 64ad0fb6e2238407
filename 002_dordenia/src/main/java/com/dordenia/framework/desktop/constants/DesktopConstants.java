/*
 * Holds string keys and array indexes for the three desktop areas, a path pattern for a
 * desktop.xml resource, and the main frame key.
 */
package com.dordenia.framework.desktop.constants;

/**
 * 桌面常量
 * 
 *
 */
public class DesktopConstants {
	/**
	 * 桌面划分区域key
	 */
	// 支持区域
	public final static String DESKTOP_AREA_SUPPORT    = "support";	// 支持区标识

	// 核心区域
	public final static String DESKTOP_AREA_CORE       = "core";	// 核心区标识
	
	// 其他区域
	public final static String DESKTOP_AREA_OTHER      = "other";	// 其他区标识

	/**
	 * Count of area keys above; the index constants below cover 0 to 2, with core last rather than
	 * in declaration order.
	 */
	public final static int    DESKTOP_AREA_NUM        = 3;
	// 支持区域
	public final static int DESKTOP_AREA_SUPPORT_INDEX    = 0;	// 支持区标识
	// 核心区域
	public final static int DESKTOP_AREA_CORE_INDEX = 2;	// 核心区标识
	// 其他区域
	public final static int DESKTOP_AREA_OTHER_INDEX = 1;	// 其他区标识
	
	/**
	 * The single %s is filled with the folder name under /res/framework/layout/.
	 */
	public final static String RES_DESKTOPPATH          = "/res/framework/layout/%s/desktop.xml";
	
	public final static String DESKTOP_MAINFRAME_KEY = "mainframe";

}
