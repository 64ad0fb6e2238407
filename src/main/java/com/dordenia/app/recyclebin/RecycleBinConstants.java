/*
 * Shared constants for the recycle bin: the frame class key used for logging and frames, column
 * keys read from IsView records, and the toolbar action commands the controller switches on.
 */
package com.dordenia.app.recyclebin;

import com.dordenia.framework.utils.UIAdapterUtil;

import javax.swing.ImageIcon;

/**
 * 回收站模块 相关常量
 */
public interface RecycleBinConstants {
    String FRAMECLASS = "OriRecycleBin";
    /**
     * Loaded once when the interface is first initialized, and shared by the main frame and the
     * dialogs the controller opens.
     */
    ImageIcon FRAME_ICON = new ImageIcon(UIAdapterUtil.getInstance().getLocalImage("/recyclebin.png"));

    String COLUMN_NAME_TITLE = "localtitle";
    String COLUMN_NAME_FULLPATH = "fullpathname";
    String COLUMN_NAME_INFOCAT = "infocatname";
    String COLUMN_FULLPATHLIST = "fullpathlist";
    String COLUMN_NAME_DELETETIME = "deletetime";
    String COLUMN_NAME_HOLDDAYS = "holddays";
    String COLUMN_NAME_UPDATETIME = "updatetime";
    String COLUMN_NAME_SIZE = "dsize";
    String COLUMN_NAME_FORMAT = "dformat";
    String COLUMN_NAME_CHECK = "checck";

    String COMMAND_CLEAR = "clear";
    String COMMAND_DELETE = "delete";
    String COMMAND_RESTORE = "restore";



}
