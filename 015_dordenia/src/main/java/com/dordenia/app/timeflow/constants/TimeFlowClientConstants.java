/*
 * Constants for the TimeFlow client: image file extensions, edit action names, type codes kept as
 * strings, two frame indexes and two mouse event codes.
 */
package com.dordenia.app.timeflow.constants;

/**
 * TimeFlowClientConstants: TimeFlow客户端常量
 * 
 */
public interface TimeFlowClientConstants {

	/**
	 * The extensions sit in one comma-separated string with no dots or spaces, so callers must
	 * split it on commas before matching a file name.
	 */
	public static final String IMAGE_FORMAT = "jpeg,png,jpg,gif,bmp";
	public static final String EDIT_OPEN = "open";
	public static final String EDIT_DELETE = "delete";
	public static final String EDIT_SHARE = "share";
	public static final String EDIT_ANCHOR = "anchor";
	public static final String EDIT_NONE = "none";
	public static final String TODO_TYPE = "2005";
	public static final String COMMEMORATE_TYPE = "2003";
	public static final String NOTICE_TYPE = "2015";
	public static final int MARKED_FRAME = 0;
	public static final int FUTURE_FRAME = 1;
	public static final int MOUSE_MOVE_IN = 26;
	public static final int MOUSE_MOVE_OUT = 27;
}
