package com.dordenia.app.setting.constants;

/**
 * Each CloudSpaceSysMsgType value is SYS_MESSAGE_TYPE_ROOT plus a small offset, for example
 * 1002000 + 3 = 1002003 for SPACE_EXPIRED.
 */
public interface CloudSpaceConstants {
    // --------------------------- Fixed System Numbers ---------------------------
    // Space App Notice Prefix
    final public static int SYS_MESSAGE_TYPE_ROOT = 1002000;
    // Message center module id
    final public static String MSGCENTER_MODULEID = "CloudSpace";
    // Frame Class Name
    final public static String FRAME_CLASS = "CloudSpace";
    // Cloud Space Web root
    final public static String SPACE_WEB_ROOT = "https://web.space-host.example/space-counter/";
    final public static String SPACE_WEB_ROOT_DEBUG = "https://dev.space-host.example/space-counter";
}
