/*
 * Cloud-space settings: a system-message type root, a module id, a frame class, and release and
 * debug web roots.
 */
package com.dordenia.app.setting.constants;

public interface CloudSpaceConstants
{
	int SYS_MESSAGE_TYPE_ROOT = 1002000;
	String MSGCENTER_MODULEID = "CloudSpace";
	String FRAME_CLASS = "CloudSpace";
	String SPACE_WEB_ROOT = "https://web.app.example/space-counter/";
	String SPACE_WEB_ROOT_DEBUG = "https://dev.app.example/space-counter/";
}
