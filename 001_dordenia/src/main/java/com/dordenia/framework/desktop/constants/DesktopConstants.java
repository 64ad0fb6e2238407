/*
 * Names and array indices for the three desktop areas, plus the format path of each layout's
 * desktop XML resource.
 */
package com.dordenia.framework.desktop.constants;

/**
 * 桌面定数管理。
 * 
 */
public class DesktopConstants {

    /** 桌面分组种类数。 **/
    public final static int DESKTOP_AREA_NUM = 3;

    /** 桌面注册常量。 **/
    public final static String DESKTOP_AREA_SUPPORT = "support";
    /** 桌面注册常量。 **/
    public final static String DESKTOP_AREA_CORE = "core";
    /** 桌面注册常量。 **/
    public final static String DESKTOP_AREA_OTHER = "other";

    public final static int DESKTOP_AREA_SUPPORT_INDEX = 0;

    /**
     * The indices do not follow the order of the names: support is 0, other is 1 and core is 2,
     * all below DESKTOP_AREA_NUM.
     */
    public final static int DESKTOP_AREA_CORE_INDEX = 2;

    public final static int DESKTOP_AREA_OTHER_INDEX = 1;

    /** 画面组合配置信息。 **/
    public final static String RES_DESKTOPPATH = "/res/framework/layout/%s/desktop.xml";

}
